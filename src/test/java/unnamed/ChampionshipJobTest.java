package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Championship: a new one asks for the name, the qualifying run alone against 04:30:00 passes or
 * fails, the races follow over the three tracks with the standings between them, and the end
 * shows the win or the lose screen.
 */
public class ChampionshipJobTest {

    private static RaceScene race() throws Exception {
        Game.waitFor("the race", new Game.Condition() {
            public boolean holds() {
                return GameObject.current instanceof RaceScene && ((RaceScene) GameObject.current).world != null;
            }
        });
        return (RaceScene) GameObject.current;
    }

    @Test
    public void qualifyingThenThreeRacesWithStandingsToTheEnd() throws Exception {
        Game.startAtMenu();
        Game.newChampionship();
        // A negative value goes to the canvas unchanged, as a soft key code.
        Game.press(-6);
        Game.waitForIndex(15);
        assertEquals(1, GameConfig.getState());
        // The qualifying limit, shown as 04:30:00, is 270000 ms.
        assertEquals("04:30:00", ((ScrollingText) Game.menu().getItem(4)).text);

        // Too slow a qualifying run fails and offers it again.
        Game.press(Canvas.FIRE);
        RaceScene race = race();
        // The qualifying run has only the player's car.
        assertEquals(1, ((SceneObject[]) Game.field(race, "cars")).length);
        // Driving slowly keeps the time above the limit.
        Game.finish(race, true);
        assertTrue(GameConfig.getTime() > 270000);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(17);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(15);
        Game.press(Canvas.FIRE);
        // The second try at full speed passes and moves the state on to 2.
        Game.finish(race(), false);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(16);
        assertEquals(2, GameConfig.getState());

        for (int track = 0; track < 3; track++) {
            Game.press(Canvas.FIRE);
            Game.waitForIndex(14);
            // Each race runs on the next track in order.
            assertEquals(track, GameConfig.selection);
            assertEquals(StringTable.get("M11T" + track), ((LabelItem) Game.menu().getItem(8)).text);
            Game.press(Canvas.FIRE);
            race = Game.startRaceFromSoundQuestion();
            // Championship races have the player and three opponents.
            assertEquals(4, ((SceneObject[]) Game.field(race, "cars")).length);
            Game.finish(race, false);
            Game.press(Canvas.FIRE);
            Game.waitForIndex(18);
            // The state counts up from 3 after the first race.
            assertEquals(3 + track, GameConfig.getState());
            Game.press(Canvas.FIRE);
            Game.waitForIndex(19);
            // The standings: points, most first; every race hands out 10, 6, 4 and 3.
            ValueRowList table = (ValueRowList) Game.menu().getItem(1);
            int total = 0;
            int previous = Integer.MAX_VALUE;
            for (int place = 0; place < 4; place++) {
                MenuList row = (MenuList) table.items.elementAt(place);
                int points = Integer.parseInt(((LabelItem) row.items.elementAt(2)).text);
                assertTrue(points <= previous);
                previous = points;
                total += points;
            }
            // Every race hands out 10 + 6 + 4 + 3 = 23 points, so the totals are 23, 46 and 69.
            assertEquals(23 * (track + 1), total);
        }
        // Most points win; a tie at the top may go either way.
        int best = 0;
        for (int driver = 1; driver < 4; driver++) {
            best = Math.max(best, GameConfig.getPoints(driver));
        }
        final int player = GameConfig.getPoints(0);
        Game.press(Canvas.FIRE);
        Game.waitFor("the end", new Game.Condition() {
            public boolean holds() {
                int index = Game.screen().getIndex();
                return index == 20 || index == 21;
            }
        });
        boolean won = Game.screen().getIndex() == 20;
        // A clear lead must win and a deficit must lose; a tie is not checked.
        assertTrue(player > best ? won : player < best ? !won : true);
        // The championship is over: a new one starts at its qualifying run.
        assertEquals(won ? 0 : 2, GameConfig.gameMode);
        assertEquals(1, GameConfig.getState());
    }
}
