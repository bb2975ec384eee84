// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public abstract class Transformable extends Object3D {

    float[] translation = {0.0F, 0.0F, 0.0F};
    /** Orientation quaternion {x, y, z, w}. */
    float[] orientation = {0.0F, 0.0F, 0.0F, 1.0F};
    float[] scale = {1.0F, 1.0F, 1.0F};

    Transformable() {
    }

    public void setTranslation(float tx, float ty, float tz) {
        translation[0] = tx;
        translation[1] = ty;
        translation[2] = tz;
    }

    public void getTranslation(float[] xyz) {
        if (xyz.length < 3) {
            throw new IllegalArgumentException("xyz.length < 3");
        }
        xyz[0] = translation[0];
        xyz[1] = translation[1];
        xyz[2] = translation[2];
    }

    public void setOrientation(float angle, float ax, float ay, float az) {
        float[] q = quaternion(angle, ax, ay, az);
        System.arraycopy(q, 0, orientation, 0, 4);
    }

    /** Multiplies the orientation on the right by the given rotation. */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] a = orientation;
        float[] b = quaternion(angle, ax, ay, az);
        float x = a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1];
        float y = a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0];
        float z = a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3];
        float w = a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2];
        float len = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        a[0] = x / len;
        a[1] = y / len;
        a[2] = z / len;
        a[3] = w / len;
    }

    public void scale(float sx, float sy, float sz) {
        scale[0] *= sx;
        scale[1] *= sy;
        scale[2] *= sz;
    }

    /** Unit quaternion for a rotation of angle degrees about (ax, ay, az). */
    static float[] quaternion(float angle, float ax, float ay, float az) {
        if (angle == 0.0F) {
            return new float[] {0.0F, 0.0F, 0.0F, 1.0F};
        }
        float len = (float) Math.sqrt(ax * ax + ay * ay + az * az);
        if (len == 0.0F) {
            // A zero axis with a nonzero angle throws ArithmeticException in this stub, unlike
            // JSR-184, whose setOrientation and postRotate throw IllegalArgumentException in that
            // case.
            throw new ArithmeticException("rotation axis is zero");
        }
        double half = Math.toRadians(angle) / 2.0;
        float s = (float) Math.sin(half) / len;
        return new float[] {ax * s, ay * s, az * s, (float) Math.cos(half)};
    }

    void copied() {
        super.copied();
        translation = (float[]) translation.clone();
        orientation = (float[]) orientation.clone();
        scale = (float[]) scale.clone();
    }
}
