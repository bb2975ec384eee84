package unnamed;

import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

/**
 * Base for objects placed along the track. Each one is linked into a ring through static tables
 * that init must set up before any constructor runs.
 */
abstract class SceneObject {

    public static void init(Track placement, int objectCount) {
        trackData = placement;
        ringSize = objectCount;
        trackCount = trackData.getPointCount();

        // The tables hold 10 entries whatever objectCount is, so index must be below 10.
        ringNext = new int[10];
        ringObjects = new SceneObject[10];
    }

    public static void releaseAll() {
        for (int i = 0; i < 10; i++) {
            ringObjects[i] = null;
        }

        ringNext = null;
        ringObjects = null;
        trackData = null;
    }

    public void clearReferences() {
        parent = null;
        node = null;
    }

    protected abstract void createNode();

    protected abstract void attach(World world, int type);

    /**
     * The step gets smaller as progress grows, with limits at 0.175 and 0.3.
     */
    public final float getStepSize() {
        if (progress < 0.175F)
            return stepSizes[0];
        if (progress < 0.3F)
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

    public SceneObject(int i, World world, int j, float af[], float f) {
        int k;

        index = i;
        elapsed = 0.0F;
        timeOffset = 0.0F;
        // link into the ring: next and previous object, wrapping at both ends
        k = i != GameConfig.carSlots - 1 ? i + 1 : 0;
        ringNext[i] = k;
        k = i != 0 ? i - 1 : GameConfig.carSlots - 1;
        update(k);
        ringObjects[i] = this;
        alive = false;
        frames = 0;
        fadeTime = 0;
        attach(world, j);
        setPosition(af);
        startOffset = f;
        prevValue = Float.NEGATIVE_INFINITY;
        createNode();
        // createNode must set node, since it is used right after.
        node.setTranslation(posX, posY, posZ);
        progress = 0.0F;
    }

    public final void setParent(ChaseCamera carPhysics) {
        parent = carPhysics;
    }

    public void setPosition(float af[]) {
        posX = af[0];
        posY = af[1];
        posZ = af[2];
    }

    protected void setFrames(int i) {
        frames = i;
    }

    public abstract void update(int i);

    /**
     * Called every 50 ms tick. The node blinks off while fadeTime % 500 is above 300, for example
     * hidden at 800 and shown at 750.
     */
    protected final void fade() {
        if (fadeTime > 0) {
            fadeTime -= 50;
            if (fadeTime % 500 > 300)
                node.setRenderingEnable(false);
            else
                node.setRenderingEnable(true);
        }
    }

    public abstract int getType();

    protected static SceneObject ringObjects[];
    Node node;
    protected int kind;
    protected int group;
    protected int marker;
    protected int counter;
    protected float startOffset;
    protected float prevValue;
    protected float posX;
    protected float posY;
    protected float posZ;
    protected float scale;
    protected int index;
    protected float progress;
    private static float stepSizes[] = {
        0.0047444445F, 0.0043472224F, 0.0037916668F
    };
    protected float targetX;
    protected float targetY;
    protected float timeOffset;
    protected float elapsed;
    protected boolean alive;
    protected int frames;
    protected int fadeTime;
    protected static Track trackData;
    protected static int ringSize;
    protected static int trackCount;
    protected static int ringNext[];
    protected ChaseCamera parent;
}
