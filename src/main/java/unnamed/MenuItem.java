/*
 * Holds the shared state of a menu entry, such as position, visibility, enabled and selectable
 * flags, font, colour and anchor offsets, while paint is left to subclasses. Font and text colour
 * are taken from the owning Menu at construction when one is given. Subclasses set frameWidth,
 * frameHeight and anchorFlags and then call layoutAnchor to turn them into drawing offsets, and
 * they wrap clipped drawing in saveClip and restoreClip. x is the live position and baseX a rest
 * position that SlideEffect adds its slide offset to.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base for menu items.
 */
public abstract class MenuItem implements Widget {

    protected int itemId;
    protected Menu scene;
    protected int x;
    protected int y;
    protected boolean visible = true;
    protected boolean enabled = true;
    protected int originX;
    protected int originY;
    /**
     * Rest x that SlideEffect adds its offset to; resetPositions moves it along with x.
     */
    private int baseX;
    protected int offsetX;
    protected int offsetY;
    protected int frameWidth;
    protected int frameHeight;
    protected boolean selectable;
    protected int textColor;
    protected Font font;
    protected int anchorFlags;
    private int clipX;
    private int clipY;
    private int clipW;
    private int clipH;

    public void onBind(KeyState keyState) {}

    public abstract void paint(Graphics g);

    public int update(int elapsed) {
        // The same value SlideEffect returns once its slide is over.
        return Integer.MAX_VALUE;
    }

    public MenuItem(int itemId, Menu scene, int x, int y) {
        this.itemId = itemId;
        this.scene = scene;
        this.originX = x;
        this.baseX = x;
        this.x = x;
        this.originY = y;
        this.y = y;

        // Without a scene, font stays null and textColor stays 0 until they are set.
        if (this.scene != null) {
            font = this.scene.getFont();
            textColor = this.scene.getTextColor();
        }
        selectable = false;
    }
    
    public void detachScene() {
        scene = null;
    }

    public void release() {
        // After release, resetFontStyle would throw, since it reads the null font.
        scene = null;
        font = null;
    }

    public final Menu getScene() {
        return scene;
    }
    
    public final void setEnabled(boolean flag) {
        enabled = flag;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean flag) {
        visible = flag;
    }

    public final int getItemId() {
        return itemId;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    public void setX(int val) {
        x = val;
    }

    public void setY(int val) {
        y = val;
    }

    public final int getBaseX() {
        return baseX;
    }

    public final void setBaseX(int val) {
        baseX = val;
    }

    public final int getFrameWidth() {
        return frameWidth;
    }

    public final int getFrameHeight() {
        return frameHeight;
    }

    public final boolean isSelectable() {
        return selectable;
    }

    public void onEnter() {}

    public void onExit() {}

    public Font getFont() {
        return font;
    }
    
    public void setTextColor(int val) {
        textColor = val;
    }
    
    public final void setFontStyle(int face, int style, int size) {
        // updateFrame runs after each font change, so subclasses can recompute frameWidth and
        // frameHeight before layoutAnchor uses them.
        font = Font.getFont(face, style, size);
        updateFrame();
    }
    
    public final void resetFontStyle(int face) {
        // Keeps face and style and resets size to 0, the MIDP medium size; the face argument is
        // not used.
        font = Font.getFont(font.getFace(), font.getStyle(), 0);
        updateFrame();
    }

    public final void drawImage(Image image, int param1, int param2) {
    }
    
    protected void updateFrame() {}
    
    protected final void layoutAnchor() {
        // Vertical placement uses frameHeight with flags 16, 32 and 2 for top, bottom and centre;
        // when none are set, offsetY keeps its old value.
        if ((anchorFlags & 16) != 0) {
            offsetY = 0;
        } else if ((anchorFlags & 32) != 0) {
            offsetY = -frameHeight;
        } else if ((anchorFlags & 2) != 0) {
            offsetY = -(frameHeight >> 1);
        }

        // Horizontal placement works the same way with flags 4, 8 and 1 for left, right and
        // centre: frameWidth 50 with flag 1 gives offsetX -25.
        if ((anchorFlags & 4) != 0) {
            offsetX = 0;
        } else if ((anchorFlags & 8) != 0) {
            offsetX = -frameWidth;
        } else if ((anchorFlags & 1) != 0) {
            offsetX = -(frameWidth >> 1);
        }
    }
    
    /**
     * Must be called before a drawing step changes the clip, so that restoreClip can put back
     * these values.
     */
    protected final void saveClip(Graphics graphics) {
        clipX = graphics.getClipX();
        clipY = graphics.getClipY();
        clipW = graphics.getClipWidth();
        clipH = graphics.getClipHeight();
    }
    
    protected final void restoreClip(Graphics graphics) {
        graphics.setClip(clipX, clipY, clipW, clipH);
    }
}
