// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class AnimationController extends Object3D {

    float referenceSequenceTime;
    int referenceWorldTime;
    float speed = 1.0F;

    public AnimationController() {
    }

    public void setPosition(float sequenceTime, int worldTime) {
        referenceSequenceTime = sequenceTime;
        referenceWorldTime = worldTime;
    }

    public float getPosition(int worldTime) {
        return referenceSequenceTime + (worldTime - referenceWorldTime) * speed;
    }
}
