/*
 * Routes menu events for two screens into game state. select reacts to item activation, dispatch
 * and resolve rewrite navigation targets, and enter and leave fill or read a scene's items as it
 * opens or closes. Each callback branches on a screen id, then on a menu or index number, and
 * reads or writes the shared static state of GameConfig, Settings and GameFlow. A value set in one
 * callback, such as GameConfig.selection or the mode, is what later callbacks see. Scene items are
 * fetched by fixed position and cast to an expected type, so each case depends on how its scene
 * was built.
 */
package unnamed;

import main.Alonso;

public final class MenuEventHandler implements EventListener {
    /**
     * Returns true when the event was consumed; any screen, menu or item id not matched below
     * returns false. When the sender is a MenuList, param is its selected index, as passed by
     * MenuList.activate.
     */
    public final boolean select(final int screenId, final int menuId, final int itemId, final int param, final MenuItem sender) {
        boolean handled;

        switch (screenId) {
            case 0:
                switch (menuId) {
                    case 0:
                        // Item 0 or 1 picks the game mode; any other item leaves the mode as it is
                        // but is still reported as handled.
                        if (itemId == 0) GameConfig.gameMode = 0;
                        else if (itemId == 1) GameConfig.gameMode = 1;

                        return true;
                    case 1:
                        // Item 10 steps GameConfig.selection around the values 0 to 2, wrapping at
                        // both ends. Params 1 and 2 step forward and params 0 and 3 step back, so
                        // a selection of 2 stepping forward gives 3, which wraps to 0. Other
                        // params change nothing but still count as handled.
                        if (itemId == 10) {
                            if (param == 1 || param == 2) {
                                int value = GameConfig.selection + 1;

                                if (value >= 3) value = 0;

                                // GameConfig.selection still holds the old value during this call
                                // and is updated only afterwards.
                                GameFlow.changeTrack(value, 0x3);

                                GameConfig.selection = value;
                            } else if (param == 0 || param == 3) {
                                int value2 = GameConfig.selection - 1;

                                if (value2 < 0) value2 = 2;

                                GameFlow.changeTrack(value2, 0x2);

                                GameConfig.selection = value2;
                            }

                            handled = true;
                        } else handled = false;

                        return handled;
                    // Menu 4 here and menu 2 on screen 1 both go through handleOption, so both
                    // option screens apply volume and vibration the same way.
                    case 4:
                        handleOption(itemId, sender);

                        handled = true;
                        break;
                    case 6:
                        if (itemId == 7) {
                            // Only param 2 steps forward; every other param steps back.
                            final int delta = param != 2 ? -1 : 1;

                            final Menu scene = sender.getScene();

                            // adjustValue wraps the track and rebuilds the record rows. Its result
                            // picks the title key, so track 2 reads "M11T2".
                            final int track = ((ValueRowList) scene.getItem(5)).adjustValue(delta);

                            ((LabelItem) scene.getItem(4)).setText(StringTable.get("M11T" + track));
                        }
                        handled = true;
                        break;
                    case 7:
                        // Items 4 and 5 set the sound flag that updateSettings shows as option 0
                        // or 1 and that enter checks on index 20.
                        if (itemId == 4) Settings.soundEnabled = true;
                        else if (itemId == 5) Settings.soundEnabled = false;

                        handled = true;
                        break;
                    case 11:
                        GameConfig.setMode(1);
                        handled = true;
                        break;
                    case 23:
                        GameConfig.setMode(1);
                        handled = true;
                        break;
                    default:
                        handled = false;
                }

                return handled;
            case 1:
                switch (menuId) {
                    case 0:
                        // On screen 1, item 4 resumes the race and item 6 quits to the menu; other
                        // items are not handled.
                        if (itemId == 4) {
                            GameFlow.resumeRace();
                            handled = true;
                        } else if (itemId == 6) {
                            GameFlow.quitToMenu();
                            handled = true;
                        } else {
                            handled = false;
                        }

                        return handled;
                    case 1:
                        // Only item id -1 triggers selectMenu.
                        if (itemId == -1) {
                            GameFlow.selectMenu();
                            handled = true;
                        } else {
                            handled = false;
                        }

                        return handled;
                    case 2:
                        handleOption(itemId, sender);
                        handled = true;
                        break;
                    default:
                        handled = false;
                }

                return handled;
            default:
                return false;
        }
    }

    /**
     * For ids 6 and 7 the sender must be an OptionItem, because its selected index is read through
     * a cast; other ids are ignored.
     */
    private static void handleOption(final int id, final MenuItem obj) {
        if (id == 0x6) {
            // The volume is stored first and then read back, so SoundPlayer receives the value as
            // GameConfig holds it after setVolume.
            GameConfig.setVolume(((OptionItem) obj).getSelected());
            SoundPlayer.setVolume(GameConfig.getVolume());
        } else if (id == 0x7) {
            // Selected index 1 turns vibration off and any other index turns it on; turning it on
            // also makes one vibrate call.
            final boolean enabled = ((OptionItem) obj).getSelected() != 0x1;
            GameConfig.setVibrationEnabled(enabled);

            if (enabled) SoundPlayer.vibrate(0xC8);
        }
    }

    /**
     * Returns the action to use for a screen, item index and action, replacing it in a few cases
     * that depend on the game mode and GameConfig state. The first matching index and action pair
     * decides.
     */
    public final int dispatch(final int screenId, final int index, final int action) {
        // Only screen 0 is remapped. Every other case returns action unchanged.
        if (screenId == 0) if (index == 0xD && action == 0xF) {
            // Index 13 with action 15 becomes 18 in mode 0; in mode 1 the action comes back
            // unchanged.
            if (GameConfig.gameMode == 0) return 0x12;
        } else if (index == 0x8 && action == 0xE) {
            // Index 8 with action 14 in mode 1 goes to 15 in state 1 and to 23 in state 0; other
            // states keep the action.
            if (GameConfig.gameMode == 1) {
                final int state2 = GameConfig.getState();

                if (state2 == 1) return 0xF;

                if (state2 == 0) return 0x17;
            }
        } else if (index == 0x13 && action == 0xE && GameConfig.getState() == 5) {
            int val = -1;

            if (GameConfig.getState() == 5) {
                final int[] ids = new int[GameConfig.carSlots];
                final int[] points = new int[GameConfig.carSlots];

                // Both arrays are sized by carSlots and filled in sorted order. When ids[0] is car
                // 0 the result is 20 with mode 0, otherwise it is 21 with mode 2. In both cases
                // GameConfig is reset after the mode is set.
                GameFlow.sortByPoints(GameConfig.carSlots, ids, points);

                final int val2 = ids[0] == 0 ? 0x1 : 0x0;

                if (val2 != 0) {
                    val = 0x14;
                    GameConfig.setMode(0);
                } else {
                    val = 0x15;
                    GameConfig.setMode(2);
                }

                GameConfig.reset();
            }

            if (val != -1) return val;
        } else if (index == 0x7 && action == 0x1) {
            // Index 7 with action 1 becomes 14 in mode 1.
            if (GameConfig.gameMode == 1) return 14;
        }

        return action;
    }

    /**
     * Maps a requested index to the one to show on screen 0; other screens and unlisted indexes
     * pass through unchanged.
     */
    public final int resolve(final int screenId, final int index) {
        if (screenId == 0) switch (index) {
            case 9:
            case 12:
                // Indexes 9 and 12 start play and return Integer.MIN_VALUE instead of an index.
                GameFlow.startPlay();

                return Integer.MIN_VALUE;
            case 11:
                // State 0 switches to mode 1 and is redirected to 13. Other states keep the
                // original index.
                if (GameConfig.getState() == 0) {
                    GameConfig.setMode(1);
                    return 13;
                }

                break;
            case 19:
                // Index 19 maps to 0 in mode 0 and stays 19 otherwise.
                if (GameConfig.gameMode == 0) return 0;

                break;
        }

        return index;
    }

    /**
     * Prepares a scene as it opens. Returns true when the screen and index are handled here and
     * false otherwise, including unlisted indexes on either screen.
     */
    public final boolean enter(final int screenId, final int index, final Menu scene) {
        if (screenId == 0) switch (index) {
            case 1:
                // Resets GameConfig.selection to 0, so the stepping in select starts from the
                // first value.
                GameConfig.selection = 0;

                return true;
            case 4:
                updateSettings(scene);

                return true;
            // Shows the title for track 0, using the same key pattern that select builds from
            // track numbers.
            case 6:
                ((LabelItem) scene.getItem(4)).setText(StringTable.get("M11T0"));
                return true;
            case 7:
                return true;
            // Index 13 prefills the text input with the stored name; leave copies the edited text
            // back.
            case 13:
                ((TextInputMenu) scene.getItem(4)).appendText(GameConfig.getName());

                return true;
            case 14:
                if (GameConfig.gameMode == 1) {
                    final int state = GameConfig.getState();

                    // In mode 1 the state picks the selection before the track is shown. States 1
                    // and 2 give 0, state 3 gives 1 and state 4 gives 2; any other state keeps the
                    // current selection.
                    if (state == 1 || state == 2) GameConfig.selection = 0;
                    else if (state == 3) GameConfig.selection = 1;
                    else if (state == 4) GameConfig.selection = 2;

                    GameFlow.showTrack(GameConfig.selection);
                }

                return true;
            case 15:
                // GameConfig is reset on entry, then item 4 shows a fixed time value formatted by
                // Util.formatTime.
                GameConfig.reset();

                ((ScrollingText) scene.getItem(4)).setText(Util.formatTime(0x41EB0));

                return true;
            case 20:
                // Item 4 gets new text only when sound is enabled; otherwise it keeps what it had.
                if (Settings.soundEnabled) ((ScrollingText) scene.getItem(4)).setText(StringTable.get("M202"));
                return true;
        }
        else if (screenId == 1) switch (index) {
            case 2:
                updateSettings(scene);
                return true;
            // Screen 1 index 1 shows the last time in item 7 and the best time in item 8.
            case 1:
                ((LabelItem) scene.getItem(7)).setText(Util.formatTime(GameConfig.getTime()));

                ((LabelItem) scene.getItem(8)).setText(Util.formatTime(GameConfig.getBest()));

                boolean newBest = false;

                final int curBest = GameConfig.getBest();

                // A smaller time ranks better. For example, a best of 50000 against a threshold of
                // 52000 saves the record for the current selection and sets newRecord, while an
                // equal value does not.
                if (curBest < GameConfig.getRecordThreshold(GameConfig.selection)) {
                    GameConfig.newRecord = true;

                    final int idx = GameConfig.selection;

                    GameConfig.getName();
                    GameConfig.saveRecord(idx, curBest);

                    newBest = true;
                }

                String text = "";

                // Item 6 shows the record message only for a new record and is set to an empty
                // string otherwise, so text from an earlier visit does not remain.
                if (newBest) text = StringTable.get("M913");

                ((LabelItem) scene.getItem(6)).setText(text);

                return true;
        }

        return false;
    }

    /**
     * Loads item 6 with the volume setting and item 7 with 0 when sound is on or 1 when it is off.
     * Outside demo mode, items 5 and 7 are placed at y 1000 and the scene stops being focusable.
     */
    private static void updateSettings(final Menu scene) {
        ((OptionItem) scene.getItem(6)).setSelected(GameConfig.getVolumeSetting());

        ((OptionItem) scene.getItem(7)).setSelected(Settings.soundEnabled ? 0x0 : 0x1);

        if (!Alonso.demo) {
            scene.getItem(5).setY(1000);
            scene.getItem(7).setY(1000);
            scene.focusable = false;
        }
    }

    /**
     * Only screen 0 index 13 is handled here: the text typed into item 4 becomes the stored name.
     */
    public final boolean leave(final int screenId, final int index, final Menu scene) {
        if (screenId == 0) switch (index) {
            case 13:
                GameConfig.setName(((TextInputMenu) scene.getItem(4)).getText());

                return true;
        }

        return false;
    }
}
