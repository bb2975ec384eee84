// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Camera extends Node {

    public static final int GENERIC = 48;
    public static final int PARALLEL = 49;
    public static final int PERSPECTIVE = 50;

    int projection = GENERIC;
    float fovy;
    float aspect;
    float near;
    float far;

    public Camera() {
    }

    public void setPerspective(float fovy, float aspectRatio, float near, float far) {
        if (fovy <= 0.0F || fovy >= 180.0F || aspectRatio <= 0.0F || near <= 0.0F || far <= 0.0F
                || near == far) {
            throw new IllegalArgumentException("bad perspective");
        }
        projection = PERSPECTIVE;
        this.fovy = fovy;
        this.aspect = aspectRatio;
        this.near = near;
        this.far = far;
    }

    /** Fills params with fovy, aspect, near, far (perspective only); returns the type. */
    public int getProjection(float[] params) {
        if (params != null && projection == PERSPECTIVE) {
            if (params.length < 4) {
                throw new IllegalArgumentException("params.length < 4");
            }
            params[0] = fovy;
            params[1] = aspect;
            params[2] = near;
            params[3] = far;
        }
        return projection;
    }
}
