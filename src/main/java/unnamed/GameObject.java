package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.Alonso;
import main.GameMIDlet;

/**
 * An object of the game loop. GameMIDlet updates the active ones and paints the visible ones in
 * priority order; only the current one receives the keys.
 */
public abstract class GameObject {

    /** The object that receives key events and is prepared before each frame. */
    public static GameObject current;

    public int priority;
    public boolean active = true;
    public boolean visible = true;
    public boolean removed;
    /**
     * Each object has its own key state unless one is set.
     */
    public KeyState keys = new PlainKeyState();
    /** Milliseconds since start or the last reset. */
    protected int time;
    /** Milliseconds of the last frame. */
    protected int frameTime;
    protected Alonso manager;

    public GameObject(int priority) {
        this.priority = priority;
    }

    /** Called by GameMIDlet when the object joins the loop. */
    public final void attach(GameMIDlet midlet) {
        // The MIDlet must be an Alonso.
        manager = (Alonso) midlet;
        start(midlet);
    }

    public void start(GameMIDlet midlet) {
        time = 0;
    }

    /** Returns the delay in ms before the next update is wanted, Integer.MAX_VALUE for none. */
    public int update(int elapsed) {
        time += elapsed;
        frameTime = elapsed;
        return Integer.MAX_VALUE;
    }

    public abstract void paint(Graphics g);

    public void prepare() {
        // Run only for the current object before each frame.
        keys.update();
    }

    public void keyPressed(Canvas canvas, int keyCode) {
        keys.keyPressed(canvas, keyCode);
    }

    public void keyReleased(Canvas canvas, int keyCode) {
        keys.keyReleased(canvas, keyCode);
    }

    public void pause() {
        // Stops updates only; a paused object can stay visible.
        active = false;
    }

    public void resume() {
        active = true;
    }

    /** Called by GameMIDlet when the object leaves the loop. */
    public void destroy() {
        // Subclasses put their cleanup in dispose.
        dispose();
    }

    public void dispose() {
    }
}
