/*
 * Base for game objects that draw an M3G World: start has the subclass build the world through
 * createWorld, paint renders it into a fixed 240x320 viewport, and destroy drops it. The shared
 * Graphics3D singleton is bound before each render and released after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.World;

import main.GameMIDlet;

public abstract class Abstract3DScene extends GameObject {

    protected static Graphics3D graphics3D = Graphics3D.getInstance();
    protected World world;

    public Abstract3DScene(int priority) {
        super(priority);
    }

    protected abstract World createWorld();

    public void start(GameMIDlet midlet) {
        super.start(midlet);

        try {
            this.world = this.createWorld();
        } catch (Exception e) {
        }

    }

    public void destroy() {
        super.destroy();
        this.world = null;
    }

    public synchronized void paint(Graphics graphics) {
        graphics3D.bindTarget(graphics);
        graphics3D.setViewport(0, 0, 240, 320);

        // releaseTarget sits in finally so the shared Graphics3D is unbound even when render
        // throws, leaving it free for the next bindTarget.
        try {
            graphics3D.render(this.world);
        } finally {
            graphics3D.releaseTarget();
        }

    }
}
