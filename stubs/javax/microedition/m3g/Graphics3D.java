// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D: rendering a World only fills the viewport with its background colour.
package javax.microedition.m3g;

import javax.microedition.lcdui.Graphics;

public class Graphics3D {

    private static Graphics3D instance;

    Graphics target;
    int viewportX;
    int viewportY;
    int viewportWidth;
    int viewportHeight;
    Camera camera;
    Transform cameraTransform;

    private Graphics3D() {
    }

    public static Graphics3D getInstance() {
        if (instance == null) {
            instance = new Graphics3D();
        }
        return instance;
    }

    /** Binds a lcdui Graphics; the viewport becomes its clip rectangle. */
    public void bindTarget(Object target) {
        if (target == null) {
            throw new NullPointerException("target is null");
        }
        if (this.target != null) {
            throw new IllegalStateException("a target is already bound");
        }
        // This stub rejects any target but an lcdui Graphics, whereas JSR-184 also accepts an
        // Image2D as a render target.
        if (!(target instanceof Graphics)) {
            throw new IllegalArgumentException("target is not a Graphics");
        }
        this.target = (Graphics) target;
        setViewport(this.target.getClipX(), this.target.getClipY(),
                this.target.getClipWidth(), this.target.getClipHeight());
    }

    public void releaseTarget() {
        target = null;
    }

    public void setViewport(int x, int y, int width, int height) {
        viewportX = x;
        viewportY = y;
        viewportWidth = width;
        viewportHeight = height;
    }

    /**
     * The body is empty because this stub keeps no lights; in JSR-184 this call empties the list
     * of lights added with addLight.
     */
    public void resetLights() {
    }

    public void setCamera(Camera camera, Transform transform) {
        this.camera = camera;
        cameraTransform = transform;
    }

    /** Fills the viewport with the background colour (black when there is no background). */
    public void render(World world) {
        checkTarget();
        if (world.activeCamera == null) {
            throw new IllegalStateException("world has no active camera");
        }
        Node n = world.activeCamera;
        while (n != null && n != world) {
            n = n.parent;
        }
        if (n == null) {
            throw new IllegalStateException("active camera is not in the world");
        }
        clear(world.background);
    }

    /** Draws nothing. */
    public void render(Node node, Transform transform) {
        checkTarget();
        if (node == null) {
            throw new NullPointerException("node is null");
        }
        if (camera == null) {
            throw new IllegalStateException("no camera set");
        }
    }

    public void clear(Background background) {
        checkTarget();
        if (background == null || background.colorClearEnabled) {
            int saved = target.getColor();
            target.setColor(background == null ? 0 : background.color & 0xFFFFFF);
            target.fillRect(viewportX, viewportY, viewportWidth, viewportHeight);
            target.setColor(saved);
        }
    }

    private void checkTarget() {
        if (target == null) {
            throw new IllegalStateException("no target bound");
        }
    }
}
