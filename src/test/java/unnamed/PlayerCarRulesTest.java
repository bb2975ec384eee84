/*
 * Checks the player's car physics and lap counting by calling advance(50) directly, one tick at a
 * time, with no game loop running. Before each test buildRace makes a new quick race on track 0
 * with auto drive off and takes the player car as ring object 0. place then puts the car at a
 * chosen spot on the first straight and resets its lap and segment counters to match. Keys are fed
 * through the race's KeyState. The private HUD fields are read by reflection to check what the car
 * reported.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The player's car on track 0, in a race built as the game builds it (three opponents, not moved). */
public class PlayerCarRulesTest {

    private RaceScene race;
    private PlayerCar car;
    private Hud hud;
    private Track track;

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    @Before
    public void buildRace() throws Exception {
        GameConfig.gameMode = 0;
        GameConfig.selection = 0;
        GameConfig.autoDrive = false;
        race = Game.newRace();
        car = (PlayerCar) SceneObject.ringObjects[0];
        track = SceneObject.trackData;
        // hud is a private RaceScene field, so it is read by reflection.
        hud = (Hud) field(RaceScene.class, race, "hud");
    }

    /**
     * getDeclaredField only finds fields declared on the given class, so the class is passed
     * separately from the owner.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private void drive(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick adds 50 to the lap time: a lap time of 61000 gives a split of 61050 after
            // one tick over the line.
            car.advance(50);
        }
    }

    /**
     * Presses without releasing, so the key stays held for every following tick until released.
     */
    private void hold(int action) {
        race.keys.keyPressed(Game.canvas, Game.canvas.getKeyCode(action));
        race.keys.update();
    }

    /** Puts the car on the first straight (x 0 to 12, y -0.6 to 0.6), in the first lap. */
    private void place(float x, float y, float heading, float speed) {
        car.posX = x;
        car.posY = y;
        car.heading = heading;
        car.speed = speed;
        // Lap 0, current segment 0 and next segment 1 mark a car that is already past the start
        // line.
        car.lap = 0;
        car.nextSegment = 1;
        car.currentSegment = 0;
    }

    @Test
    public void crossingTheLinesAdvancesTheSectorAndCountsTheLaps() throws Exception {
        int last = track.getPointCount() - 1;
        // The car starts before the start line on lap -1. Crossing the line makes it lap 0 and
        // moves the segment counters on by one.
        assertEquals(-1, car.lap);
        while (car.nextSegment == 0) {
            drive(1);
        }
        assertEquals(0, car.lap);
        assertEquals(1, car.nextSegment);
        assertEquals(0, car.currentSegment);
        assertEquals(0, field(Hud.class, hud, "lapsDone"));
        while (car.nextSegment == 1) {
            drive(1);
        }
        assertEquals(2, car.nextSegment);
        assertEquals(1, car.currentSegment);
        // Back just before the line at the end of the first lap.
        place(-0.1f, 0, -90, 0.2f);
        car.nextSegment = 0;
        car.currentSegment = last;
        car.lapTimes[0] = 61000;
        drive(1);
        assertEquals(1, car.lap);
        assertEquals(1, car.nextSegment);
        assertEquals(1, field(Hud.class, hud, "lapsDone"));
        assertEquals(61050, field(Hud.class, hud, "splitTime"));
    }

    @Test
    public void drivingBackOverTheLineUndoesIt() {
        while (car.nextSegment == 0) {
            drive(1);
        }
        // Heading 90 turns the car around, so one tick back over the line restores next segment 0,
        // the last segment as current, and lap -1.
        car.heading = 90;
        car.speed = 0.2f;
        drive(1);
        assertEquals(0, car.nextSegment);
        assertEquals(track.getPointCount() - 1, car.currentSegment);
        assertEquals(-1, car.lap);
    }

    @Test
    public void offTheRoadTheCarSkidsAndLosesSpeed() {
        // At the centre, y 0, the car gains speed over five ticks. At y 0.55, close to the 0.6
        // edge, it loses more than 0.02 over the same five ticks without crashing.
        place(5, 0, -90, 0.3f);
        drive(5);
        assertTrue(car.getSpeed() > 0.3f);
        place(5, 0.55f, -90, 0.3f);
        drive(5);
        assertTrue(car.getSpeed() < 0.3f - 4 * 0.005f);
        assertEquals(0, car.crashState);
    }

    @Test
    public void hittingTheEdgeSteeplyCrashesTheCar() throws Exception {
        // 15 degrees off the edge: the car is put back on the edge, along it.
        place(5, 0.7f, -75, 0.1f);
        // y 0.7 lies beyond the 0.6 edge, at an angle of 15 degrees.
        drive(1);
        assertEquals(0, car.crashState);
        assertEquals(-90, car.heading, 0.01f);
        assertEquals(0.6f, car.posY, 0.01f);
        assertTrue(race.world.getActiveCamera() instanceof ChaseCamera);
        // 50 degrees off: a crash.
        place(5, 0.7f, -40, 0.1f);
        drive(1);
        assertTrue(car.crashState != 0);
        assertEquals(StringTable.get("GCrashed"), field(Hud.class, hud, "messageText"));
        assertTrue(race.world.getActiveCamera() instanceof CrashCamera);
    }

    @Test
    public void alongTheEdgeWhereHeadingsWrapAt180TheCarDoesNotCrash() {
        // The stretch of segment 32 runs to -y; its edge's heading is 180.
        place(-34.7f, 28, -179, 0.1f);
        // -179 and 180 differ by 1 degree across the wrap, not 359, so the angle is shallow and
        // the heading is kept.
        car.nextSegment = 33;
        car.currentSegment = 32;
        drive(1);
        assertEquals(0, car.crashState);
        assertEquals(-179, car.heading, 0.01f);
    }

    @Test
    public void aCrashSpinsTheSpeedAwayAndPutsTheCarBackAtTheSectorStart() {
        // Crashing at 0.3: each tick of the crash lowers the speed or leaves it at 0. It ends
        // stopped at the sector start (0, 0) with heading -90 and a fadeTime of 3000.
        place(5, 0.7f, -40, 0.3f);
        drive(1);
        assertTrue(car.crashState != 0);
        float speed = car.getSpeed();
        while (car.crashState != 0) {
            drive(1);
            assertTrue(car.getSpeed() < speed || car.getSpeed() == 0);
            speed = car.getSpeed();
        }
        assertEquals(0, car.getSpeed(), 0);
        assertEquals(0, car.posX, 0.001f);
        assertEquals(0, car.posY, 0.001f);
        assertEquals(-90, car.heading, 0.01f);
        assertEquals(3000, car.fadeTime);
        // The crash camera glides back behind the car, which is driving again, and hands over.
        drive(20);
        assertTrue(race.world.getActiveCamera() instanceof ChaseCamera);
    }

    @Test
    public void downBrakesButNeverStopsTheCar() {
        place(1, 0, -90, 0.3f);
        hold(Canvas.DOWN);
        drive(1);
        // One braking tick takes 0.012775 off the speed. After 40 more ticks the speed sits
        // between 0.041666668 - 0.012775 and 0.041666668, and 10 more ticks leave it exactly where
        // it is.
        assertEquals(0.3f - 0.012775f, car.getSpeed(), 1e-5f);
        drive(40);
        float speed = car.getSpeed();
        assertTrue(speed > 0.041666668f - 0.012775f && speed <= 0.041666668f);
        drive(10);
        assertEquals(speed, car.getSpeed(), 0);
    }

    @Test
    public void leftAndRightTurnTheCar() {
        place(1, 0, -90, 0.2f);
        // Three ticks of left take the heading below -92, and three of right take it above -88,
        // both starting from -90.
        hold(Canvas.LEFT);
        drive(3);
        assertTrue(car.heading < -92);
        race.keys.keyReleased(Game.canvas, Game.canvas.getKeyCode(Canvas.LEFT));
        race.keys.update();
        // Let the turn die away.
        drive(10);
        place(1, 0, -90, 0.2f);
        hold(Canvas.RIGHT);
        drive(3);
        assertTrue(car.heading > -88);
    }

    @Test
    public void touchingACarOnTheSameLapSlowsBoth() {
        // The player is last (group 3): the cars on places 1 and 2 are its neighbours.
        SceneObject other = SceneObject.ringObjects[SceneObject.rankOrder[2]];
        // The other car is 0.2 behind on the track and 0.05 to the side. When it is a lap ahead,
        // neither car is slowed. On the same lap, both drop below 0.2.
        place(5, 0, -90, 0.3f);
        car.lapDistance = 5;
        car.lateralOffset = 0;
        other.lap = 1;
        other.lapDistance = 4.8f;
        other.lateralOffset = 0.05f;
        other.speed = 0.2f;
        drive(1);
        assertTrue(car.getSpeed() > 0.3f);
        assertEquals(0.2f, other.speed, 0);
        place(5, 0, -90, 0.3f);
        car.lapDistance = 5;
        car.lateralOffset = 0;
        other.lap = 0;
        other.lapDistance = 4.8f;
        drive(1);
        assertTrue(car.getSpeed() < 0.2f);
        assertTrue(other.speed < 0.2f);
    }

    @Test
    public void autoDriveSteersAlongTheTrackAndKeepsTheSpeedOnItsOwn() {
        // -80 is 10 degrees off the straight's -90. With auto drive on, 30 ticks turn the car past
        // -85, and the speed rises by more than 0.1 even with down held.
        car.heading = -80;
        drive(10);
        // No steering key: the heading stays 10 degrees off the track.
        assertEquals(-80, car.heading, 0);
        GameConfig.autoDrive = true;
        hold(Canvas.DOWN);
        float speed = car.getSpeed();
        drive(30);
        assertTrue(car.heading < -85);
        // Down does not brake in this mode.
        assertTrue(car.getSpeed() > speed + 0.1f);
    }
}
