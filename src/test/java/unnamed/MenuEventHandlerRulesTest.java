/*
 * Checks how MenuEventHandler turns a chosen screen index into the one that is actually shown.
 * resolve and dispatch take a first argument, the current index and a target, and the answer
 * depends on the static GameConfig fields gameMode and the championship state. The tests set these
 * statics themselves, and set the state by reflection where no public call reaches the wanted
 * value. Because the statics are shared, each test sets everything it relies on before it checks a
 * result. The last test uses select to push option choices into GameConfig.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuEventHandlerRulesTest {

    /**
     * JUnit 4 builds a new test instance for each test method, so each test gets its own handler.
     */
    private final MenuEventHandler handler = new MenuEventHandler();

    @BeforeClass
    public static void startGame() throws Exception {
        Game.startAtMenu();
    }

    /** The championship state; 0 (none yet) can be set no other way. */
    private static void setState(int state) throws Exception {
        // The field is static, so null is passed as the owner to setInt.
        Field field = GameConfig.class.getDeclaredField("state");
        field.setAccessible(true);
        field.setInt(null, state);
    }

    @Test
    public void resolveRedirectsAChampionshipWithNoneYetAndRecordsInAQuickRace() throws Exception {
        setState(0);
        GameConfig.gameMode = 0;
        // With state 0 and gameMode 0, resolve(0, 11) sends the player to 13 instead and switches
        // gameMode to 1 as a side effect. With state 2 the target 11 is kept.
        assertEquals(13, handler.resolve(0, 11));
        assertEquals(1, GameConfig.gameMode);
        setState(2);
        assertEquals(11, handler.resolve(0, 11));
        GameConfig.gameMode = 0;
        // Target 19 goes to 0 in gameMode 0 but stays 19 in gameMode 1. With first argument 1,
        // target 11 is returned unchanged.
        assertEquals(0, handler.resolve(0, 19));
        GameConfig.gameMode = 1;
        assertEquals(19, handler.resolve(0, 19));
        assertEquals(11, handler.resolve(1, 11));
    }

    @Test
    public void resolvingTheRaceIndexesStartsTheRace() {
        // With first argument 1, index 12 comes back unchanged and the current object is still a
        // Screen.
        assertEquals(12, handler.resolve(1, 12));
        assertTrue(GameObject.current instanceof Screen);
        synchronized (Game.canvas) {
            GameConfig.gameMode = 0;
            // In gameMode 0, resolving 12 from first argument 0 returns Integer.MIN_VALUE, makes a
            // RaceScene current and leaves the game with no screen.
            assertEquals(Integer.MIN_VALUE, handler.resolve(0, 12));
        }
        assertTrue(GameObject.current instanceof RaceScene);
        assertNull(Game.game.screen);
    }

    @Test
    public void theQualifyingIsSkippedInAQuickRace() {
        GameConfig.gameMode = 0;
        // From 13 toward 15, a quick race (gameMode 0) gets 18 instead. gameMode 1, or first
        // argument 1, keeps 15.
        assertEquals(18, handler.dispatch(0, 13, 15));
        GameConfig.gameMode = 1;
        assertEquals(15, handler.dispatch(0, 13, 15));
        GameConfig.gameMode = 0;
        assertEquals(15, handler.dispatch(1, 13, 15));
    }

    @Test
    public void theChampionshipEntryLeadsToTheQualifyingOrToNoChampionship() throws Exception {
        GameConfig.gameMode = 1;
        setState(1);
        // From 8 in gameMode 1, state 1 leads to 15 and state 0 to 23, while state 3 keeps the
        // target 14. In gameMode 0, state 1 also gives 14.
        assertEquals(15, handler.dispatch(0, 8, 14));
        setState(0);
        assertEquals(23, handler.dispatch(0, 8, 14));
        setState(3);
        assertEquals(14, handler.dispatch(0, 8, 14));
        GameConfig.gameMode = 0;
        setState(1);
        assertEquals(14, handler.dispatch(0, 8, 14));
    }

    /**
     * Builds a finished championship: four car slots in order 0 to 3, the winner with time 100 and
     * the others 200 + i. Points are awarded once, and four advanceStage calls bring the state to
     * 5.
     */
    private void endChampionship(int winner) {
        GameConfig.reset();
        GameConfig.carSlots = 4;
        for (int i = 0; i < 4; i++) {
            GameConfig.positionOrder[i] = i;
            GameConfig.finishTimes[i] = i == winner ? 100 : 200 + i;
        }
        GameConfig.awardPoints();
        for (int i = 0; i < 4; i++) {
            GameConfig.advanceStage();
        }
        assertEquals(5, GameConfig.getState());
    }

    @Test
    public void theEndOfTheChampionshipShowsWonOrLost() {
        endChampionship(0);
        // At state 5, with car 0 as the winner, 19 leads to 20 and sets gameMode 0. With car 2 as
        // the winner it leads to 21 and sets gameMode 2. Both reset the state to 1, so the third
        // call at state 1 keeps 14.
        assertEquals(20, handler.dispatch(0, 19, 14));
        assertEquals(0, GameConfig.gameMode);
        assertEquals(1, GameConfig.getState());
        endChampionship(2);
        assertEquals(21, handler.dispatch(0, 19, 14));
        assertEquals(2, GameConfig.gameMode);
        assertEquals(1, GameConfig.getState());
        // Before the end the standings lead to the next race.
        assertEquals(14, handler.dispatch(0, 19, 14));
    }

    @Test
    public void theSoundQuestionLeadsToTheNextRaceInAChampionship() {
        GameConfig.gameMode = 1;
        // From 7, gameMode 1 goes on to 14 and gameMode 0 keeps the target 1.
        assertEquals(14, handler.dispatch(0, 7, 1));
        GameConfig.gameMode = 0;
        assertEquals(1, handler.dispatch(0, 7, 1));
    }

    @Test
    public void theOptionsSetTheVolumeAndTheVibration() {
        // Items 6 and 7 of screen index 4 are the volume and vibration choices. select returns
        // true for the volume, and setting 1 gives a volume of 33. Choosing 1 for vibration turns
        // it off.
        Screen options = new Screen(0, 0, 4);
        OptionItem volume = (OptionItem) options.getContent().getItem(6);
        OptionItem vibration = (OptionItem) options.getContent().getItem(7);
        volume.setSelected(1);
        assertTrue(handler.select(0, 4, 6, 1, volume));
        assertEquals(1, GameConfig.getVolumeSetting());
        assertEquals(33, GameConfig.getVolume());
        vibration.setSelected(1);
        handler.select(0, 4, 7, 1, vibration);
        assertFalse(GameConfig.isVibrationEnabled());
        // The same options over the race.
        volume.setSelected(3);
        assertTrue(handler.select(1, 2, 6, 3, volume));
        assertEquals(3, GameConfig.getVolumeSetting());
    }
}
