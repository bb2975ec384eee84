/*
 * A GameObject that fills its content from a shared resource stream through a static ScreenLoader
 * and routes input through a static EventListener; init must set both before any Screen is built.
 * load brackets each content change with listener.leave and listener.enter, disposes the old Menu,
 * reloads and selects the first selectable item. update turns key state into a soft-key action, a
 * fire, a selection move or text input. Each action goes to listener.dispatch, whose result
 * chooses the next index to load.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class Screen extends GameObject implements Drawable
{

    /**
     * Loads screen-wide data with index -1 first, then the indexed content through load.
     */
    public Screen(int priority, int screenId, int index)
    {
        super(priority);
        this.screenId = screenId;
        loadData(-1);
        load(index);
    }

    public static void init(EventListener eventListener)
    {
        listener = eventListener;
        dataStream = new DataInputStream(Screen.class.getResourceAsStream("/interface.240x320.db"));
        Class obj = null;
        // The loader implementation is looked up by name
        if("Alonso".length() > 0)
        {
            try
            {
                obj = Class.forName("k");
            }
            catch(ClassNotFoundException classnotfoundexception)
            {
                // If the class lookup fails, init returns with loader unset; loadData's catch then
                // swallows the failing call.
                return;
            }
        } else
        {
            obj = ScreenLoader.class;
        }
        try
        {
            loader = (ScreenLoader)obj.newInstance();
        }
        catch(Exception exception) { }
    }

    /**
     * Closes and drops the shared stream and loader; init must run again before any further screen
     * loads.
     */
    public static void release()
    {
        try
        {
            dataStream.close();
        }
        catch(Exception exception) { }
        dataStream = null;
        loader = null;
    }

    public static EventListener getListener()
    {
        return listener;
    }

    public final int getIndex()
    {
        return currentIndex;
    }

    public final Menu getContent()
    {
        return content;
    }

    public final TextLabel getLeftSoftKey(int i)
    {
        return leftSoftKey;
    }

    /**
     * Rewinds the shared stream with reset when marks are supported and reopens the resource if
     * reset fails or marks are unsupported, then lets the loader read this screen's data. Any
     * exception, including one from the loader, is swallowed here.
     */
    private void loadData(int screenIndex)
    {
        try
        {
            if(dataStream.markSupported())
            {
                try
                {
                    dataStream.reset();
                }
                catch(Exception exception1)
                {
                    dataStream.close();
                    dataStream = new DataInputStream(Screen.class.getResourceAsStream("/interface.240x320.db"));
                }
            } else
            {
                dataStream.close();
                dataStream = new DataInputStream(Screen.class.getResourceAsStream("/interface.240x320.db"));
            }
            loader.load(dataStream, this, screenId, screenIndex);
        }
        catch(Exception exception) { }
    }

    /**
     * Returns the display fields to their defaults, with the default font, colour 0, no content
     * and both indices at -1.
     */
    public final void reset()
    {
        background = null;
        backgroundDirty = true;
        menu = null;
        content = null;
        font = Font.getDefaultFont();
        textColor = 0;
        selectedIndex = -1;
        currentIndex = -1;
        focusIndex = 0;
    }

    /**
     * The listener is told the current index is being left, and both soft-key labels are blanked,
     * even when the new index is rejected. A resolved value of 0x80000000 (Integer.MIN_VALUE)
     * keeps the old content. Otherwise loadData must install a new Menu through setContent,
     * because selectItem(0) runs on it right away.
     */
    protected void load(int index)
    {
        listener.leave(screenId, currentIndex, content);
        setSoftKeyLabel(-1, "", 0x80000000);
        setSoftKeyLabel(-2, "", 0x80000000);
        int resolved;
        if((resolved = listener.resolve(screenId, index)) != 0x80000000)
        {
            if(content != null)
            {
                content.dispose();
                content = null;
            }
            loadData(resolved);
            currentIndex = resolved;
            // Picks the first selectable item at or after index 0.
            selectedIndex = content.selectItem(0);
            content.reset();
            listener.enter(screenId, currentIndex, content);
        }
    }

    public final int getScreenId()
    {
        return screenId;
    }

    public final void setVisible(boolean flag)
    {
        visible = flag;
    }

    public final void setUnused(boolean flag) { }

    public final Font getFont()
    {
        return font;
    }

    public final void setFont(int family, int setting, int size) 
    {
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

    public final void setBackground(Image image, int x, int y)
    {
        if(background != image || backgroundX != x || backgroundY != y)
        {
            backgroundX = x;
            backgroundY = y;
            this.background = image;
            backgroundDirty = true;
        }
    }

    public final void setContent(Menu menu1)
    {
        content = menu1;
    }

    /**
     * softkey -1 builds the left label and any other value the right; a color of 0x80000000 keeps
     * the label's default colour.
     */
    public final void setSoftKey(int softkey, int x, int y, int anchor, int color) {
        TextLabel label = new TextLabel(this, x, y, "softkey", anchor);
        if(color != 0x80000000)
        {
            label.setTextColor(color);
        }
        if(softkey == -1)
        {
            leftSoftKey = label;
            return;
        } else
        {
            rightSoftKey = label;
            return;
        }
    }

    /**
     * Stores the softkey value as the item id and the action as the tag that update reads back;
     * does nothing if that label was never created.
     */
    public final void setSoftKeyLabel(int softkey, String text, int action) {
        TextLabel label;
        if(softkey == -1)
        {
            label = leftSoftKey;
        } else
        {
            label = rightSoftKey;
        }
        if(label != null)
        {
            label.setItemId(softkey);
            label.setText(text);
            label.setTag(action);
        }
    }

    /**
     * Background, content and soft keys are painted in that order, so the soft keys end up on top.
     */
    public void paint(Graphics graphics) {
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
        if(content != null)
        {
            content.paint(graphics);
        }
        if(leftSoftKey != null)
        {
            leftSoftKey.paint(graphics);
        }
        if(rightSoftKey != null)
        {
            rightSoftKey.paint(graphics);
        }
    }

    /**
     * Handles at most one input per call, in priority order: left soft key, right soft key, fire,
     * down/right, up/left, clear key. A left soft key with no action (0x80000000) falls back to
     * fire; a right soft key with no action does nothing. After that come pending actions and the
     * content and soft-key updates, and the return value is the content's next-update time.
     */
    public final int update(int elapsed) {
        int nextUpdate = Integer.MAX_VALUE;
        if(leftSoftKey != null && (keys.isSoftLeft() || leftSoftKeyForced))
        {
            int action = leftSoftKey.getTag();
            if(action != 0x80000000)
            {
                handleAction(action);
            } else
            {
                handleFire();
            }
            leftSoftKeyForced = false;
        } else
        if(rightSoftKey != null && (keys.isSoftRight() || rightSoftKeyForced))
        {
            int rightAction;
            if((rightAction = rightSoftKey.getTag()) != 0x80000000)
            {
                handleAction(rightAction);
            }
            rightSoftKeyForced = false;
        } else if(keys.isFire())
        {
            handleFire();
        } else if(keys.isDownOrRight())
        {
            selectedIndex = content.selectNext();
        } else if(keys.isUpOrLeft())
        {
            selectedIndex = content.selectPrevious();
        } else if(KeyState.clearKeyPressed)
        {
            ((Selectable)content.getItem(selectedIndex)).handleTextInput();
            KeyState.lastChar = 0;
            KeyState.clearKeyPressed = false;
        }
        if(pendingAction != 0x80000000)
        {
            handleAction(pendingAction);
            pendingAction = 0x80000000;
        }
        if(content != null)
        {
            nextUpdate = content.update(elapsed, keys);
        }
        if(leftSoftKey != null)
        {
            leftSoftKey.update(elapsed);
        }
        if(rightSoftKey != null)
        {
            rightSoftKey.update(elapsed);
        }
        keys.reset();
        return nextUpdate;
    }

    /**
     * If the selected item's status after activate is 1, only its tag is dispatched. Otherwise the
     * menu's tag is dispatched, and the menu's activate reports to the listener only when the
     * item's activate returned false or nothing is selected.
     */
    private void handleFire()
    {
        boolean fireHandled = false;
        boolean selected = false;
        if(selectedIndex != -1)
        {
            Selectable itemSelection;
            selected = (itemSelection = (Selectable)content.getItem(selectedIndex)).activate();
            if(itemSelection.getStatus() == 1)
            {
                handleAction(itemSelection.getTag());
                fireHandled = true;
            }
        }
        int softKeyAction;
        if(!fireHandled)
        {
            softKeyAction = content.getTag();
            if(!selected)
            {
                content.activate();
            }
            if(softKeyAction != 0x80000000)
            {
                handleAction(softKeyAction);
            }
        }
    }

    /**
     * Example: a dispatch result of 2 calls load(2), which first asks the listener to resolve that
     * index. The screen id is read through content, so content must be set.
     */
    private void handleAction(int action)
    {
        int result;
        // -1 ends the game loop, so the MIDlet quits; -3 goes back to index 0, and any other
        // result loads that index.
        if((result = listener.dispatch(content.getScreen().screenId, currentIndex, action)) == -1)
        {
            GameMIDlet.instance.running = false;
            return;
        } else if(result == -3)
        {
            load(0);
            return;
        } else
        {
            load(result);
            return;
        }
    }

    /**
     * Disposes the content and releases both soft-key labels before the GameObject cleanup.
     */
    public void dispose() {
        background = null;
        if(content != null) {
            content.dispose();
            content = null;
        }
        font = null;
        if(leftSoftKey != null) {
            leftSoftKey.release();
            leftSoftKey = null;
        }
        if(rightSoftKey != null) {
            rightSoftKey.release();
            rightSoftKey = null;
        }
        super.dispose();
    }

    /**
     * Shared by all screens; set by init and used by every load, dispatch and activate.
     */
    private static EventListener listener;
    private int screenId;
    public Menu content;
    private int currentIndex;
    private int selectedIndex;
    private int focusIndex;
    private Menu menu;
    private boolean visible = true;
    private int textColor;
    private Font font;
    private Image background;
    private int backgroundX;
    private int backgroundY;
    protected boolean backgroundDirty;
    private TextLabel leftSoftKey;
    private TextLabel rightSoftKey;
    private int pendingAction = 0x80000000;
    /**
     * Shared by all screens; loadData rewinds or reopens it before each read.
     */
    private static DataInputStream dataStream;
    private static boolean leftPressedFlag = false;
    private static boolean rightPressedFlag = false;
    private static boolean leftSoftKeyForced = false;
    private static boolean rightSoftKeyForced = false;
    private static ScreenLoader loader;
}
