/*
 * On-screen keyboard for entering text. The list holds MenuList rows of character keys for the
 * current character set, and the rows are rebuilt when Right is pressed on the last row or Left on
 * the first row, which cycles the set. Activating a key, or typing through the KeyState path in
 * handleTextInput, edits text, and refreshText mirrors it into the inputText label. modeLabel
 * shows the current set's name.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputMenu extends MenuList implements Selectable {

    private LabelItem inputText;
    private LabelItem modeLabel;
    private int columns;
    private String spaceLabel;
    private String backspaceLabel;
    private StringBuffer text = new StringBuffer();
    private int modeIndex;
    private int modeCount;
    /**
     * Inclusive first and last characters of each set: 'A'-'Z', 'a'-'z', '0'-'9' and '!'-'/', then
     * two more ranges. Cycling reaches only the first modeCount of them.
     */
    private static final char[] modeStarts = { 65, 97, 48, 33, 12353, 12450 };
    private static final char[] modeEnds = { 90, 122, 57, 47, 12432, 12543 };
    /**
     * Set names come from keys CS0 to CS5, one per range, and are loaded in the static block.
     */
    private static final String[] modeLabels;

    public TextInputMenu(int id, Menu menu, int x, int y, int anchor, int visibleRows, int columns, int textX, int textY, int modeX, int modeY) {
        super(id, menu, x, y, visibleRows, true);
        this.columns = columns;
        this.spaceLabel = StringTable.get("ENSpace");
        this.backspaceLabel = StringTable.get("ENBackSpace");
        this.modeIndex = 0;
        // Limits cycling to the first four sets.
        this.modeCount = 4;
        this.inputText = new LabelItem(0, scene, textX, textY, this.text.toString(), anchor);
        this.inputText.anchorFlags = 0;
        this.inputText.setTextColor(16711680);
        this.modeLabel = new LabelItem(0, scene, modeX, modeY, modeLabels[this.modeIndex], anchor);
        this.modeLabel.setTextColor(16776960);
        this.buildKeyRows();
    }

    /**
     * Appends without the 6-character handling that activate and handleTextInput apply.
     */
    public final void appendText(String value) {
        this.text.append(value);
        this.refreshText();
    }

    public final String getText() {
        return this.text.toString();
    }

    private void buildKeyRows() {
        // Keys are spaced evenly across the 240-pixel width; with 10 columns, gap is 240 / 11 =
        // 21.
        int gap = 240 / (this.columns + 1);
        int rowTop = this.y;
        this.items.removeAllElements();
        this.selectedIndex = 0;
        // At most 15 rows fit here. Uppercase, for example, has 26 letters plus backspace and
        // space, which makes 28 keys and fills 3 rows at 10 columns.
        MenuList[] rows = new MenuList[15];
        char key = modeStarts[this.modeIndex];

        // key runs two past the range end so that a backspace key (id -10) and a space key (id 32)
        // follow the characters. Each key's item id is its character code, which activate appends.
        for (int row = 0; key <= modeEnds[this.modeIndex] + 2; ++row) {
            rows[row] = new MenuList(row + 1, scene, gap, rowTop, this.columns, true);
            rows[row].setFixedGap(gap);

            // Each mode's character range is followed by a backspace key and a space key
            for (int column = 0; column < this.columns && key <= modeEnds[this.modeIndex] + 2; ++column) {
                if (key <= modeEnds[this.modeIndex]) {
                    rows[row].addItem(new LabelItem(key, scene, x, this.y, (new StringBuffer()).append(key).toString(), 17));
                } else if (key == modeEnds[this.modeIndex] + 1) {
                    rows[row].addItem(new LabelItem(-10, scene, x, this.y, this.backspaceLabel, 17));
                } else if (key == modeEnds[this.modeIndex] + 2) {
                    rows[row].addItem(new LabelItem(32, scene, x, this.y, this.spaceLabel, 17));
                }

                ++key;
            }

            this.addItem(rows[row]);
            // Each row is placed the font height minus 4 pixels below the previous one.
            rowTop += this.getFont().getHeight() - 4;
        }

    }

    public final void paint(Graphics graphics) {
        this.inputText.paint(graphics);
        this.modeLabel.paint(graphics);
        super.paint(graphics);
    }

    public final void onRight() {
        // The column within the current row is saved and reapplied after the move, so the cursor
        // keeps its column even when the set changes.
        int column = ((MenuList) this.items.elementAt(this.selectedIndex)).getSelectedIndex();
        if (this.getSelectedIndex() == this.itemCount() - 1) {
            ++this.modeIndex;
            if (this.modeIndex == this.modeCount) {
                this.modeIndex = 0;
            }

            this.modeLabel.setText(modeLabels[this.modeIndex]);
            this.buildKeyRows();
            this.setSelectedIndex(0);
            this.firstVisible = 0;
        } else {
            super.onRight();
        }

        ((MenuList) this.items.elementAt(this.selectedIndex)).setSelectedIndex(column);
    }

    public final void onLeft() {
        int column = ((MenuList) this.items.elementAt(this.selectedIndex)).getSelectedIndex();
        if (this.getSelectedIndex() == 0) {
            --this.modeIndex;
            if (this.modeIndex < 0) {
                this.modeIndex = this.modeCount - 1;
            }

            this.modeLabel.setText(modeLabels[this.modeIndex]);
            this.buildKeyRows();
            // Cycling back selects row visibleCount - 1, not the new set's last row.
            this.setSelectedIndex(this.visibleCount - 1);
            this.firstVisible = 0;
        } else {
            super.onLeft();
        }

        ((MenuList) this.items.elementAt(this.selectedIndex)).setSelectedIndex(column);
    }

    public final void onDown() {
        super.onDown();
    }

    public final void onUp() {
        super.onUp();
    }

    public final boolean activate() {
        int key = ((LabelItem) ((MenuList) this.items.elementAt(this.selectedIndex)).getSelectedItem()).getItemId();
        // Text that is exactly "M.Sped" is cleared before the key is applied, so the first key
        // replaces it.
        if (this.text.toString().compareTo("M.Sped") == 0) {
            this.text.setLength(0);
        }

        // Backspace on empty text does nothing.
        if (key == -10) {
            if (this.text.length() > 0) {
                this.text.deleteCharAt(this.text.length() - 1);
            }
        } else if (this.text.length() >= 6) {
            this.text.setCharAt(this.text.length() - 1, (char) key);
        } else {
            this.text.append((char) key);
        }

        this.refreshText();
        return super.activate();
    }

    public final boolean handleTextInput() {
        if (this.text.toString().compareTo("M.Sped") == 0) {
            this.text.setLength(0);
        }

        // Applies the same editing rules to keys typed directly. A clear press takes priority over
        // a character, and a zero lastChar leaves the text unchanged.
        if (KeyState.clearKeyPressed) {
            if (this.text.length() > 0) {
                this.text.deleteCharAt(this.text.length() - 1);
            }
        } else if (KeyState.lastChar != 0 && this.text.length() >= 6) {
            this.text.setCharAt(this.text.length() - 1, KeyState.lastChar);
        } else if (KeyState.lastChar != 0) {
            this.text.append(KeyState.lastChar);
        }

        this.refreshText();
        return super.handleTextInput();
    }

    private void refreshText() {
        this.inputText.setText(this.text.toString());
    }

    static {
        // The names are read from StringTable when the class is initialised, before the first menu
        // is built.
        modeLabels = new String[]{StringTable.get("CS0"), StringTable.get("CS1"), StringTable.get("CS2"), StringTable.get("CS3"), StringTable.get("CS4"), StringTable.get("CS5")};
    }
}
