/*
 * Tests the race HUD's message timing against the text table, and its angle helpers against
 * java.lang.Math. Messages are only painted, so get reads Hud's private fields by reflection to
 * see what would be shown and for how long.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class HudRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        // The Hud reads its layout from screen 0 and loads images.
        Game.start();
    }

    /**
     * The car count is set first, since the position message shows it as the "/4".
     */
    private static Hud hud() {
        GameConfig.carSlots = 4;
        return new Hud(0, new SceneObject[0], null, 3, 200f, 0);
    }

    private static Object get(Hud hud, String name) throws Exception {
        Field field = Hud.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(hud);
    }

    @Test
    public void theCountDownShowsThreeTwoOneGoASecondApart() throws Exception {
        Hud hud = hud();
        String[] keys = {"CountDown3", "CountDown2", "CountDown1", "CountDown0"};
        // The time after each 50 ms frame.
        for (int time = 50; time < 3000; time += 50) {
            assertFalse(hud.countDown(50));
            assertEquals("at " + time, StringTable.get(keys[time / 1000]), get(hud, "messageText"));
        }
        // The frame that reaches 3000 ms ends the count and shows the last key.
        assertTrue(hud.countDown(50));
        assertEquals(StringTable.get(keys[3]), get(hud, "messageText"));
    }

    @Test
    public void thePositionIsAnnouncedOnlyWhenItChanges() throws Exception {
        Hud hud = hud();
        hud.showPosition(2);
        assertEquals(StringTable.get("GPosition") + " 2/4", get(hud, "messageText"));
        // A new position restarts the 2300 ms message; after 1000 ms 1300 remain, and the same
        // position again does not restart it.
        assertEquals(2300, get(hud, "messageDuration"));
        hud.update(1000, 0);
        hud.showPosition(2);
        assertEquals(1300, get(hud, "messageDuration"));
        hud.showPosition(1);
        assertEquals(StringTable.get("GPosition") + " 1/4", get(hud, "messageText"));
        assertEquals(2300, get(hud, "messageDuration"));
    }

    @Test
    public void aLapTimeIsShownOnlyForANewLapBeforeTheLast() throws Exception {
        Hud hud = hud();
        hud.setLapTime(1, 60000);
        assertEquals(1, get(hud, "lapsDone"));
        assertEquals(60000, get(hud, "splitTime"));
        assertEquals(2300, get(hud, "lapTimeTimer"));
        hud.update(1000, 0);
        // A repeated lap or an earlier one leaves the shown time and its timer alone.
        hud.setLapTime(1, 50000);
        hud.setLapTime(0, 50000);
        assertEquals(60000, get(hud, "splitTime"));
        assertEquals(1300, get(hud, "lapTimeTimer"));
        hud.setLapTime(2, 55000);
        assertEquals(2, get(hud, "lapsDone"));
        assertEquals(55000, get(hud, "splitTime"));
        // Lap 3 is the last of three, so its time is not shown.
        hud.setLapTime(3, 58000);
        assertEquals(2, get(hud, "lapsDone"));
        assertEquals(55000, get(hud, "splitTime"));
    }

    @Test
    public void atan2ApproxAgreesWithMath() {
        for (int y = -4; y <= 4; y++) {
            for (int x = -4; x <= 4; x++) {
                // x and y run over -4/3 to 4/3 and include zeros, so the axes and the origin are
                // covered.
                assertEquals(x + "," + y, Math.atan2(y / 3f, x / 3f), Hud.atan2Approx(y / 3f, x / 3f), 1e-4);
            }
        }
    }

    @Test
    public void asinApproxAgreesWithMathAndGivesZeroOutsideItsRange() {
        // Steps of 1/16 are exact in float, so both ends, -1 and 1, are tested.
        for (float s = -1f; s <= 1f; s += 0.0625f) {
            assertEquals("asin " + s, Math.asin(s), Hud.asinApprox(s), 1e-4);
        }
        // Outside [-1, 1] the result is 0, where Math.asin would give NaN.
        assertEquals(0f, Hud.asinApprox(1.5f), 0f);
        assertEquals(0f, Hud.asinApprox(-2f), 0f);
    }

    @Test
    public void angleOfIsTheUnsignedAngleFromTheXAxis() {
        for (int degrees = -180; degrees <= 180; degrees += 15) {
            double rad = Math.toRadians(degrees);
            // Vectors of length 3 every 15 degrees; the expected value is the absolute angle, so a
            // vector below the axis matches its mirror above.
            float[] v = {(float) (3 * Math.cos(rad)), (float) (3 * Math.sin(rad))};
            assertEquals("angle " + degrees, Math.abs(rad), Hud.angleOf(v), 1e-3);
        }
    }

    @Test
    public void crossIsPositiveWhenTheSecondVectorIsCounterClockwise() {
        assertTrue(Hud.crossIsPositive(new float[] {1, 0}, new float[] {0, 1}));
        assertTrue(Hud.crossIsPositive(new float[] {1, 1}, new float[] {-1, 0}));
        assertFalse(Hud.crossIsPositive(new float[] {0, 1}, new float[] {1, 0}));
        // Parallel vectors have a zero cross product, which does not count as positive.
        assertFalse(Hud.crossIsPositive(new float[] {1, 1}, new float[] {2, 2}));
    }
}
