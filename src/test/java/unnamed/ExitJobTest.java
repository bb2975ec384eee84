package unnamed;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import main.GameMIDlet;

/** Exit: the main menu's last entry ends the loop, and the MIDlet quits. */
public class ExitJobTest {

    @Test
    public void exitEntryQuitsTheMidlet() throws Exception {
        Game.startAtMenu();
        // From the first entry, up reaches the last entry, exit.
        Game.press(Canvas.UP);
        Game.press(Canvas.FIRE);
        Game.waitFor("the MIDlet to be destroyed", new Game.Condition() {
            public boolean holds() {
                return GameMIDlet.destroyed;
            }
        });
        // The game loop's running flag is cleared as well.
        assertFalse(Game.game.running);
    }
}
