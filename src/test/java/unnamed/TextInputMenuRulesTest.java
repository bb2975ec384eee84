/*
 * Checks the name-entry keyboard of screen 13 by driving it as a player would: each test builds a
 * fresh screen, finds a key by its item id through the row and column lists, selects it and fires
 * it. The tests cover typing, the six-character limit, deleting, and turning pages of characters.
 * The game is started once before all tests.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextInputMenuRulesTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Game.start();
    }

    /** The name entry of screen 13, which starts with the player's name (M.Sped until set). */
    private static TextInputMenu input() {
        // Item 4 of screen 13's content is taken to be the keyboard. The name check fails a test
        // early if a new screen does not start from the default name.
        TextInputMenu input = (TextInputMenu) new Screen(0, 0, 13).getContent().getItem(4);
        assertEquals("M.Sped", input.getText());
        return input;
    }

    private static MenuList row(TextInputMenu input, int row) {
        return (MenuList) input.items.elementAt(row);
    }

    private static int key(TextInputMenu input, int row, int column) {
        // A key's item id is its character code, or a negative code for a special key, such as
        // -10, which deletes.
        return ((LabelItem) row(input, row).items.elementAt(column)).getItemId();
    }

    /** Selects the key of the given kind on the current page and presses fire on it. */
    private static void type(TextInputMenu input, int kind) {
        // Rows are searched first, then columns, and the first match wins. Both the row and the
        // column must be selected before activate(), so that it acts on that key. A key that is
        // not on the current page fails the test; for example, '#' is only reachable after turning
        // the page.
        for (int r = 0; r < input.itemCount(); r++) {
            for (int c = 0; c < row(input, r).itemCount(); c++) {
                if (key(input, r, c) == kind) {
                    input.setSelectedIndex(r);
                    row(input, r).setSelectedIndex(c);
                    input.activate();
                    return;
                }
            }
        }
        fail("no key " + kind);
    }

    @Test
    public void typingReplacesTheDefaultNameAndAppendsUpToSixCharacters() {
        TextInputMenu input = input();
        // The first key typed replaces the whole default name rather than appending to it.
        type(input, 'B');
        assertEquals("B", input.getText());
        for (char c = 'C'; c <= 'H'; c++) {
            type(input, c);
        }
        // B to H is seven keys, but once the text holds six characters each new one overwrites the
        // last: BCDEFG becomes BCDEFH.
        assertEquals("BCDEFH", input.getText());
        type(input, ' ');
        assertEquals("BCDEF ", input.getText());
    }

    @Test
    public void theDeleteKeyAndTheClearKeyRemoveTheLastCharacter() {
        TextInputMenu input = input();
        // Deleting right after opening also drops the default name, and a second delete on the
        // empty text leaves it empty.
        type(input, -10);
        assertEquals("", input.getText());
        type(input, -10);
        assertEquals("", input.getText());
        type(input, 'A');
        type(input, 'B');
        type(input, -10);
        assertEquals("A", input.getText());
        type(input, 'C');
        // KeyState.clearKeyPressed is a shared static flag, so it is set back to false at once;
        // otherwise later calls would keep deleting.
        KeyState.clearKeyPressed = true;
        input.handleTextInput();
        assertEquals("A", input.getText());
        KeyState.clearKeyPressed = false;
        // With no key typed the text stays as it is.
        input.handleTextInput();
        assertEquals("A", input.getText());
    }

    @Test
    public void movingPastTheLastOrFirstRowTurnsTheCharacterPage() {
        TextInputMenu input = input();
        assertEquals('A', key(input, 0, 0));
        int last = input.itemCount() - 1;
        input.setSelectedIndex(last);
        // Moving right from the last row turns to the page that starts with 'a' and selects row 0
        // again.
        input.onRight();
        assertEquals('a', key(input, 0, 0));
        assertEquals(0, input.getSelectedIndex());
        // Elsewhere it only moves to the next row.
        input.onRight();
        assertEquals('a', key(input, 0, 0));
        assertEquals(1, input.getSelectedIndex());
        input.setSelectedIndex(0);
        input.onLeft();
        assertEquals('A', key(input, 0, 0));
        input.setSelectedIndex(0);
        input.onLeft();
        // Moving left from row 0 of the 'A' page turns to the page that starts with '!', where '#'
        // can then be typed.
        assertEquals('!', key(input, 0, 0));
        type(input, '#');
        assertEquals("#", input.getText());
    }
}
