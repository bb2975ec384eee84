/*
 * Checks focus and scrolling in the menu classes without going through the game loop: how a Menu
 * skips items that cannot be selected and wraps, how a LabelItem is sized, and how MenuList and
 * ValueRowList move firstVisible to keep the selection on view. One Menu over Screen(0, 0, 24) is
 * built once and serves as the parent of every item the tests create.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuRulesTest {

    private static Menu menu;

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
        // Built after Game.start, so the Screen can use the running game.
        menu = new Menu(new Screen(0, 0, 24), 50);
    }

    /**
     * Makes a label owned by the shared menu without adding it. Only the test that calls addItem
     * adds it.
     */
    private static LabelItem label(int kind) {
        return new LabelItem(kind, menu, 0, 0, "L" + kind, 20);
    }

    @Test
    public void selectionSkipsItemsThatTakeNoFocusAndWrapsBothWays() {
        LabelItem[] items = new LabelItem[5];
        for (int i = 0; i < 5; i++) {
            menu.addItem(items[i] = label(i));
        }
        items[0].selectable = false;
        items[3].selectable = false;
        // selectItem(0) lands on item 1 because item 0 cannot be selected. Next moves to 2, skips
        // 3 to reach 4, and wraps to 1. Previous wraps back to 4 and then to 2.
        assertEquals(1, menu.selectItem(0));
        assertTrue(items[1].focused);
        assertEquals(2, menu.selectNext());
        assertFalse(items[1].focused);
        assertEquals(4, menu.selectNext());
        assertEquals(1, menu.selectNext());
        assertEquals(4, menu.selectPrevious());
        assertEquals(2, menu.selectPrevious());
        assertTrue(items[2].focused && !items[4].focused);
        for (int i = 0; i < 5; i++) {
            items[i].selectable = false;
        }
        // With no item selectable, both directions return -1 and the focused item loses focus.
        assertEquals(-1, menu.selectPrevious());
        assertFalse(items[2].focused);
        assertEquals(-1, menu.selectNext());
    }

    @Test
    public void aLabelTakesTheSizeOfItsImageOverItsText() {
        // A 4 by 3 image sets the frame size, even though the text would need more room.
        LabelItem item = new LabelItem(0, menu, 0, 0, "A long label", 20);
        item.setNormalImage(javax.microedition.lcdui.Image.createImage(4, 3));
        assertEquals(4, item.getFrameWidth());
        assertEquals(3, item.getFrameHeight());
    }

    private static MenuList list(int size, int visible) {
        MenuList list = new MenuList(1, menu, 0, 0, visible, true);
        for (int i = 0; i < size; i++) {
            list.addItem(label(i));
        }
        return list;
    }

    @Test
    public void aListWrapsAndScrollsToKeepTheSelectionVisible() {
        // Six items with three on view. Selecting 3 moves firstVisible to 1 (3 - 3 + 1), and
        // selecting 5 moves it to 3. Wrapping to 0 resets it to 0, and previous from 0 wraps to 5
        // with firstVisible 3.
        MenuList list = list(6, 3);
        list.selectNext();
        list.selectNext();
        assertEquals(2, list.getSelectedIndex());
        assertEquals(0, list.firstVisible);
        list.selectNext();
        assertEquals(3, list.getSelectedIndex());
        assertEquals(1, list.firstVisible);
        list.selectNext();
        list.selectNext();
        assertEquals(3, list.firstVisible);
        list.selectNext();
        assertEquals(0, list.getSelectedIndex());
        assertEquals(0, list.firstVisible);
        list.selectPrevious();
        assertEquals(5, list.getSelectedIndex());
        assertEquals(3, list.firstVisible);
        assertTrue(((LabelItem) list.getSelectedItem()).focused);
    }

    @Test
    public void aRecordsTableMovesAPageAtATime() {
        // A header row and five records, three rows on view (the header and two records).
        ValueRowList table = new ValueRowList(5, menu, 0, 60, 5, 3, 3, null);
        // Six rows: the header plus the five records.
        assertEquals(6, table.itemCount());
        // Traced through the calls: next gives 3 with firstVisible 1, then 4 with 2, and two more
        // wrap to 0 with 0. Previous wraps to 5 with 3 and then jumps to 2 with firstVisible 2.
        table.selectNext();
        assertEquals(3, table.getSelectedIndex());
        assertEquals(1, table.firstVisible);
        table.selectNext();
        assertEquals(4, table.getSelectedIndex());
        assertEquals(2, table.firstVisible);
        table.selectNext();
        table.selectNext();
        assertEquals(0, table.getSelectedIndex());
        assertEquals(0, table.firstVisible);
        table.selectPrevious();
        assertEquals(5, table.getSelectedIndex());
        assertEquals(3, table.firstVisible);
        table.selectPrevious();
        assertEquals(2, table.getSelectedIndex());
        assertEquals(2, table.firstVisible);
    }
}
