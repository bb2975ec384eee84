/*
 * Shared helpers for M3G node lookup and camera aspect, sorting parallel arrays, formatting race
 * times, packing colours, scanning a data stream for a marker, and requesting garbage collection.
 * Nodes are found by name through hashName, which turns a name into the user ID passed to
 * Object3D.find, so the IDs stored in loaded scene files must match those hashes. cameraProjection
 * is one static scratch array shared by both aspect helpers.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.Object3D;
import javax.microedition.m3g.World;

public final class Util {

    private static float[] cameraProjection = new float[4];

    /**
     * getProjection fills the field of view, aspect, near and far values; only the aspect is
     * replaced, and the other three are written back unchanged.
     */
    public static void setWorldAspect(World world, float aspect) {
        Camera camera;
        (camera = world.getActiveCamera()).getProjection(cameraProjection);
        camera.setPerspective(cameraProjection[0], aspect, cameraProjection[2], cameraProjection[3]);
    }

    public static void setCameraAspect(Camera camera, float aspect) {
        camera.getProjection(cameraProjection);
        camera.setPerspective(cameraProjection[0], 0.75F, cameraProjection[2], cameraProjection[3]);
    }

    /**
     * Looks up the name with "Transform" appended, so "wheel" finds "wheelTransform". The cast
     * fails if the node found is not a Group.
     */
    public static Group findTransformGroup(Group group, String name, boolean flag) {
        return (Group) findByName(group, new StringBuffer().append(name).append("Transform").toString());
    }

    public static final Node findTransformNode(Group group, String name, boolean flag) {
        return (Node) findByName(group, new StringBuffer().append(name).append("Transform").toString());
    }

    public static final Object3D findByName(Object3D root, String name) {
        // Every lookup prints the name and its hash to standard output.
        System.out.println(new StringBuffer().append("FIND: ").append(name).append(" id:").append(hashName(name)).toString());
        return root.find(hashName(name));
    }

    // Hashes a node name into the user ID that is looked up in the scene graph
    private static int hashName(String name) {
        int hash = 0;

        // Characters are mixed from last to first. Each step multiplies by 1664525, then adds
        // 1013904223 and the character code, and int overflow wraps. For "A" (code 65) the hash is
        // 1013904223 + 65 = 1013904288.
        for (int index = name.length(); index > 0; hash = hash * 1664525 + 1013904223 + name.charAt(index)) {
            --index;
        }

        // The mask keeps the result in 0 to 2^30-1. Even Integer.MIN_VALUE, which Math.abs leaves
        // negative, masks to 0.
        return Math.abs(hash) & 1073741823;
    }

    /**
     * Bubble sort over the first count entries, moving indices along with values unless indices is
     * null. Equal values also swap, so ties end with later entries first: values {5,5} with
     * indices {0,1} become indices {1,0} in either direction.
     */
    public static final void sortIndices(int count, boolean descending, int[] values, int[] indices) {
        for (int i = 0; i < count; ++i) {
            for (int j = count - 1; j > i; --j) {
                boolean swap = false;
                if (descending) {
                    if (values[j] >= values[j - 1]) {
                        swap = true;
                    }
                } else if (values[j] <= values[j - 1]) {
                    swap = true;
                }

                if (swap) {
                    int tmp = values[j];
                    values[j] = values[j - 1];
                    values[j - 1] = tmp;
                    if (indices != null) {
                        tmp = indices[j];
                        indices[j] = indices[j - 1];
                        indices[j - 1] = tmp;
                    }
                }
            }
        }

    }

    /**
     * Fields are minutes:seconds:hundredths. For 83456 ms: seconds 83, hundredths 45, minutes 1,
     * remaining seconds 23, giving "01:23:45".
     */
    public static final String formatTime(int millis) {
        String result = "";
        int seconds = millis / 1000;
        int hundredths = (millis - seconds * 1000) / 10;
        int minutes = seconds / 60;
        int remainingSeconds = seconds - minutes * 60;
        result = new StringBuffer().append(result).append((char) (48 + minutes / 10)).toString();
        result = new StringBuffer().append(result).append((char) (48 + minutes % 10)).toString();
        result = new StringBuffer().append(result).append(":").toString();
        result = new StringBuffer().append(result).append((char) (48 + remainingSeconds / 10)).toString();
        result = new StringBuffer().append(result).append((char) (48 + remainingSeconds % 10)).toString();
        result = new StringBuffer().append(result).append(":").toString();
        result = new StringBuffer().append(result).append((char) (48 + hundredths / 10)).toString();
        result = new StringBuffer().append(result).append((char) (48 + hundredths % 10)).toString();
        return result;
    }

    /**
     * No masking is done, so each component must be 0 to 255. For example, (255, 128, 0) gives
     * 0xFF8000.
     */
    public static final int packRgb(int red, int green, int blue) {
        return (red << 16) + (green << 8) + blue;
    }

    /**
     * Reads until marker's bytes have appeared consecutively, leaving the stream just after them;
     * reaching end of stream returns without an error. Bytes are signed, so only marker characters
     * up to 127 can match, and an empty marker throws on the first byte read.
     */
    public static void skipPast(DataInputStream stream, String marker) throws IOException {
        int length = marker.length();
        int matched = 0;
        boolean found = false;
        boolean endOfStream = false;

        while (!found && !endOfStream) {
            byte value;
            try {
                value = stream.readByte();
            } catch (EOFException e) {
                endOfStream = true;
                continue;
            }

            // For example, marker "ab" over "aab": the first 'a' matches, the second 'a'
            // mismatches 'b' and restarts at 1, and 'b' then completes the match.
            if (value == marker.charAt(matched)) {
                if (++matched == length) {
                    found = true;
                }
            } else {
                // A mismatch starts again, with the current byte as the marker's first when it is.
                matched = value == marker.charAt(0) ? 1 : 0;
            }
        }

    }

    /**
     * Requests a collection and then sleeps the calling thread for 100 ms. An interrupt ends the
     * sleep early and is ignored.
     */
    public static final void collectGarbage() {
        try {
            System.gc();
            Thread.currentThread();
            Thread.sleep(100L);
        } catch (InterruptedException e) {
        }

    }
}
