/*
 * Draws a menu entry as an optional image plus text, switching the image and text colour when
 * focus enters or leaves. Its frame size follows the larger of its two images, or the size of the
 * text when it has neither, and is recomputed whenever an image or the text changes. Activation
 * reports the owning scene's screen and menu IDs, with this item's ID, to the shared screen
 * listener.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class LabelItem extends MenuItem implements Selectable {

    /**
     * Colours come from the scene only when one exists; otherwise they keep their default of 0.
     * setText runs last, and a subclass that overrides it or updateFrame runs before its own
     * fields are initialised.
     */
    public LabelItem(int itemId, Menu owner, int x, int y, String text, int anchor) {
        super(itemId, owner, x, y);
        anchorFlags = anchor;
        selectable = true;
        if (scene != null) {
            currentColor = normalColor = scene.getTextColor();
            focusColor = scene.getFocusColor();
        }
        focused = false;
        setText(text);
        // -2 marks that no tag has been assigned, which getStatus reports as 0.
        tag = -2;
    }

    public void release() {
        normalImage = null;
        focusImage = null;
        text = null;
        super.release();
    }

    /**
     * Example: a 40x20 focus image and a 50x16 normal image give a 50x20 frame. Text sets the
     * frame only when there is no image, using the font height minus 4.
     */
    protected void updateFrame() {
        if (focusImage != null) {
            frameWidth = focusImage.getWidth();
            frameHeight = focusImage.getHeight();
        } else {
            frameWidth = 0;
            frameHeight = 0;
        }
        if (normalImage != null) {
            if (normalImage.getWidth() > frameWidth)
                frameWidth = normalImage.getWidth();
            if (normalImage.getHeight() > frameHeight)
                frameHeight = normalImage.getHeight();
        }
        if (normalImage == null && focusImage == null && font != null && text != null) {
            frameWidth = font.stringWidth(text);
            frameHeight = font.getHeight() - 4;
        }
        layoutAnchor();
    }

    public void onEnter() {
        focused = true;
        currentColor = focusColor;
    }

    public void onExit() {
        focused = false;
        currentColor = normalColor;
    }

    /**
     * Sets the normal and current text colour.
     */
    public final void setTextColor(int color) {
        normalColor = color;
        currentColor = color;
    }

    public final int getStatus() {
        if (tag == -2)
            return 0;
        else
            return 1;
    }

    public final void setTag(int value) {
        tag = value;
    }

    public final int getTag() {
        return tag;
    }

    /**
     * Passes -1 as the fourth argument; the listener's return value becomes the result.
     */
    public boolean activate() {
        return Screen.getListener().select(scene.getScreenId(), scene.getMenuId(), itemId, -1, this);
    }

    public final boolean handleTextInput() {
        return false;
    }

    public void paint(Graphics g) {
        if (visible) {
            // A focused item shows only the focus image and an unfocused one only the normal
            // image; the text is drawn on top in either case.
            if (focused) {
                if (focusImage != null)
                    g.drawImage(focusImage, x, y, anchorFlags);
            } else if (normalImage != null)
                g.drawImage(normalImage, x, y, anchorFlags);
            if (text != null) {
                g.setFont(font);
                g.setColor(currentColor);
                g.drawString(text, x, y, anchorFlags);
            }
        }
    }

    public final void setFocusImage(Image image) {
        focusImage = image;
        updateFrame();
    }

    public final void setNormalImage(Image image) {
        normalImage = image;
        updateFrame();
    }

    public final Font getFont() {
        return font;
    }

    public void setText(String text) {
        this.text = text;
        updateFrame();
    }

    protected String text;
    private Image normalImage;
    private Image focusImage;
    protected int normalColor;
    private int focusColor;
    protected int currentColor;
    protected boolean focused;
    private int tag;
}
