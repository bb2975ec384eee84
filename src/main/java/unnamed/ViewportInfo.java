package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layout entry that draws nothing: a position, a height and a length read by the race HUD and
 * the car view.
 */
public final class ViewportInfo extends MenuItem {

    private int viewHeight;
    private int length;

    public ViewportInfo(int kind, Menu menu, int x, int y, int viewHeight, int length) {
        super(kind, menu, x, y);
        this.viewHeight = viewHeight;
        this.length = length;
    }

    /**
     * The height passed in, not a drawn size.
     */
    public final int getHeight() {
        return viewHeight;
    }

    public final int getLength() {
        return length;
    }

    /**
     * Draws nothing; the entry only carries its values.
     */
    public final void paint(Graphics g) {
    }
}
