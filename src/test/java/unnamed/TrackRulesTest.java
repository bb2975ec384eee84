/*
 * Checks the geometry of tracks 0 to 2 by loading each into a new World: closed loops of points
 * with per-segment and running lengths, positions and compass headings along a segment, the side
 * dead zone, start waypoints, sector visibility and minimap scaling. Points are read with
 * getPoint, using a first argument of 0, and their index wraps modulo the point count, so segment
 * i always runs from point i to point i + 1 and the last segment closes back to point 0.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.World;

import org.junit.Test;

public class TrackRulesTest {

    private static Track load(int n) {
        Track track = new Track();
        track.load(new World(), n);
        return track;
    }

    private static float[] point(Track track, int i) {
        float[] p = new float[2];
        // The modulo makes index count give point 0 again, which closes the loop.
        track.getPoint(0, i % track.getPointCount(), p);
        return p;
    }

    @Test
    public void eachTrackLoadsAsAClosedLoopWhoseLengthIsTheSumOfItsSegments() {
        for (int n = 0; n < 3; n++) {
            Track track = load(n);
            int count = track.getPointCount();
            assertTrue(count > 3);
            float sum = 0;
            for (int i = 0; i < count; i++) {
                float[] a = point(track, i), b = point(track, i + 1);
                float length = (float) Math.hypot(b[0] - a[0], b[1] - a[1]);
                assertEquals(length, track.getSegmentLength(i), 1e-3f);
                sum += length;
                // getDistanceAt(i) is the running length up to the end of segment i. With segment
                // lengths 10 and 15, getDistanceAt(0) is 10 and getDistanceAt(1) is 25. The looser
                // tolerance allows for float error that builds up over the sum.
                assertEquals(sum, track.getDistanceAt(i), 1e-2f);
            }
            // The total includes the closing segment from the last point back to point 0.
            assertEquals(sum, track.totalLength, 1e-2f);
        }
    }

    @Test
    public void aTrackLoadsAgainAfterItWasUnloaded() {
        Track track = load(0);
        float length = track.totalLength;
        track.unload();
        track.load(new World(), 0);
        // Loading after unload must give exactly the same length, so a zero tolerance is used.
        assertEquals(length, track.totalLength, 0);
    }

    @Test
    public void positionsAreMeasuredAlongTheSegmentAndNegativeIndicesWrap() {
        Track track = load(0);
        int last = track.getPointCount() - 1;
        // Index -1 stands for the start: its distance is 0, and its segment is the last one, the
        // one that closes the loop.
        assertEquals(0f, track.getDistanceAt(-1), 0f);
        assertEquals(track.getSegmentLength(last), track.getSegmentLength(-1), 0f);
        float[] out = new float[3];
        for (int i = 0; i <= last; i++) {
            // The end of segment i, measured from the start of the track, and its compass heading.
            float along = track.getPositionAt(track.getDistanceAt(i), i, out);
            assertEquals(track.getSegmentLength(i), along, 1e-3f);
            float[] a = point(track, i), b = point(track, i + 1);
            assertArrayEquals(b, new float[] {out[0], out[1]}, 2e-3f);
            double heading = Math.toRadians(out[2]);
            // The heading is a compass angle: x moves by sin and y by cos. A segment from (0, 0)
            // to (0, 5) has heading 0, and one from (0, 0) to (5, 0) has heading 90.
            assertEquals(b[0] - a[0], along * Math.sin(heading), 1e-2);
            assertEquals(b[1] - a[1], along * Math.cos(heading), 1e-2);
        }
    }

    @Test
    public void sideOfHasADeadZoneOfHalfAUnit() {
        Track track = load(0);
        assertEquals(0, track.sideOf(0f));
        // Offsets up to 0.5 on either side count as on neither side (0). Only beyond that does the
        // sign decide: 0.51 gives 1 and -0.51 gives -1.
        assertEquals(0, track.sideOf(0.5f));
        assertEquals(0, track.sideOf(-0.5f));
        assertEquals(1, track.sideOf(0.51f));
        assertEquals(-1, track.sideOf(-0.51f));
    }

    @Test
    public void startWaypointsFaceAlongTheFirstSegmentBehindTheLine() {
        for (int n = 0; n < 3; n++) {
            Track track = load(n);
            float[] a = point(track, 0), b = point(track, 1);
            float length = track.getSegmentLength(0);
            for (int w = 0; w < 10; w++) {
                float[] p = new float[3];
                // getWaypoint fills p with a position and returns a heading in degrees. The x part
                // of its direction has the opposite sign from the one checked for getPositionAt.
                double heading = Math.toRadians(track.getWaypoint(w, p));
                // The car's direction for a heading is (-sin, cos).
                assertEquals((b[0] - a[0]) / length, -Math.sin(heading), 1e-3);
                assertEquals((b[1] - a[1]) / length, Math.cos(heading), 1e-3);
                // This projects the waypoint's offset from point 0 onto the unit direction of the
                // first segment. A negative value puts it behind the start line; all 10 waypoints
                // of each track must be there.
                float along = ((p[0] - a[0]) * (b[0] - a[0]) + (p[1] - a[1]) * (b[1] - a[1])) / length;
                assertTrue("waypoint " + w + " of track " + n, along < 0);
            }
        }
    }

    @Test
    public void enteringTheNextSectorShowsTheOneAfterAndHidesTheOneBehind() {
        World world = new World();
        Track track = new Track();
        track.load(world, 0);
        Group sectors = (Group) world.find(903620404);
        int count = sectors.getChildCount();
        Group[] nodes = new Group[count];
        for (int i = 0; i < count; i++) {
            // The sector group is found by its user ID. Sector node i is named with a zero pad
            // below 10: i = 0 gives Trozo01, and i = 9 gives Trozo10.
            nodes[i] = Util.findTransformGroup(sectors, (i < 9 ? "Trozo0" : "Trozo") + (i + 1), true);
        }
        // Just after loading, sector 0 and its neighbours on both sides, wrapping to the last
        // sector, are the only ones rendered.
        assertShown(nodes, new int[] {count - 1, 0, 1});
        // Still in sector 0: nothing changes.
        track.advanceSector(-0.5f, 0);
        assertShown(nodes, new int[] {count - 1, 0, 1});
        // (12, 0) lies in sectors 0 and 1.
        track.advanceSector(12, 0);
        assertShown(nodes, new int[] {0, 1, 2});
        track.retreatSector(12, 0);
        assertShown(nodes, new int[] {count - 1, 0, 1});
        // Backwards past the start wraps to the last sectors.
        float[] last = new float[2];
        track.getPoint(0, track.getPointCount() - 1, last);
        // Retreating from sector 0 to the last point makes the last sector current. The shown
        // window wraps to count - 2, count - 1 and 0.
        track.retreatSector(last[0], last[1]);
        assertShown(nodes, new int[] {count - 2, count - 1, 0});
    }

    private static void assertShown(Group[] nodes, int[] shown) {
        for (int i = 0; i < nodes.length; i++) {
            // Exactly the three listed sectors must render; every other sector must be disabled.
            boolean expected = i == shown[0] || i == shown[1] || i == shown[2];
            assertEquals("sector " + i, expected, nodes[i].isRenderingEnabled());
        }
    }

    @Test
    public void everyTrackPointMapsInsideTheMinimap() {
        for (int n = 0; n < 3; n++) {
            Track track = load(n);
            for (int i = 0; i < track.getPointCount(); i++) {
                float[] p = point(track, i);
                // toLocalX and toLocalY map track coordinates into the unit square of the minimap,
                // with both edges included.
                float x = track.toLocalX(p[0]), y = track.toLocalY(p[1]);
                assertTrue(x >= 0 && x <= 1 && y >= 0 && y <= 1);
            }
        }
    }
}
