package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws numbers with an image of twelve equal glyphs, "0123456789:/" from left to right.
 */
public final class DigitFont {

    private static final String GLYPHS = "0123456789:/";

    private Image image;
    private int glyphWidth;
    private int glyphHeight;

    public DigitFont(String name) {
        image = (Image) AssetLoader.load(name);
        // Integer division: pixels left over when the width is not a multiple of 12 are never
        // drawn.
        glyphWidth = image.getWidth() / GLYPHS.length();
        glyphHeight = image.getHeight();
    }

    /** Draws "value/limit", such as the lap of three. */
    public final void drawRange(int value, int limit, Graphics g, int x, int y) {
        // A value of 2 and a limit of 3 draw "2/3", three glyphs wide from x.
        draw(value + "/" + limit, g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Draws the value ending at x. */
    public final void drawValue(int value, Graphics g, int x, int y) {
        drawValue(value, g, x, y, Graphics.TOP | Graphics.RIGHT);
    }

    public final void drawValue(int value, Graphics g, int x, int y, int anchor) {
        draw(String.valueOf(value), g, x, y, anchor);
    }

    /** Draws the value alone where drawRange starts, over the first part of a range. */
    public final void drawLabel(int value, Graphics g, int x, int y) {
        drawValue(value, g, x, y, Graphics.TOP | Graphics.LEFT);
    }

    private void draw(String text, Graphics g, int x, int y, int anchor) {
        int textWidth = text.length() * glyphWidth;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            // With a centre anchor, an odd glyph count puts the extra half glyph to the right.
            x -= textWidth / 2;
        }
        for (int i = 0; i < text.length(); i++) {
            // A character with no glyph, such as the '-' of a negative value, leaves a gap one
            // glyph wide.
            int glyph = GLYPHS.indexOf(text.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(image, glyph * glyphWidth, 0, glyphWidth, glyphHeight, 0, x + i * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    public final void release() {
        // Drawing after release fails.
        image = null;
    }
}
