// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Transform {

    /** 4x4 matrix, row by row. */
    float[] m = new float[16];

    public Transform() {
        setIdentity();
    }

    public void setIdentity() {
        for (int i = 0; i < 16; i++) {
            m[i] = (i % 5 == 0) ? 1.0F : 0.0F;
        }
    }

    /** this = this * T(tx, ty, tz) */
    public void postTranslate(float tx, float ty, float tz) {
        for (int row = 0; row < 4; row++) {
            m[row * 4 + 3] += m[row * 4] * tx + m[row * 4 + 1] * ty + m[row * 4 + 2] * tz;
        }
    }

    /** this = this * R(angle degrees about the axis) */
    public void postRotate(float angle, float ax, float ay, float az) {
        float[] q = Transformable.quaternion(angle, ax, ay, az);
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float[] r = {
            1 - 2 * (y * y + z * z), 2 * (x * y - z * w), 2 * (x * z + y * w),
            2 * (x * y + z * w), 1 - 2 * (x * x + z * z), 2 * (y * z - x * w),
            2 * (x * z - y * w), 2 * (y * z + x * w), 1 - 2 * (x * x + y * y)
        };
        for (int row = 0; row < 4; row++) {
            float a = m[row * 4], b = m[row * 4 + 1], c = m[row * 4 + 2];
            for (int col = 0; col < 3; col++) {
                m[row * 4 + col] = a * r[col] + b * r[3 + col] + c * r[6 + col];
            }
        }
    }
}
