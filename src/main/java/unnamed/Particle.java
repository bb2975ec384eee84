package unnamed;

import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;

/**
 * A puff of tyre smoke: a sprite under the car that rises and grows for LIFE ms after start, then
 * hides until it is started again. The image and appearance are shared by all puffs.
 */
final class Particle {

    private static final int LIFE = 400;

    private static Image2D sharedImage;
    private static Appearance sharedAppearance;

    private Group group;
    private Sprite3D sprite;
    private int life;
    private float[] position = new float[3];

    /**
     * Must run before any Particle is built, since the constructor hands the shared image and
     * appearance to each sprite.
     */
    static void initShared() {
        // Builds them once; later calls keep the same objects.
        if (sharedImage == null) {
            sharedImage = new Image2D(Image2D.RGBA, 8, 8, new byte[8 * 8 * 4]);
            sharedAppearance = new Appearance();
        }
    }

    /**
     * Only drops the static references; call initShared again before building new puffs.
     */
    static void releaseShared() {
        sharedImage = null;
        sharedAppearance = null;
    }

    Particle(Group group) {
        this.group = group;
        sprite = new Sprite3D(true, sharedImage, sharedAppearance);
        // Hidden until start, so a new puff draws nothing.
        sprite.setRenderingEnable(false);
        group.addChild(sprite);
    }

    void start(float[] at) {
        Hud.copyVector3(position, at);
        sprite.setTranslation(position[0], position[1], position[2]);
        sprite.setRenderingEnable(true);
        // scale() multiplies the current scale and nothing here resets it, so growth carries over
        // into each new life.
        life = LIFE;
    }

    boolean isActive() {
        return life > 0;
    }

    void reset() {
        life = 0;
        sprite.setRenderingEnable(false);
    }

    void update(int elapsed) {
        // A step that takes life to zero or below hides the puff without moving it.
        life -= elapsed;
        if (life <= 0) {
            reset();
            return;
        }
        // Rises 0.1 a second and grows 2% a step.
        position[2] += elapsed * 0.0001F;
        sprite.setTranslation(position[0], position[1], position[2]);
        sprite.scale(1.02F, 1.02F, 1.02F);
    }

    /**
     * The puff cannot be started or updated after this, as sprite is null.
     */
    void release() {
        group.removeChild(sprite);
        sprite = null;
        group = null;
    }
}
