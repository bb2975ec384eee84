/*
 * Static bridge through which menus and the race scene drive the game object held in game; setGame
 * has to run first, because every method except sortByPoints dereferences it. Race start, the
 * pause and results overlays, and the choice of screen after a race all pass through here. The
 * track menu is updated through fixed item indices of the current screen's Menu (previews at 4 and
 * 7, labels at 8 and 9, item 11), so that menu must keep those positions.
 */
package unnamed;

import main.Alonso;

public final class GameFlow {

    private static Alonso game;

    public static void setGame(Alonso newGame) {
        game = newGame;
    }

    public static void startPlay() {
        // CarView.hintPending is already true when startRace runs, and leaveMenus is called only
        // after the race has started.
        CarView.hintPending = true;
        game.startRace();
        game.leaveMenus();
    }

    public static void quitToMenu() {
        // Config state is reset before endRace and before the main menu is shown, so the next
        // session starts from reset values.
        GameConfig.resetState();
        game.endRace();
        game.showMainMenu();
    }

    public static void showTrack(int track) {
        // Both previews jump straight to the track without stepping. The labels read the string
        // keys M11T<track> and M12T<track>; track 2, for example, reads M11T2 and M12T2.
        Menu menu = game.screen.getContent();
        ((TrackPreview)menu.getItem(4)).setTrack(track, false);
        ((TrackPreview)menu.getItem(7)).setTrack(track, false);
        ((LabelItem)menu.getItem(8)).setText(StringTable.get(new StringBuffer().append("M11T").append(track).toString()));
        ((LabelItem)menu.getItem(9)).setText(StringTable.get(new StringBuffer().append("M12T").append(track).toString()));
    }

    public static void changeTrack(int track, int direction) {
        Menu menu = game.screen.getContent();
        TrackPreview leftSelector = (TrackPreview)menu.getItem(4);
        // Direction 3 steps both previews down and any other value steps them up, so the two
        // previews always move together.
        if (direction == 3) {
            leftSelector.onDown();
        } else {
            leftSelector.onUp();
        }

        TrackPreview rightSelector = (TrackPreview)menu.getItem(7);
        if (direction == 3) {
            rightSelector.onDown();
        } else {
            rightSelector.onUp();
        }

        LabelItem label = (LabelItem)menu.getItem(8);
        label.setText(StringTable.get(new StringBuffer().append("M11T").append(track).toString()));
        label = (LabelItem)menu.getItem(9);
        label.setText(StringTable.get(new StringBuffer().append("M12T").append(track).toString()));
        // After the labels change, results are prepared for the new track, item 11 is hidden, and
        // the left soft key is relabelled from SKSelect with soft-key action 7.
        GameConfig.prepareResults();
        menu.getItem(11).setVisible(false);
        menu.getScreen().getLeftSoftKey(-1).setText(StringTable.get("SKSelect"));
        menu.setSoftKeyAction(7);
    }

    public static void showPauseMenu() {
        game.showOverlay(0, true);
    }

    public static void showRaceResults() {
        game.showOverlay(1, false);
    }

    public static void resumeRace() {
        game.closeOverlay();
    }

    /**
     * Picks the screen after a race. Mode 0 goes to 13 once results have been shown, else 18. Mode
     * 1 at stage 1 (the qualifying run) advances the stage only with a race time of at most
     * 270000 ms (4:30.00), otherwise screen 17. Other stages add the race's points and advance.
     */
    public static void selectMenu() {
        int screenId = 18;
        game.endRace();
        if (GameConfig.gameMode == 0) {
            if (GameConfig.newRecord) {
                screenId = 13;
            } else {
                screenId = 18;
            }
        } else if (GameConfig.gameMode == 1) {
            if (GameConfig.getState() == 1) {
                if (GameConfig.getFinishTime(0) <= 270000) {
                    screenId = 16;
                    GameConfig.advanceStage();
                } else {
                    screenId = 17;
                }
            } else {
                screenId = 18;
                GameConfig.awardPoints();
                GameConfig.advanceStage();
            }
        }

        // Any game mode other than 0 or 1 keeps the default screen 18.
        game.setScreen(0, screenId);
    }

    /**
     * Fills indices with 0..count-1 and values with championship points, then sorts both
     * descending so indices follow their values.
     */
    public static void sortByPoints(int count, int[] indices, int[] values) {
        // count must not exceed the length of either array. indices starts as the identity, so
        // after sorting indices[0] is the slot with the most points.
        for (int i = 0; i < count; ++i) {
            indices[i] = i;
            values[i] = GameConfig.getPoints(i);
        }

        Util.sortIndices(count, true, values, indices);
    }

}
