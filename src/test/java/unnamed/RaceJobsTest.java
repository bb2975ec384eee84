/*
 * Runs whole quick races through Game's helpers. step advances the race by ticks, hold and release
 * keep a key down, and private RaceScene and Hud fields are read by reflection. Each test starts
 * its own race with startRace and may wait for state 3, the racing phase that follows the
 * countdown. After each test, quit leaves through the pause menu, checks that main menu screen 0
 * is back and that the race was removed, so the next test starts from the same place.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** The race jobs on a quick race: countdown and driving, opponents and ranking, HUD, pause menu. */
public class RaceJobsTest {

    private RaceScene race;
    private PlayerCar car;
    private Hud hud;

    @BeforeClass
    public static void start() throws Exception {
        Game.startAtMenu();
    }

    /**
     * playerCar and hud are private RaceScene fields.
     */
    private void startRace() throws Exception {
        race = Game.quickRace();
        car = (PlayerCar) Game.field(race, "playerCar");
        hud = (Hud) Game.field(race, "hud");
    }

    private int state() throws Exception {
        return ((Integer) Game.field(race, "state")).intValue();
    }

    private Object hud(String name) throws Exception {
        return Game.field(hud, name);
    }

    /**
     * Steps the race at most 200 times, until state 3 is reached.
     */
    private void toRacing() throws Exception {
        Game.stepUntil(race, 200, new Game.Condition() {
            public boolean holds() throws Exception {
                return state() == 3;
            }
        });
    }

    /** Quits the race through the pause menu. */
    @After
    public void quit() throws Exception {
        // A race still running is paused first with -6. Up from the pause menu's first entry wraps
        // to its last entry, quit, and fire chooses it.
        if (GameObject.current == race) {
            Game.press(-6);
            Game.waitForIndex(0);
        }
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(0);
        assertEquals(0, Game.screen().getScreenId());
        assertTrue(race.removed);
    }

    @Test
    public void countdownThenTheCarSpeedsUpBrakesAndSteers() throws Exception {
        startRace();
        // Collects each distinct countdown message in the order it appears. Vector.toString
        // formats them as "[3, 2, 1]".
        Vector shown = new Vector();
        while (state() != 3) {
            Object text = hud("messageText");
            if (text != null && !shown.contains(text)) {
                shown.addElement(text);
            }
            Game.step(race, 1);
        }
        assertEquals("[3, 2, 1]", shown.toString());
        assertEquals("GO!", hud("messageText"));
        // 20 ticks take the car above 0.08. 60 ticks of braking bring it to about 0.0417, within
        // one braking step of 0.013.
        Game.step(race, 20);
        assertTrue(car.getSpeed() > 0.08F);
        Game.hold(Canvas.DOWN);
        Game.step(race, 60);
        assertEquals(0.0417F, car.getSpeed(), 0.013F);
        Game.release(Canvas.DOWN);
        float heading = car.heading;
        Game.hold(Canvas.LEFT);
        Game.step(race, 5);
        Game.release(Canvas.LEFT);
        assertTrue(car.heading < heading - 1.0F);
        // 7 brakes and steers left at once.
        Game.step(race, 20);
        float speed = car.getSpeed();
        heading = car.heading;
        // '7' is key code 55, which brakes and steers at the same time.
        Game.hold('7');
        Game.step(race, 5);
        assertTrue(car.getSpeed() < speed);
        assertTrue(car.heading != heading);
        Game.release('7');
    }

    @Test
    public void opponentsOvertakeAndThePositionMessageFollowsTheRanking() throws Exception {
        startRace();
        toRacing();
        // After 40 ticks the player leads with rank 0. Braking for 300 ticks lets all three
        // opponents pass: rank 3, shown as position 4/4 (rank + 1).
        Game.step(race, 40);
        // The player starts ahead of the three opponents.
        assertEquals(0, car.rank);
        Game.hold(Canvas.DOWN);
        Game.step(race, 300);
        assertEquals(3, car.rank);
        assertEquals(StringTable.get("GPosition") + " 4/4", hud("messageText"));
        SceneObject[] cars = (SceneObject[]) Game.field(race, "cars");
        // Each rankOrder entry must cover at least as much race distance as the one after it and
        // carry its own place as rank.
        for (int rank = 1; rank < 4; rank++) {
            assertTrue(cars[SceneObject.rankOrder[rank - 1]].raceDistance >= cars[SceneObject.rankOrder[rank]].raceDistance);
            assertEquals(rank, cars[SceneObject.rankOrder[rank]].rank);
        }
        Game.release(Canvas.DOWN);
        // Turned round, the car is told it drives the wrong way.
        car.heading += 180.0F;
        Game.step(race, 1);
        assertEquals(StringTable.get("GWrongWay"), hud("messageText"));
    }

    @Test
    public void hudShowsSpeedTimeLapSplitFlagsAndTheMinimap() throws Exception {
        startRace();
        toRacing();
        final Track track = (Track) Game.field(race, "track");
        // Drives for at most 800 ticks until a flag shows (flagColor -1 means none), then for at
        // most 2000 until the first lap is done.
        Game.driveUntil(race, 800, new Game.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) hud("flagColor")).intValue() != -1;
            }
        });
        assertEquals(new Integer(track.zones[0][1]), hud("flagDirection"));
        Game.driveUntil(race, 2000, new Game.Condition() {
            public boolean holds() {
                return car.lap == 1;
            }
        });
        assertEquals(new Integer(1), hud("lapsDone"));
        assertEquals(new Integer(car.lapTimes[0]), hud("splitTime"));
        assertTrue(((Integer) hud("lapTimeTimer")).intValue() > 0);
        synchronized (Game.canvas) {
            // Speed times 200 times 3.6 gives km/h, so a speed of 0.1 shows as 72.
            assertEquals((int) (car.getSpeed() * 200.0F * 3.6F), ((Integer) hud("speedKmh")).intValue());
            assertEquals(Game.field(race, "elapsedTime"), hud("raceTime"));
            // The minimap is 64 pixels square at (4, 284), with the track y flipped. The -1 moves
            // to the corner of a 3-pixel marker, and the clamp keeps it inside the map. With a
            // local x of 0.5, x = 4 + 32 - 1 = 35. y is then shifted up 32 for the rendered image,
            // and the marker's centre pixel must be 0x20ADFF.
            int x = 4 + (int) (track.toLocalX(car.getX()) * 64) - 1;
            int y = 284 + (int) ((1.0F - track.toLocalY(car.getY())) * 64) - 1;
            x = Math.max(4, Math.min(x, 4 + 64 - 3));
            y = Math.max(284, Math.min(y, 284 + 64 - 3)) - 32;
            assertEquals(0x20ADFF, Game.pixel(Game.render(), x + 1, y + 1));
        }
    }

    @Test
    public void pauseMenuContinuesOpensOptionsAndQuits() throws Exception {
        startRace();
        toRacing();
        // -7 pauses the race on screen id 1 and stops it, and fire continues it. Reopened with -6,
        // down and fire reach the options at index 2. Right raises the volume modulo 4, so 3 goes
        // to 0.
        Game.press(-7);
        Game.waitForIndex(0);
        assertEquals(1, Game.screen().getScreenId());
        assertFalse(race.active);
        Game.press(Canvas.FIRE);
        assertTrue(race.active);
        assertEquals(race, GameObject.current);
        Game.press(-6);
        Game.waitForIndex(0);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(2);
        int volume = GameConfig.getVolumeSetting();
        Game.press(Canvas.RIGHT);
        assertEquals((volume + 1) % 4, GameConfig.getVolumeSetting());
        Game.press(-7);
        Game.waitForIndex(0);
        assertEquals(1, Game.screen().getScreenId());
        // Quit is the last entry, reached by the quit() after each test.
    }
}
