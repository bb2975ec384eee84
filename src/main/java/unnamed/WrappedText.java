/*
 * Splits its text into lines no wider than maxWidth, breaking at spaces and at pilcrows, and draws
 * visibleLines of them from a scroll offset that onUp and onDown move. Wrapping reruns whenever
 * the text is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class WrappedText extends LabelItem implements Navigable {

    public WrappedText(int itemId, Menu menu, int x, int y, String text, int anchor, int maxWidth,
                       int visibleLines) {
        super(itemId, menu, x, y, text, anchor);
        // Holds at most 150 lines.
        lines = new String[150];
        this.maxWidth = maxWidth;
        this.visibleLines = visibleLines;
        // The super constructor's setText call ran the override before lines existed, so the first
        // wrap happens here.
        if (this.text != null)
            wrapText();
    }

    public final void setText(String value) {
        super.setText(value);
        // lines is null while the super constructor runs, which skips the wrap then.
        if (text != null && lines != null)
            wrapText();
    }

    /**
     * Builds lines greedily, one word at a time: a word joins the current line after a space if
     * the widths fit, and otherwise starts a new line. Example: when two words fit, 'ab cd ef'
     * gives 'ab cd' then 'ef'. A word wider than maxWidth still gets a line of its own.
     */
    private void wrapText() {
        int lineIdx = 0;
        int textLen = text.length();
        boolean done = false;
        int spacePos = text.indexOf(' ');
        // '\266' (pilcrow) forces a line break
        int pilcrowPos = text.indexOf('\266');
        boolean forcedBreak = false;

        // A pilcrow before the first space, or in a text with no space, ends the first word.
        if (pilcrowPos != -1 && (spacePos == -1 || pilcrowPos < spacePos)) {
            spacePos = pilcrowPos;
            forcedBreak = true;
        }

        if (spacePos == -1) {
            done = true;
            lines[0] = text;
        } else {
            lines[0] = text.substring(0, spacePos);
        }

        if (forcedBreak) {
            lineIdx++;
            lines[1] = "";
        }

        while (!done) {
            boolean lineBreak = false;
            // The next word runs from just after the previous break to the next space, pilcrow or
            // end of text, whichever comes first; reaching the end stops the loop after this word.
            int searchFrom = spacePos + 1;
            int nextPilcrow = text.indexOf('\266', searchFrom);
            spacePos = text.indexOf(' ', searchFrom);

            if (nextPilcrow == -1) {
                nextPilcrow = textLen;
            }
            if (spacePos == -1) {
                spacePos = textLen;
            }

            if (nextPilcrow < spacePos) {
                spacePos = nextPilcrow;
                lineBreak = true;
            }

            if (spacePos == textLen) {
                done = true;
            }

            boolean hasText = lines[lineIdx].length() > 0;
            int lineWidth = font.stringWidth(lines[lineIdx]);
            // An empty line, such as one just opened by a pilcrow, takes the word with no leading
            // space.
            if (hasText) {
                lineWidth += font.stringWidth(" ");
            }

            if (lineWidth + font.substringWidth(text, searchFrom, spacePos - searchFrom) > maxWidth) {
                lineIdx++;
                lines[lineIdx] = "";
            } else if (hasText) {
                lines[lineIdx] = new StringBuffer().append(lines[lineIdx]).append(" ").toString();
            }

            lines[lineIdx] = new StringBuffer().append(lines[lineIdx]).append(text.substring(searchFrom, spacePos)).toString();

            // A pilcrow after this word opens an empty line for the next one.
            if (lineBreak) {
                lineIdx++;
                lines[lineIdx] = "";
            }
        }

        lineCount = lineIdx + 1;
    }

    public void paint(Graphics g) {
        if (visible) {
            g.setFont(font);
            g.setColor(currentColor);
            // Lines are spaced by the font height minus 4, the same height LabelItem uses for a
            // text frame.
            int lineHeight = font.getHeight() - 4;
            int lineY = y;
            for (int i = 0; i < visibleLines; i++, lineY += lineHeight) {
                int k;
                if ((k = scrollOffset + i) >= 0 && k < lineCount) {
                    g.drawString(lines[k], x, lineY, anchorFlags);
                }
            }
        }
    }

    public void onDown() {
        if (scrollOffset < lineCount - visibleLines)
            scrollOffset++;
    }

    public void onUp() {
        if (scrollOffset > 0)
            scrollOffset--;
    }

    public final void onLeft() {
    }

    public final void onRight() {
    }

    public final void release() {
        lines = null;
        super.release();
    }

    protected String lines[];
    protected int lineCount;
    protected int visibleLines;
    private int maxWidth;
    protected int scrollOffset;
}
