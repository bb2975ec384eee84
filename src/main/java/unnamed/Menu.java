/*
 * Keeps MenuItems in a Vector, tracks a single selected index and forwards update and paint to
 * every item. selectItem, selectNext and selectPrevious search cyclically for a selectable item,
 * calling onExit on the old item and onEnter on the new one; Screen stores the index they return.
 * activate reports the selection to the Screen's static listener. The background is drawn only
 * after it is set or changed.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An ordered list of items with at most one selected. Selection skips items whose isSelectable is
 * false.
 */
public final class Menu implements Selectable, Drawable {
    private Screen screen;

    private int menuId;
    /**
     * -1 means nothing is selected, either before the first selectItem or when no item is
     * selectable.
     */
    private int selectedIndex;

    private Image background;
    private int backgroundX;
    private int backgroundY;
    private boolean backgroundDirty;

    public Vector items;

    /**
     * Returned by getTag; Screen.handleFire dispatches it when the selected item does not handle
     * fire itself.
     */
    private int softKeyAction;

    private int focusColor;

    /**
     * When false, selectItem leaves the selection unchanged.
     */
    public boolean focusable;

    private boolean visible;

    private Font font;
    private int textColor;
    private int width;

    /**
     * Optional; reset scrolls it back to 0, and update folds its next-update time into the
     * minimum.
     */
    private Scroller scroller;

    public Menu(Screen screen, int menuId)
    {
        items = new Vector();
        backgroundDirty = true;
        focusable = true;
        visible = true;
        this.screen = screen;
        font = this.screen.getFont();
        textColor = this.screen.getTextColor();
        selectedIndex = -1;
        scroller = null;
        this.menuId = menuId;
    }

    /**
     * An index past the end gives null; a negative index reaches Vector.elementAt, which throws
     * ArrayIndexOutOfBoundsException.
     */
    public final MenuItem getItem(int index)
    {
        if(index < items.size())
        {
            return (MenuItem)items.elementAt(index);
        } else
        {
            return null;
        }
    }

    public final void addItem(MenuItem item) {
        items.addElement(item);
    }

    public final int getMenuId()
    {
        return menuId;
    }

    public final int getScreenId()
    {
        return screen.getScreenId();
    }

    public final Screen getScreen()
    {
        return screen;
    }

    public final void setVisible(boolean flag) {
        visible = flag;
    }

    public final void setUnused(boolean flag) { }

    public final Font getFont()
    {
        return font;
    }

    public final void setFont(int family, int setting, int size) {
        font = Font.getFont(family, setting, size);
    }

    public final int getTextColor()
    {
        return textColor;
    }

    public final void setTextColor(int color)
    {
        textColor = color;
    }

    public final int getFocusColor()
    {
        return focusColor;
    }

    public final void setFocusColor(int color)
    {
        focusColor = color;
    }

    public final int getWidth()
    {
        return width;
    }

    public final void setWidth(int w)
    {
        width = w;
    }

    public final Scroller getScroller()
    {
        return scroller;
    }

    public final void setScroller(Scroller scroller1)
    {
        scroller = scroller1;
    }

    public final void reset()
    {
        if(scroller != null)
        {
            scroller.scrollTo(0);
        }
    }

    public final void setBackground(Image image, int x, int y)
    {
        if(background != image || backgroundX != x || backgroundY != y)
        {
            backgroundX = x;
            backgroundY = y;
            background = image;
            backgroundDirty = true;
        }
    }

    public final void setSoftKeyAction(int action)
    {
        softKeyAction = action;
    }

    public final int getTag()
    {
        return softKeyAction;
    }

    /**
     * Returns the chosen index, or -1 when no item is selectable. An unfocusable menu or an
     * already selected index returns at once, with no onExit or onEnter call. Example: with 3
     * items and item 2 unselectable, selectNext from 1 tries 2, wraps and picks 0. The search
     * reads element 0, so the menu must hold at least one item.
     */
    public final int selectItem(int index) {
        if(!focusable)
        {
            return selectedIndex;
        }
        if(index == selectedIndex)
        {
            return selectedIndex;
        }
        // The old item gets onExit even when the search then finds nothing.
        if(selectedIndex >= 0)
        {
            ((MenuItem)items.elementAt(selectedIndex)).onExit();
        }
        // Search forward, wrapping around, for the next selectable item
        int i = index;
        boolean found = false;
        int k = items.size();
        // An index past the end wraps to 0, so selectNext from the last item goes back to the
        // first; so does -1.
        if(i >= k || i < 0)
        {
            i = 0;
        }
        int start = i;
        int foundIndex = -1;
        do
        {
            if(((MenuItem)items.elementAt(i)).isSelectable())
            {
                found = true;
                foundIndex = i;
            }
            if(++i >= k)
            {
                i = 0;
            }
        } while(!found && i != start);

        selectedIndex = foundIndex;
        if(selectedIndex != -1)
        {
            ((MenuItem)items.elementAt(selectedIndex)).onEnter();
        }
        return foundIndex;
    }

    public final int selectNext()
    {
        // From the last item the index goes past the end, and selectItem wraps it to 0.
        return selectItem(selectedIndex + 1);
    }

    /**
     * Searches backward itself, then passes the index it found to selectItem, which checks it
     * again forward and makes the onExit and onEnter calls. Example: with 3 selectable items and 0
     * selected, i starts at -1, wraps to 2 and returns 2. If nothing is selectable, -1 is passed
     * on and selectItem also finds nothing.
     */
    public final int selectPrevious()
    {
        // Search backward, wrapping around, for the previous selectable item
        int i = selectedIndex - 1;
        boolean found = false;
        int j = items.size();
        if(i < 0 || i >= j)
        {
            i = j - 1;
        }
        int start = i;
        int foundIndex = -1;
        do
        {
            if(((MenuItem)items.elementAt(i)).isSelectable())
            {
                found = true;
                foundIndex = i;
            }
            if(--i < 0)
            {
                i = j - 1;
            }
        } while(!found && i != start);

        return selectItem(foundIndex);
    }

    public final boolean activate()
    {
        // Passes the screen id, menu id and selected index to the listener; the last two arguments
        // are fixed at -1 and null.
        return Screen.getListener().select(screen.getScreenId(), menuId, selectedIndex, -1, null);
    }

    public final boolean handleTextInput()
    {
        return false;
    }

    public final int getStatus() {
        return 1;
    }

    /**
     * Returns the smallest next-update value from the scroller and the items, or Integer.MAX_VALUE
     * if neither gives one. Items are visited from last to first, and each first gets onBind(keys)
     * when keys is not null.
     */
    public final int update(int elapsed, KeyState keys) {
        int nextUpdate = Integer.MAX_VALUE;
        if(scroller != null)
        {
            nextUpdate = scroller.update(elapsed);
        }
        for(int i = items.size() - 1; i >= 0; i--)
        {
            MenuItem item = getItem(i);
            if(keys != null)
            {
                item.onBind(keys);
            }
            int itemNext;
            if((itemNext = item.update(elapsed)) < nextUpdate)
            {
                nextUpdate = itemNext;
            }
        }

        return nextUpdate;
    }

    /**
     * The background is drawn only when dirty, but items are painted on every call in list order,
     * so later items draw over earlier ones.
     */
    public final void paint(Graphics graphics) {
        if(!visible)
        {
            return;
        }
        if(backgroundDirty)
        {
            if(background != null)
            {
                graphics.drawImage(background, backgroundX, backgroundY, 20);
            }
            backgroundDirty = false;
        }
        int itemCount = items.size();
        for(int j = 0; j < itemCount; j++)
        {
            getItem(j).paint(graphics);
        }
    }

    /**
     * Detaches each item's scene before emptying the list; items is null afterwards, so the menu
     * must not be updated or painted again.
     */
    public final void dispose()
    {
        for(Enumeration itemEnum = items.elements(); itemEnum.hasMoreElements(); ((MenuItem)itemEnum.nextElement()).detachScene());
        items.removeAllElements();
        items = null;
        background = null;
        scroller = null;
        screen = null;
        font = null;
    }
}
