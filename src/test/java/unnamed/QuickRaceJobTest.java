package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.m3g.World;

import org.junit.Test;

/**
 * Quick race: the track chosen with left and right is shown and raced; the car view gives way. A
 * new record is kept under the name typed after the race.
 */
public class QuickRaceJobTest {

    @Test
    public void chosenTrackIsPreviewedAndRaced() throws Exception {
        Game.startAtMenu();
        // The car view is current, visible and holds a world while the main menu shows.
        CarView carView = (CarView) Game.field(Game.game, "carView");
        assertTrue(((GameObject) carView).visible && carView.active && carView.world != null);
        // The car view's viewport comes from screen 0 index 24.
        assertEquals(new Integer(200), Game.field(carView, "viewY"));
        Game.press(Canvas.FIRE);
        Game.waitForIndex(1);
        Game.press(Canvas.LEFT);
        // LEFT moves the choice to track 1, and the track items 4 and 7 follow it.
        assertEquals(1, GameConfig.selection);
        Menu menu = Game.menu();
        assertEquals(new Integer(1), Game.field(menu.getItem(4), "track"));
        assertEquals(new Integer(1), Game.field(menu.getItem(7), "track"));
        assertEquals(StringTable.get("M11T1"), ((LabelItem) menu.getItem(8)).text);
        assertEquals(StringTable.get("M12T1"), ((LabelItem) menu.getItem(9)).text);
        assertFalse(menu.getItem(11).isVisible());
        assertEquals(StringTable.get("SKSelect"), Game.screen().getLeftSoftKey(-1).text);
        Game.press(Canvas.FIRE);
        // "No" to sound in the race.
        Game.waitForIndex(7);
        Game.press(Canvas.DOWN);
        RaceScene race = Game.startRaceFromSoundQuestion();
        assertFalse(Settings.soundEnabled);
        // The car view showed its hint once more while the race loaded, then left the loop.
        assertFalse(CarView.hintPending);
        assertTrue(carView.removed);
        Track raced = (Track) Game.field(race, "track");
        // A track 1 loaded on its own gives the length that the raced track must match, which
        // proves the chosen track was raced.
        Track second = new Track();
        second.load(new World(), 1);
        assertEquals(second.totalLength, raced.totalLength, 0.0F);
        // The player and the three opponents.
        assertEquals(4, GameConfig.carSlots);
        // Three laps make a new record, which takes the name typed next.
        Game.finish(race, false);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(13);
        // Fire types a single A, which replaces the default name; the record row checked at the
        // end shows it.
        Game.press(Canvas.FIRE);
        Game.press(-6);
        Game.waitForIndex(18);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(0);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.DOWN);
        Game.press(Canvas.FIRE);
        Game.waitForIndex(6);
        // LEFT brings up the records page that holds the record just set.
        Game.press(Canvas.LEFT);
        MenuList firstRow = (MenuList) ((ValueRowList) Game.menu().getItem(5)).items.elementAt(1);
        assertEquals("A", ((LabelItem) firstRow.items.elementAt(1)).text);
    }
}
