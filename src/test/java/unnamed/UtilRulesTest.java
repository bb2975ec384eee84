/*
 * Checks three Util helpers on fixed inputs: time formatting from milliseconds, sorting values
 * with their paired indices, and skipping a data stream past a text marker.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.junit.Test;

public class UtilRulesTest {

    @Test
    public void formatTimeWritesMinutesSecondsAndHundredths() {
        // The input is in milliseconds, and the hundredths are truncated rather than rounded:
        // 83456 is 1 minute 23.456 seconds, which gives 01:23:45, and 99 gives 00:00:09.
        assertEquals("01:23:45", Util.formatTime(83456));
        assertEquals("00:00:00", Util.formatTime(0));
        assertEquals("00:00:09", Util.formatTime(99));
        assertEquals("09:59:99", Util.formatTime(599999));
        assertEquals("10:00:00", Util.formatTime(600000));
    }

    @Test
    public void sortIndicesSortsBothWaysKeepingIndicesPaired() {
        int[] values = {30, 10, 40, 20};
        int[] indices = {0, 1, 2, 3};
        // false sorts ascending and true descending. Each index moves together with its value, so
        // indices end up telling where each value came from.
        Util.sortIndices(4, false, values, indices);
        assertArrayEquals(new int[] {10, 20, 30, 40}, values);
        assertArrayEquals(new int[] {1, 3, 0, 2}, indices);
        Util.sortIndices(4, true, values, indices);
        assertArrayEquals(new int[] {40, 30, 20, 10}, values);
        assertArrayEquals(new int[] {2, 0, 3, 1}, indices);
        // Only the first count entries take part; indices may be left out.
        int[] part = {5, 1, 3, 0};
        // With a count of 3 only 5, 1 and 3 are sorted; the trailing 0 stays put, and null is
        // allowed for indices.
        Util.sortIndices(3, false, part, null);
        assertArrayEquals(new int[] {1, 3, 5, 0}, part);
    }

    @Test
    public void skipPastLeavesTheStreamRightAfterTheMarker() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(
                new byte[] {'A', 'J', 'x', 'T', 'A', 'J', 'T', 0, 0, 1, 2}));
        // The leading "AJx" is a false start, and matching begins again at the next 'A'. After
        // "AJT" the four bytes 0, 0, 1, 2 read as 1 * 256 + 2 = 258.
        Util.skipPast(in, "AJT");
        assertEquals(258, in.readInt());
        // Without the marker the stream is read to its end, quietly.
        in = new DataInputStream(new ByteArrayInputStream(new byte[] {'A', 'J', 'x'}));
        // With no marker, skipPast reads to the end without throwing, and the next read gives -1.
        Util.skipPast(in, "AJT");
        assertEquals(-1, in.read());
    }
}
