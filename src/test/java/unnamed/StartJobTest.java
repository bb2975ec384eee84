package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import main.Alonso;

/** Start: the intro shows the logo, the splash and the flythrough, then the main menu by itself. */
public class StartJobTest {

    @Test
    public void introRunsItsThreePhasesAndEndsInTheMainMenu() throws Exception {
        Game.start();
        final IntroScreen intro = (IntroScreen) GameObject.current;
        // The logo on white.
        Game.waitFor("the logo", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.field(intro, "topImage") != null;
            }
        });
        // The logo phase fills the background white.
        assertEquals(0xFFFFFF, Game.pixel(Game.render(), 5, 5));
        // The splash, whose first frame tells the game; the menu music is ready.
        Game.waitFor("the splash", new Game.Condition() {
            public boolean holds() throws Exception {
                return Game.field(intro, "splashImage") != null;
            }
        });
        assertTrue(Alonso.music != null);
        // The flythrough: the 3D view shows the scene's background while the camera path runs.
        Game.waitFor("the flythrough", new Game.Condition() {
            public boolean holds() throws Exception {
                return ((Integer) Game.field(intro, "introPhase")).intValue() == 2 && intro.world != null;
            }
        });
        // This gives the flythrough time to draw a frame before the pixel is read.
        Thread.sleep(500);
        // The stub Graphics3D only fills the viewport with the background colour, so the centre
        // pixel has that colour.
        assertEquals(0x737373, Game.pixel(Game.render(), 120, 160));
        // The camera path wraps after its last shot and the main menu follows, its entries coming
        // in from the left.
        Game.waitFor("the main menu", new Game.Condition() {
            public boolean holds() {
                return GameObject.current instanceof Screen;
            }
        });
        final MenuItem entry = Game.menu().getItem(1);
        // The entries start off screen to the left and slide in to x = 70.
        assertTrue(entry.getX() < 0);
        Game.waitFor("the entries in place", new Game.Condition() {
            public boolean holds() {
                return entry.getX() == 70;
            }
        });
        // By the time the menu has settled, the intro has left the loop.
        assertTrue(intro.removed);
    }
}
