/*
 * A non-selectable label drawn as text only. It takes its font and colour from an overlay screen
 * and reports activation with that overlay's screen ID and index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextLabel extends LabelItem {

    public TextLabel(Screen overlay, int x, int y, String text, int anchor) {
        // Built with item ID -99 and no menu; setItemId can assign another ID.
        super(-99, null, x, y, text, anchor);
        this.overlay = overlay;
        if (this.overlay != null) {
            font = this.overlay.getFont();
            normalColor = this.overlay.getTextColor();
            currentColor = normalColor;
        }
        selectable = false;
    }

    public final void setItemId(int val) {
        itemId = val;
    }

    public final void paint(Graphics g) {
        if (visible) {
            g.setFont(font);
            g.setColor(currentColor);
            g.drawString(text, x, y, anchorFlags);
        }
    }

    public final boolean activate() {
        return Screen.getListener().select(overlay.getScreenId(), overlay.getIndex(), itemId, -1, this);
    }

    protected final void updateFrame() {
        // Without a font or text, the previous frame size is kept.
        if (font != null && text != null) {
            frameWidth = font.stringWidth(text);
            frameHeight = font.getHeight() - 4;
        }
        layoutAnchor();
    }

    private Screen overlay;
}
