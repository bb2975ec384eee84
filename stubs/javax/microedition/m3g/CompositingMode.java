// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class CompositingMode extends Object3D {

    public static final int ALPHA = 64;
    public static final int ALPHA_ADD = 65;
    public static final int MODULATE = 66;
    public static final int MODULATE_X2 = 67;
    public static final int REPLACE = 68;

    int blending = REPLACE;
    float alphaThreshold;

    public CompositingMode() {
    }

    public void setBlending(int mode) {
        if (mode < ALPHA || mode > REPLACE) {
            throw new IllegalArgumentException("bad blending mode " + mode);
        }
        blending = mode;
    }

    public void setAlphaThreshold(float threshold) {
        if (threshold < 0.0F || threshold > 1.0F) {
            throw new IllegalArgumentException("threshold outside [0, 1]");
        }
        alphaThreshold = threshold;
    }
}
