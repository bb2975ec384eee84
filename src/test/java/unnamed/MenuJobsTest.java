/*
 * Drives the real main menu through Game's helpers: press sends a key code or game action, and
 * waitForIndex blocks until the given screen index is shown. Before each test, toMainMenu brings
 * the game back to the main menu with its first entry focused, and each test ends with back, so
 * the tests can run in any order. The tests check what each entry opens and the effect of keys
 * inside it. Some tests also change GameConfig directly, such as a saved record or a reset volume
 * value, to show that menu actions persist.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The menu jobs, each from the main menu and back: navigation, help, options, records, name entry. */
public class MenuJobsTest {

    @BeforeClass
    public static void start() throws Exception {
        Game.startAtMenu();
    }

    /**
     * Reads an item of whatever menu is on screen now, cast to a label.
     */
    private static LabelItem item(int index) {
        return (LabelItem) Game.menu().getItem(index);
    }

    /**
     * -7 leads back, and the wait makes sure screen index 0 is shown before the next step.
     */
    private static void back() throws Exception {
        Game.press(-7);
        Game.waitForIndex(0);
    }

    /** Each job starts on the main menu's first entry. */
    @Before
    public void toMainMenu() throws Exception {
        // Up to five -7 presses until screen id 0 at index 0 is shown. The cap of five stops the
        // loop from running on if the menu never gets there.
        for (int i = 0; i < 5 && (Game.screen().getScreenId() != 0 || Game.screen().getIndex() != 0); i++) {
            Game.press(-7);
        }
        Game.waitForIndex(0);
        // Moves the focus up to item 1, the first main menu entry, whichever entry was focused
        // before.
        while (!item(1).focused) {
            Game.press(Canvas.UP);
        }
    }

    @Test
    public void mainMenuMovesOpensAndGoesBack() throws Exception {
        assertTrue(item(1).focused);
        Game.press(Canvas.DOWN);
        assertTrue(item(2).focused);
        assertFalse(item(1).focused);
        // From the first entry, -6 opens index 8 while fire opens index 1.
        Game.press(-6);
        Game.waitForIndex(8);
        back();
        assertTrue(item(1).focused);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(1);
        back();
    }

    @Test
    public void helpTextScrollsWithUpAndDown() throws Exception {
        // Four downs from the first entry reach the entry that opens index 2. Its item 1 holds
        // more lines than it shows, so each down moves scrollOffset by one and up moves it back.
        for (int i = 0; i < 4; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
        Game.waitForIndex(2);
        WrappedText help = (WrappedText) Game.menu().getItem(1);
        assertTrue(help.lineCount > help.visibleLines);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        assertEquals(2, help.scrollOffset);
        Game.press(Canvas.UP);
        assertEquals(1, help.scrollOffset);
        back();
    }

    @Test
    public void optionsSetTheVolumeAndKeepItAfterARestart() throws Exception {
        // Three downs reach the options at index 4, where item 6 is the volume. One left lowers
        // the setting by one. The label then comes from StringTable key "M4V" plus the new
        // setting, and a new SoundPlayer takes GameConfig's volume.
        for (int i = 0; i < 3; i++) {
            Game.press(Canvas.DOWN);
        }
        Game.press(Canvas.FIRE);
        Game.waitForIndex(4);
        OptionItem volume = (OptionItem) Game.menu().getItem(6);
        int before = GameConfig.getVolumeSetting();
        assertEquals(before, volume.getSelected());
        Game.press(Canvas.LEFT);
        assertEquals(before - 1, GameConfig.getVolumeSetting());
        assertEquals(StringTable.get("M4V" + (before - 1)), volume.text);
        assertEquals(new Integer(GameConfig.getVolume()), Game.field(new SoundPlayer("x", 1), "volume"));
        // The vibration choice is kept out of reach outside demo builds.
        assertEquals(1000, Game.menu().getItem(7).getY());
        // Puts the old value back in memory only. load then reads the lowered value again, which
        // shows that the left press saved it.
        Game.setField(GameConfig.class, "volumeSetting", new Integer(before));
        GameConfig.load();
        assertEquals(before - 1, GameConfig.getVolumeSetting());
        back();
    }

    @Test
    public void recordsSwitchTrackWithLeftAndRight() throws Exception {
        // Saves 61000 for track 1 before opening the records at index 6. In table item 5, element
        // 1 is the first record row, with the name at element 1 and the time at element 3.
        GameConfig.saveRecord(1, 61000);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(6);
        ValueRowList table = (ValueRowList) Game.menu().getItem(5);
        MenuList firstRow = (MenuList) table.items.elementAt(1);
        assertEquals(GameConfig.getRecordName(0, 0), ((LabelItem) firstRow.items.elementAt(1)).text);
        Game.press(Canvas.LEFT);
        assertEquals(StringTable.get("M11T1"), item(4).text);
        firstRow = (MenuList) table.items.elementAt(1);
        // 61000 shows as "1:01:00": substring(1) drops the leading zero of "01:01:00".
        assertEquals("01:01:00".substring(1), ((LabelItem) firstRow.items.elementAt(3)).text);
        assertEquals(GameConfig.getName(), ((LabelItem) firstRow.items.elementAt(1)).text);
        back();
    }

    @Test
    public void nameEntryTypesDeletesSwitchesPageAndKeepsTheName() throws Exception {
        // No championship yet: straight to the name.
        Game.newChampionship();
        // Item 4 starts with the saved name. Fire, down and fire give "AB", and -8 deletes the
        // last character.
        TextInputMenu input = (TextInputMenu) Game.menu().getItem(4);
        assertEquals(GameConfig.getName(), input.getText());
        Game.press(Canvas.FIRE);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        assertEquals("AB", input.getText());
        Game.press(-8);
        assertEquals("A", input.getText());
        // Left switches the character page, with its label from key "CS3", and fire then types a
        // quote. -6 confirms, stores the name and moves on to index 15.
        Game.press(Canvas.LEFT);
        assertEquals(StringTable.get("CS3"), ((LabelItem) Game.field(input, "modeLabel")).text);
        Game.press(Canvas.FIRE);
        assertEquals("A\"", input.getText());
        Game.press(-6);
        Game.waitForIndex(15);
        assertEquals("A\"", GameConfig.getName());
        // The name is shown again on the next visit.
        Game.press(-7);
        Game.waitForIndex(8);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(11);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(13);
        assertEquals("A\"", ((TextInputMenu) Game.menu().getItem(4)).getText());
        back();
    }
}
