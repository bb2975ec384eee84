/*
 * Holds a list of MenuItems, lays them out in a column or a row, paints a scrolling window of them
 * and, when selectable, tracks one selected child. selectedIndex, firstVisible and visibleCount
 * together decide which child has focus and which children are painted. After each move,
 * adjustScroll keeps the selection inside the window. Arrow keys either move the selection or are
 * forwarded to the selected child, which lets lists nest. activate hands the selection to the
 * screen's listener.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class MenuList extends MenuItem implements Renderable, Selectable, Navigable {
    /**
     * Children in display order; index 0 is painted as a header when headerFlag is set.
     */
    protected Vector items = new Vector();

    /**
     * Index of the first item in the scrolling window.
     */
    protected int firstVisible;

    protected int visibleCount;

    protected int selectedIndex;

    /**
     * 0 stacks items vertically and is the default; 1 places them in a row. Only setFixedGap and
     * setGaps switch the mode to 1.
     */
    private int layoutMode;

    /**
     * Horizontal step between items in mode 1. It is set to Integer.MIN_VALUE while a gaps array
     * is in use.
     */
    private int fixedGap;

    /**
     * Per-item horizontal steps indexed by item position: gaps[0] is the first item's offset from
     * x and gaps[i+1] is the step after item i.
     */
    private int[] gaps;

    private boolean headerFlag = false;

    public MenuList(final int kind, final Menu scene, final int x, final int y, final int visibleCount, final boolean selectable) {
        super(kind, scene, x, y);

        this.visibleCount = visibleCount;

        this.selectedIndex = 0;

        this.selectable = selectable;
    }

    public final int itemCount() {
        return this.items.size();
    }

    public final void setHeaderFlag(final boolean flag) {
        this.headerFlag = flag;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final MenuItem getSelectedItem() {
        return (MenuItem) this.items.elementAt(this.selectedIndex);
    }

    /**
     * The old child exits before the index changes and the new one enters after it. An index at or
     * past the end wraps to 0. Unlike selectNext, this does not call adjustScroll, so firstVisible
     * stays as it was.
     */
    public final void setSelectedIndex(final int index) {
        onExit();

        this.selectedIndex = index;

        if (this.selectedIndex >= this.items.size()) this.selectedIndex = 0;

        onEnter();
    }

    public final void setFixedGap(final int gap) {
        this.layoutMode = 1;
        this.fixedGap = gap;
        this.gaps = null;
    }

    public final void setGaps(final int[] gaps) {
        this.layoutMode = 1;
        this.gaps = gaps;
        this.fixedGap = Integer.MIN_VALUE;
    }

    /**
     * A selectable list hands focus to the selected child only; otherwise every child enters
     * together.
     */
    public final void onEnter() {
        // A selectable list needs at least one item here, since elementAt fails on an empty
        // Vector.
        if (this.selectable) ((MenuItem) this.items.elementAt(this.selectedIndex)).onEnter();
        else
            for (int i = 0; i < this.items.size(); i++) ((MenuItem) this.items.elementAt(i)).onEnter();
    }

    public final void onExit() {
        if (this.selectable) ((MenuItem) this.items.elementAt(this.selectedIndex)).onExit();
        else
            for (int i = 0; i < this.items.size(); i++) ((MenuItem) this.items.elementAt(i)).onExit();
    }

    public void paint(final Graphics g) {
        if (!this.enabled) return;

        // Mode 0 starts at the list's own y and stacks down; mode 1 starts one gap
        // right of the list's x and stacks across.
        int offset = this.layoutMode == 0 ? this.y : this.x + (this.gaps == null ? this.fixedGap : this.gaps[0]);
        final int count = this.items.size();
        int slot = 0;

        // the first item stays on screen as a header regardless of scrolling
        if (this.headerFlag) {
            offset = paintItem(g, 0, count, offset);
            slot++;
        }

        // The remaining slots show items firstVisible+slot, so with a header and firstVisible 0
        // the window shows items 1 to visibleCount-1 beneath it.
        for (; slot < this.visibleCount; slot++) offset = paintItem(g, this.firstVisible + slot, count, offset);
    }

    /**
     * Positions one item at the running offset, paints it and returns the offset for the next
     * item. An index outside the list paints nothing and leaves the offset unchanged.
     */
    private int paintItem(final Graphics g, final int slot, final int count, int offset) {
        if (slot >= 0 && slot < count) {
            final MenuItem item = (MenuItem) this.items.elementAt(slot);

            if (this.layoutMode == 0) {
                item.setX(this.x);
                item.setY(offset);
                // Vertical rows overlap by 4: each next item starts at the current item's font
                // height minus 4.
                offset += item.getFont().getHeight() - 0x4;
            } else {
                item.setX(offset);
                item.setY(this.y);

                // For example, an x of 0 with a fixed gap of 60 places three items at 60, 120 and
                // 180.
                if (this.gaps == null) offset += this.fixedGap;
                else {
                    // After item i the offset grows by gaps[i+1], and the last item adds 0, so
                    // gaps must hold at least as many entries as there are items.
                    offset += slot + 1 < this.items.size() ? this.gaps[slot + 1] : 0;
                }
            }

            item.paint(g);
        }

        return offset;
    }

    public final void setTextColor(final int color) {
        for (int i = 0; i < this.items.size(); i++) ((MenuItem) this.items.elementAt(i)).setTextColor(color);
    }

    public final void addItem(final MenuItem item) {
        this.items.addElement(item);
    }

    // always removes the item at position 1, whatever index is passed
    public final void removeItem(final int index) {
        this.items.removeElementAt(0x1);
    }

    /**
     * A selectable list moves its own selection along its layout axis and passes the other axis to
     * the selected child when that child is Navigable.
     */
    public void onDown() {
        // A selectable row (mode 1) moves its selection with up and down. Otherwise the key goes
        // to the selected child if it is Navigable and is dropped if it is not.
        if (this.selectable && this.layoutMode == 1) selectNext();
        else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) ((Navigable) this.items.elementAt(this.selectedIndex)).onDown();
    }

    public void onUp() {
        if (this.selectable && this.layoutMode == 1) selectPrevious();
        else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) ((Navigable) this.items.elementAt(this.selectedIndex)).onUp();
    }

    public void onRight() {
        // A selectable column (mode 0) moves its selection with left and right, the opposite pair
        // of keys from mode 1.
        if (this.selectable && this.layoutMode == 0) selectNext();
        else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) ((Navigable) this.items.elementAt(this.selectedIndex)).onRight();
    }

    public void onLeft() {
        if (this.selectable && this.layoutMode == 0) selectPrevious();
        else if (this.items.elementAt(this.selectedIndex) instanceof Navigable) ((Navigable) this.items.elementAt(this.selectedIndex)).onLeft();
    }

    protected void selectNext() {
        onExit();

        // Moving past the last item wraps to 0; selectPrevious wraps the other way, to the last
        // item.
        if (this.selectedIndex + 1 < this.items.size()) this.selectedIndex++;
        else this.selectedIndex = 0;

        onEnter();
        adjustScroll();
    }

    protected void selectPrevious() {
        onExit();

        if (this.selectedIndex > 0) this.selectedIndex--;
        else this.selectedIndex = this.items.size() - 1;

        onEnter();
        adjustScroll();
    }

    protected final void adjustScroll() {
        // Keeps the selection inside the window. With visibleCount 3 and firstVisible 0, selecting
        // item 3 sets firstVisible to 1, and wrapping back to item 0 sets it to 0.
        if (this.selectedIndex >= this.firstVisible + this.visibleCount) this.firstVisible = this.selectedIndex - this.visibleCount + 1;
        else if (this.selectedIndex < this.firstVisible) this.firstVisible = this.selectedIndex;
    }

    public final int getTag() {
        if (this.selectable) return ((Selectable) this.items.elementAt(this.selectedIndex)).getTag();
        // Returned when the list is not selectable and no child is selected.
        return -0x2;
    }

    public final int getStatus() {
        // Delegates to the selected child whether or not the list is selectable, so that child
        // must implement Selectable.
        return ((Selectable) this.items.elementAt(this.selectedIndex)).getStatus();
    }

    public boolean activate() {
        // Passes the list's own item id, and its selectedIndex as the param argument, to the
        // listener's select.
        return Screen.getListener().select(this.scene.getScreenId(), this.scene.getMenuId(), this.itemId, this.selectedIndex, this);
    }

    public boolean handleTextInput() {
        return false;
    }
}
