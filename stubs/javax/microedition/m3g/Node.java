// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public abstract class Node extends Transformable {

    Node parent;
    boolean renderingEnabled = true;

    Node() {
    }

    public void setRenderingEnable(boolean enable) {
        renderingEnabled = enable;
    }

    public boolean isRenderingEnabled() {
        return renderingEnabled;
    }

    void copied() {
        super.copied();
        parent = null;
    }
}
