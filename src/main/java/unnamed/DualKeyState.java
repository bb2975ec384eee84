/*
 * Adds diagonals to the base key handling: key 7 also holds down and left, and key 9 holds down
 * and right. These bits are set before the base class maps the same key code.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class DualKeyState
        extends KeyState {

    public final boolean update() {
        super.update();
        return anyKey;
    }

    public final void keyPressed(Canvas canvas, int keyCode) {
        if (keyCode == Canvas.KEY_NUM7) {
            // 6 is the down (2) plus left (4) bits; 10 below is down (2) plus right (8).
            keyMask |= 6;
        } else if (keyCode == Canvas.KEY_NUM9) {
            keyMask |= 10;
        }

        super.keyPressed(canvas, keyCode);
    }

    public final void keyReleased(Canvas canvas, int keyCode) {
        if (keyCode == Canvas.KEY_NUM7) {
            keyMask &= 0xfffffff9;
        } else if (keyCode == Canvas.KEY_NUM9) {
            keyMask &= 0xfffffff5;
        }
        super.keyReleased(canvas, keyCode);
    }
}
