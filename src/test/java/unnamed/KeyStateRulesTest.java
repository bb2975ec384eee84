/*
 * Checks how KeyState turns raw key events into direction, fire and soft-key flags, using the
 * running game's canvas to turn Canvas game actions into key codes. Each helper passes one event
 * and then calls update, and the flags are read only after that call. PlainKeyState is used for
 * plain game actions and soft keys, and DualKeyState for keys that set two directions at once.
 * Once every key is released, update is expected to return false.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class KeyStateRulesTest {

    /**
     * Set once in startGame after Game.start and shared by all tests, so getKeyCode maps actions
     * the way the game canvas does.
     */
    private static Canvas canvas;

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
        canvas = Game.canvas;
    }

    /**
     * The flags read next only reflect this press after update has run.
     */
    private static void press(KeyState keys, int action) {
        keys.keyPressed(canvas, canvas.getKeyCode(action));
        keys.update();
    }

    private static void release(KeyState keys, int action) {
        keys.keyReleased(canvas, canvas.getKeyCode(action));
        keys.update();
    }

    @Test
    public void gameActionsSetTheirFlagWhilePressed() {
        KeyState keys = new PlainKeyState();
        press(keys, Canvas.UP);
        press(keys, Canvas.RIGHT);
        // With up and right held, both combined checks are true: each one holds if either of its
        // two directions is held.
        assertTrue(keys.isUp() && keys.isRight() && keys.isDownOrRight() && keys.isUpOrLeft());
        assertFalse(keys.isDown() || keys.isLeft() || keys.isFire());
        release(keys, Canvas.UP);
        assertFalse(keys.isUp());
        assertTrue(keys.isRight());
        release(keys, Canvas.RIGHT);
        press(keys, Canvas.DOWN);
        press(keys, Canvas.LEFT);
        press(keys, Canvas.FIRE);
        assertTrue(keys.isDown() && keys.isLeft() && keys.isFire());
        release(keys, Canvas.DOWN);
        release(keys, Canvas.LEFT);
        release(keys, Canvas.FIRE);
        assertFalse(keys.update());
    }

    @Test
    public void softAndClearKeysActOncePerPress() {
        KeyState keys = new PlainKeyState();
        // In these tests key code -6 sets only the left soft flag, not the left direction.
        keys.keyPressed(canvas, -6);
        keys.update();
        assertTrue(keys.isSoftLeft());
        assertFalse(keys.isSoftRight() || keys.isLeft());
        // Two events in one update: -7 sets the right soft flag and -8 sets the static
        // clearKeyPressed flag, which is shared by every KeyState.
        keys.keyPressed(canvas, -7);
        keys.keyPressed(canvas, -8);
        keys.update();
        assertTrue(keys.isSoftRight());
        assertTrue(KeyState.clearKeyPressed);
        keys.clearTransient();
        assertFalse(keys.isSoftLeft() || keys.isSoftRight() || KeyState.clearKeyPressed);
        // Still held, but cleared from the mask too.
        assertFalse(keys.update());
    }

    @Test
    public void sevenAndNineBrakeAndSteerAtOnce() {
        KeyState keys = new DualKeyState();
        // 55 and 57 are the ASCII codes of '7' and '9'. The first sets down and left together, the
        // second down and right, and neither sets the opposite side.
        keys.keyPressed(canvas, 55);
        keys.update();
        assertTrue(keys.isDown() && keys.isLeft());
        assertFalse(keys.isRight());
        keys.keyReleased(canvas, 55);
        assertFalse(keys.update());
        keys.keyPressed(canvas, 57);
        keys.update();
        assertTrue(keys.isDown() && keys.isRight());
        assertFalse(keys.isLeft());
        keys.keyReleased(canvas, 57);
        assertFalse(keys.update());
    }
}
