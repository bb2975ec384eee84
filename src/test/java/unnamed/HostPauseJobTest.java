package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import main.Alonso;

/** The host pauses and resumes the app: the loop's objects stop, and a race comes back on its pause menu. */
public class HostPauseJobTest {

    @Test
    public void pauseStopsTheObjectsAndARaceResumesOnItsPauseMenu() throws Exception {
        Game.startAtMenu();
        MIDletAccess host = MIDletBridge.getMIDletAccess(Game.game);
        Screen menu = Game.screen();
        host.pauseApp();
        assertFalse(menu.active);
        host.startApp();
        assertTrue(menu.active);

        // A race paused by the host does not run again on resume: it stays inactive and reopens on
        // screen 1 at entry 0.
        RaceScene race = Game.quickRace();
        host.pauseApp();
        assertFalse(race.active);
        host.startApp();
        Game.waitForIndex(0);
        assertEquals(1, Game.screen().getScreenId());
        assertFalse(race.active);
        // The menu music stays off during the race.
        assertNull(Game.field(Alonso.music, "player"));
    }
}
