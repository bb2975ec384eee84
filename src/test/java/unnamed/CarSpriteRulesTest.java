package unnamed;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Opponent 1 on track 0, in a race built as the game builds it; the player's car is not moved. */
public class CarSpriteRulesTest {

    private CarSprite car;
    private Track track;
    private float[] speeds;

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    @Before
    public void buildRace() {
        GameConfig.gameMode = 0;
        GameConfig.selection = 0;
        RaceScene race = Game.newRace();
        // Slot 0 of the ring holds the player, slot 1 this opponent.
        car = (CarSprite) SceneObject.ringObjects[1];
        track = SceneObject.trackData;
        speeds = track.segmentSpeeds;
    }

    private void drive(int ticks) {
        for (int i = 0; i < ticks; i++) {
            car.advance(50);
        }
    }

    /** Without the player in the ring, the car measures its gap to itself: no gap rule applies. */
    private void alone() {
        // Changes shared static state; buildRace makes a new race before each test.
        SceneObject.ringObjects[0] = car;
    }

    /** Moves the car onto a segment, a little past its start, at the given speed. */
    private void place(int segment, float speed) {
        car.currentSegment = segment;
        car.nextSegment = segment + 1;
        // The distance to the end of the previous segment, plus 0.1, puts the car just inside this
        // one.
        car.lapDistance = track.getDistanceAt(segment - 1) + 0.1f;
        // One tick turns the car along the segment, which costs speed.
        drive(1);
        // Set after the turning tick so the test starts from exactly the given speed.
        car.speed = speed;
    }

    @Test
    public void theCarHoldsTheSpeedOfTheSegmentAheadAndLosesSpeedInTurns() {
        alone();
        drive(120);
        // After 120 ticks of 50 ms (6 s) the car matches the speed of the segment ahead.
        assertEquals(speeds[car.nextSegment], car.speed, 0.013f);
        // Segment 16 is straight, the next five are slow.
        place(16, 0.43f);
        drive(20);
        assertEquals(0.25f, speeds[car.nextSegment], 0.001f);
        assertEquals(0.25f, car.speed, 0.013f);
        // On the start straight at the speed of the segment ahead.
        place(0, speeds[1]);
        drive(1);
        assertEquals(speeds[1], car.speed, 0);
        // Turning 30 degrees off the segment's direction must cost more than 0.003 in one tick.
        car.heading -= 30;
        drive(1);
        assertTrue(car.speed < speeds[1] - 0.003f);
    }

    @Test
    public void farBehindThePlayerTheCarSpeedsUpAndFarAheadItSlowsDown() {
        SceneObject player = SceneObject.ringObjects[0];
        place(0, speeds[1]);
        // 20 behind counts as far behind, while 5 ahead is close enough that the speed stays as it
        // is.
        car.raceDistance = player.raceDistance - 20;
        drive(8);
        assertTrue(car.speed > speeds[1] + 0.02f);
        place(0, speeds[1]);
        car.raceDistance = player.raceDistance + 20;
        drive(8);
        assertTrue(car.speed < speeds[1] - 0.02f);
        place(0, speeds[1]);
        car.raceDistance = player.raceDistance + 5;
        drive(8);
        assertEquals(speeds[1], car.speed, 0);
    }

    @Test
    public void theLapCountGoesUpOnceALap() {
        alone();
        float[] counted = new float[3];
        for (int i = 0; i < 2500 && car.lap < 2; i++) {
            int kind = car.lap;
            drive(1);
            assertTrue(car.lap == kind || car.lap == kind + 1);
            if (car.lap != kind) {
                counted[car.lap] = car.raceDistance;
            }
        }
        assertEquals(2, car.lap);
        // Between two lap counts the race distance grows by one track length, within 0.5.
        assertEquals(track.totalLength, counted[2] - counted[1], 0.5f);
    }

    @Test
    public void anUnfinishedRaceIsProjectedToTheFullDistance() {
        alone();
        drive(100);
        // Half of the three laps, counted from its place on the grid (0.7 behind the line).
        car.raceDistance = (3 * track.totalLength - 0.7f) / 2;
        // Half the distance in 100 ticks of 50 ms (5000 ms) projects to 10000 ms.
        assertEquals(10000, car.getFinishTime(), 2);
        car.lap = 3;
        // With all three laps done there is no projection: the time is the elapsed 5000 ms.
        assertEquals(5000, car.getFinishTime());
    }
}
