package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Results: after three laps the car stops, the results show the times and a new record, which is kept. */
public class ResultsJobTest {

    private static String text(Menu menu, int index) {
        return ((LabelItem) menu.getItem(index)).text;
    }

    @Test
    public void resultsShowTheTimesStoreTheRecordAndLeadToTheRaceResult() throws Exception {
        Game.startAtMenu();
        // This is the fifth record time of track 0 before the race, and the finish must beat it to
        // be stored.
        int fifth = GameConfig.getRecordThreshold(0);
        RaceScene race = Game.quickRace();
        PlayerCar car = (PlayerCar) Game.field(race, "playerCar");
        Menu results = Game.finish(race, false);
        // Once the third lap is done, the car stands still.
        assertEquals(0.0F, car.getSpeed(), 0.0F);
        assertEquals(1, Game.screen().getScreenId());
        // The race time is the player's, taken at the line.
        assertEquals(GameConfig.finishTimes[0], GameConfig.getTime());
        assertEquals(Util.formatTime(GameConfig.getTime()), text(results, 7));
        int best = GameConfig.getBest();
        assertEquals(Util.formatTime(best), text(results, 8));
        assertTrue(best < fifth);
        assertEquals(StringTable.get("M913"), text(results, 6));
        assertEquals(best, GameConfig.getRecordTime(0, 0));
        assertEquals(GameConfig.getName(), GameConfig.getRecordName(0, 0));
        // The record is still there after a restart.
        Game.setField(GameConfig.class, "recordTimes", new int[3][5]);
        GameConfig.load();
        assertEquals(best, GameConfig.getRecordTime(0, 0));
        // A new record asks for the name, then the race's places follow, fastest first.
        Game.press(Canvas.FIRE);
        Game.waitForIndex(13);
        Game.press(-6);
        Game.waitForIndex(18);
        MenuList first = (MenuList) ((MenuList) Game.menu().getItem(1)).items.elementAt(0);
        // The winner's time must be no later than that of any of the four cars.
        int winner = GameConfig.getOrder(0);
        assertEquals(GameConfig.getDriverName(winner), ((LabelItem) first.items.elementAt(1)).text);
        for (int i = 0; i < 4; i++) {
            assertTrue(GameConfig.finishTimes[winner] <= GameConfig.finishTimes[i]);
        }
        Game.press(Canvas.FIRE);
        Game.waitForIndex(0);
        assertEquals(0, Game.screen().getScreenId());
    }
}
