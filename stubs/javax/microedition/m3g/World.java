// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class World extends Group {

    Camera activeCamera;
    Background background;

    public World() {
    }

    public void setActiveCamera(Camera camera) {
        if (camera == null) {
            throw new NullPointerException("camera is null");
        }
        activeCamera = camera;
    }

    public Camera getActiveCamera() {
        return activeCamera;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public Background getBackground() {
        return background;
    }
}
