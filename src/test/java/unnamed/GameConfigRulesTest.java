/*
 * Checks GameConfig's rules: the five-row record tables, race and best-lap times, championship
 * points and ranking, and that load brings back what the setters stored. The tests share
 * GameConfig's static state and do not restore it, so each one sets up the values it asserts on.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameConfigRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // RecordStore needs the emulator (in memory, so nothing outlives the JVM).
        Game.start();
    }

    /**
     * The five rows of a track's record table, best first.
     */
    private static int[] times(int track) {
        int[] times = new int[5];
        for (int row = 0; row < 5; row++) {
            times[row] = GameConfig.getRecordTime(track, row);
        }
        return times;
    }

    /**
     * Fills in a finished race of four cars directly: car i finishes in grid slot i with times[i].
     */
    private static void finish(int[] times) {
        GameConfig.carSlots = 4;
        for (int i = 0; i < 4; i++) {
            GameConfig.positionOrder[i] = i;
            GameConfig.finishTimes[i] = times[i];
        }
    }

    @Test
    public void aRecordTakesItsPlaceInTheSortedTableAndPushesOutTheSixth() {
        int[] before = times(2);
        // best beats the top time by 1 ms, so it goes first; middle lies between rows 1 and 2, and
        // after best shifts the table it lands in row 3.
        int best = before[0] - 1, middle = (before[1] + before[2]) / 2;
        GameConfig.saveRecord(2, best);
        assertEquals(GameConfig.getName(), GameConfig.getRecordName(2, 0));
        // After best, the rows are best, b0, b1, b2, b3, so the fifth row, and the threshold, is
        // before[3]; after middle it is before[2].
        assertEquals(before[3], GameConfig.getRecordThreshold(2));
        GameConfig.saveRecord(2, middle);
        assertArrayEquals(new int[] {best, before[0], before[1], middle, before[2]}, times(2));
        assertEquals(before[2], GameConfig.getRecordThreshold(2));
    }

    @Test
    public void theRaceTimeIsTheSumOfTheLapsAndTheBestLapTheShortest() {
        int[] laps = {30000, 25000, 28000};
        GameConfig.recordResult(laps);
        // Changing the array after the call must not change the results: 30000 + 25000 + 28000 =
        // 83000, and 25000 is the shortest lap.
        laps[1] = 1;
        assertEquals(83000, GameConfig.getTime());
        assertEquals(25000, GameConfig.getBest());
    }

    @Test
    public void aChampionshipStartsAtTheQualifyingWithNoPointsAndAdvancesAStageAtATime() {
        // Points handed out before the reset must be gone after it.
        finish(new int[] {100, 200, 300, 400});
        GameConfig.awardPoints();
        GameConfig.reset();
        assertEquals(1, GameConfig.getState());
        for (int i = 0; i < 4; i++) {
            assertEquals(0, GameConfig.getPoints(i));
        }
        GameConfig.advanceStage();
        assertEquals(2, GameConfig.getState());
    }

    @Test
    public void theLastRaceIsRankedFastestFirst() {
        // Car i has times 300, 100, 400, 200, and slots 0 and 2 are swapped; ranking by time gives
        // cars 1, 3, 0, 2, while getFinishTime(2) still gives car 2's 400.
        finish(new int[] {300, 100, 400, 200});
        GameConfig.positionOrder[0] = 2;
        GameConfig.positionOrder[2] = 0;
        GameConfig.prepareRanking();
        int[] order = new int[4];
        for (int place = 0; place < 4; place++) {
            order[place] = GameConfig.getOrder(place);
        }
        assertArrayEquals(new int[] {1, 3, 0, 2}, order);
        assertEquals(400, GameConfig.getFinishTime(2));
    }

    @Test
    public void placesEarnTenSixFourAndThreePoints() {
        // The first race ranks cars 1, 3, 0, 2 and the second 0, 1, 2, 3; each place earns 10, 6,
        // 4 and 3.
        GameConfig.reset();
        finish(new int[] {300, 100, 400, 200});
        GameConfig.awardPoints();
        finish(new int[] {100, 200, 300, 400});
        GameConfig.awardPoints();
        assertEquals(4 + 10, GameConfig.getPoints(0));
        assertEquals(10 + 6, GameConfig.getPoints(1));
        assertEquals(3 + 4, GameConfig.getPoints(2));
        assertEquals(6 + 3, GameConfig.getPoints(3));
    }

    /**
     * Overwrites a private static of GameConfig, so load has values to replace.
     */
    private static void set(String name, Object value) throws Exception {
        Field field = GameConfig.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    @Test
    public void loadRestoresWhatWasSaved() throws Exception {
        GameConfig.setName("Tester");
        GameConfig.setVolume(1);
        GameConfig.setVibrationEnabled(false);
        GameConfig.reset();
        GameConfig.advanceStage();
        // One below the top time puts the saved record in row 0 of track 1.
        int record = GameConfig.getRecordTime(1, 0) - 1;
        GameConfig.saveRecord(1, record);
        set("name", "Other");
        set("volumeSetting", 3);
        set("vibration", true);
        set("state", 5);
        set("recordTimes", new int[3][5]);
        // The fields were changed after saving; each assertion below needs the stored value back.
        GameConfig.load();
        assertEquals("Tester", GameConfig.getName());
        assertEquals(1, GameConfig.getVolumeSetting());
        assertFalse(GameConfig.isVibrationEnabled());
        assertEquals(2, GameConfig.getState());
        assertEquals(record, GameConfig.getRecordTime(1, 0));
        assertEquals("Tester", GameConfig.getRecordName(1, 0));
    }
}
