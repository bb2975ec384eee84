/*
 * Turns canvas key events into a bit mask and, on each update, into direction and soft-key flags.
 * keyPressed sets and keyReleased clears one bit per key: 1 up, 2 down, 4 left, 8 right, 0x10
 * fire, 0x20 to 0x100 game A to D, and 0x200, 0x400, 0x800 for the raw codes -6, -7 and -8. update
 * copies the mask into keyState and derives the flags, so queries reflect the mask as of the last
 * update. clearTransient drops the soft-key and clear bits so that one press is acted on once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class KeyState {

    public KeyState() {
        reset();
    }

    /**
     * Clears every flag and both masks; lastChar and clearKeyPressed are static, so this also
     * clears them for every other instance.
     */
    public final void reset() {
        extraFlagC = false;
        extraFlagB = false;
        extraFlagA = false;
        fire = false;
        right = false;
        left = false;
        down = false;
        up = false;
        anyKey = false;
        softRight = false;
        softLeft = false;
        keyMask = 0;
        keyState = 0;
        lastChar = 0;
        clearKeyPressed = false;
    }

    /**
     * Bits 0x200, 0x400 and 0x800 are cleared in both the mask and the snapshot, so a soft key
     * still held down reads as released until it is pressed again.
     */
    public final void clearTransient() {
        softRight = false;
        softLeft = false;
        keyState &= 0xfffffdff;
        keyState &= 0xfffffbff;
        keyState &= 0xfffff7ff;
        keyMask &= 0xfffffdff;
        keyMask &= 0xfffffbff;
        keyMask &= 0xfffff7ff;
        lastChar = '\0';
        clearKeyPressed = false;
    }

    public void keyPressed(Canvas canvas, int keyCode) {
        int gameAction;
        // getGameAction may throw for codes with no mapping; such keys are treated as action 0 and
        // set no bit.
        try {
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception exception) {
            gameAction = 0;
        }

        // The raw codes -6, -7 and -8 are checked before the game action and return early, so they
        // never also set a direction bit.
        if (keyCode == -6) {
            keyMask |= 0x200;
            return;
        }
        if (keyCode == -7) {
            keyMask |= 0x400;
            return;
        }
        if (keyCode == -8) {
            keyMask |= 0x800;
            // The static clearKeyPressed flag is raised only on press; release clears the mask bit
            // but leaves the flag set until clearTransient or reset.
            clearKeyPressed = true;
            return;
        }

        switch (gameAction) {
            case Canvas.UP:
                keyMask |= 1;
                return;
            case Canvas.DOWN:
                keyMask |= 2;
                return;
            case Canvas.LEFT:
                keyMask |= 4;
                return;
            case Canvas.RIGHT:
                keyMask |= 8;
                return;
            case Canvas.FIRE:
                keyMask |= 0x10;
                return;
            case Canvas.GAME_A:
                keyMask |= 0x20;
                return;
            case Canvas.GAME_B:
                keyMask |= 0x40;
                return;
            case Canvas.GAME_C:
                keyMask |= 0x80;
                return;
            case Canvas.GAME_D:
                keyMask |= 0x100;
            default:
                return;
        }
    }

    /**
     * Raw codes are matched before asking for the game action, as in keyPressed, so the same code
     * clears the bit its press set.
     */
    public void keyReleased(Canvas canvas, int keyCode) {
        if (keyCode == -6) {
            keyMask &= 0xfffffdff;
            return;
        }
        if (keyCode == -7) {
            keyMask &= 0xfffffbff;
            return;
        }
        if (keyCode == -8) {
            keyMask &= 0xfffff7ff;
            return;
        }

        int gameAction;
        try {
            // As in keyPressed, a key code with no game action may throw on some devices.
            gameAction = canvas.getGameAction(keyCode);
        } catch (Exception exception) {
            gameAction = 0;
        }

        switch (gameAction) {
            case Canvas.UP:
                keyMask &= 0xfffffffe;
                return;
            case Canvas.DOWN:
                keyMask &= 0xfffffffd;
                return;
            case Canvas.LEFT:
                keyMask &= 0xfffffffb;
                return;
            case Canvas.RIGHT:
                keyMask &= 0xfffffff7;
                return;
            case Canvas.FIRE:
                keyMask &= 0xffffffef;
                return;
            case Canvas.GAME_A:
                keyMask &= 0xffffffdf;
                return;
            case Canvas.GAME_B:
                keyMask &= 0xffffffbf;
                return;
            case Canvas.GAME_C:
                keyMask &= 0xffffff7f;
                return;
            case Canvas.GAME_D:
                keyMask &= 0xfffffeff;
            default:
                return;
        }
    }

    /**
     * Snapshots keyMask into keyState; game A to D and the clear bit set no named flag but still
     * make anyKey true.
     */
    public boolean update() {
        keyState = keyMask;
        up = (keyState & 1) != 0;
        down = (keyState & 2) != 0;
        right = (keyState & 8) != 0;
        left = (keyState & 4) != 0;
        fire = (keyState & 0x10) != 0;
        softLeft = (keyState & 0x200) != 0;
        softRight = (keyState & 0x400) != 0;
        anyKey = keyState != 0;
        return anyKey;
    }

    public final boolean isDownOrRight() {
        return down || right;
    }

    public final boolean isUpOrLeft() {
        return up || left;
    }

    public final boolean isUp() {
        return up;
    }

    public final boolean isDown() {
        return down;
    }

    public final boolean isRight() {
        return right;
    }

    public final boolean isLeft() {
        return left;
    }

    public final boolean isFire() {
        return fire;
    }

    public final boolean isSoftLeft() {
        return softLeft;
    }

    public final boolean isSoftRight() {
        return softRight;
    }

    /**
     * Static, so shared by every KeyState instance.
     */
    public static char lastChar;
    public static boolean clearKeyPressed;
    protected int keyMask;
    protected int keyState;
    protected boolean anyKey;
    private boolean up;
    protected boolean down;
    protected boolean left;
    protected boolean right;
    private boolean fire;
    private boolean softLeft;
    private boolean softRight;
    private boolean extraFlagA;
    private boolean extraFlagB;
    private boolean extraFlagC;
}
