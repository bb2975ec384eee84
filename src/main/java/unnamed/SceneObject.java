/*
 * Base for objects on the track that share static race data and are linked in a ring by index.
 * init must run before any instance is built, since the constructor writes into the static arrays
 * it allocates. Each constructor then attaches the subclass's model, places it, and calls move
 * before copying its position to the node. releaseAll drops the shared data.
 */
package unnamed;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

abstract class SceneObject {

    public static void init(Track placement, int objectCount) {
        trackData = placement;
        lapCount = objectCount;
        pointCount = trackData.getPointCount();

        // Both arrays hold 10 entries, so index must stay below 10.
        rankOrder = new int[10];
        ringObjects = new SceneObject[10];
    }

    public static void releaseAll() {
        for (int i = 0; i < 10; i++) {
            ringObjects[i] = null;
        }

        rankOrder = null;
        ringObjects = null;
        trackData = null;
    }

    public void clearReferences() {
        chaseCamera = null;
        node = null;
    }

    protected abstract void move();

    protected abstract void attach(World world, int model);

    /**
     * The step gets smaller as speed grows, with limits at 0.175 and 0.3.
     */
    public final float getStepSize() {
        // Example: speed 0.2 falls between the two limits and returns 0.0043472224.
        if (speed < 0.175F)
            return stepSizes[0];
        if (speed < 0.3F)
            return stepSizes[1];
        else
            return stepSizes[2];
    }

    public final float getX() {
        return posX;
    }

    public final float getY() {
        return posY;
    }

    public SceneObject(int index, World world, int model, float position[], float heading) {
        int k;

        this.index = index;
        lapDistance = 0.0F;
        raceDistance = 0.0F;
        // link into the ring: next and previous object, wrapping at both ends
        k = index != GameConfig.carSlots - 1 ? index + 1 : 0;
        // Example with carSlots 4: index 3 stores next 0 and passes previous 2 to setRank, while
        // index 0 stores 1 and passes 3.
        rankOrder[index] = k;
        k = index != 0 ? index - 1 : GameConfig.carSlots - 1;
        setRank(k);
        ringObjects[index] = this;
        closeBehind = false;
        crashState = 0;
        fadeTime = 0;
        attach(world, model);
        setPosition(position);
        this.heading = heading;
        // Negative infinity cannot equal any finite heading.
        appliedHeading = Float.NEGATIVE_INFINITY;
        move();
        // attach has set node, which is used right after.
        node.setTranslation(posX, posY, posZ);
        speed = 0.0F;
    }

    public final void setChaseCamera(ChaseCamera camera) {
        chaseCamera = camera;
    }

    public void setPosition(float position[]) {
        posX = position[0];
        posY = position[1];
        posZ = position[2];
    }

    protected void setCrashState(int crashState) {
        this.crashState = crashState;
    }

    public abstract void setRank(int rank);

    protected final void fade() {
        // Each call takes 50 off fadeTime and blinks the node, which is hidden while fadeTime %
        // 500 is above 300. From 1000: 950 gives 450, hidden; 750 gives 250, shown. Starting from
        // a multiple of 50, the last step reaches 0 and leaves the node shown.
        if (fadeTime > 0) {
            fadeTime -= 50;
            if (fadeTime % 500 > 300)
                node.setRenderingEnable(false);
            else
                node.setRenderingEnable(true);
        }
    }

    public abstract int getFinishTime();

    /**
     * Static ring of all objects by index, filled in by the constructors.
     */
    protected static SceneObject ringObjects[];
    Node node;
    protected int lap;
    protected int rank;
    protected int nextSegment;
    protected int currentSegment;
    protected float heading;
    protected float appliedHeading;
    protected float posX;
    protected float posY;
    protected float posZ;
    protected float lateralOffset;
    protected int index;
    protected float speed;
    private static float stepSizes[] = {
        0.0047444445F, 0.0043472224F, 0.0037916668F
    };
    protected float dirX;
    protected float dirY;
    protected float raceDistance;
    protected float lapDistance;
    protected boolean closeBehind;
    protected int crashState;
    protected int fadeTime;
    protected static Track trackData;
    protected static int lapCount;
    protected static int pointCount;
    protected static int rankOrder[];
    protected ChaseCamera chaseCamera;
}
