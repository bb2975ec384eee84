// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Appearance extends Object3D {

    CompositingMode compositingMode;

    public Appearance() {
    }

    public void setCompositingMode(CompositingMode compositingMode) {
        this.compositingMode = compositingMode;
    }
}
