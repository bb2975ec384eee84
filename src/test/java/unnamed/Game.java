package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import main.Alonso;
import main.GameMIDlet;

/**
 * Test helper: starts the game in MicroEmulator without a window, as the host does, and works it
 * as a player does, through the keys of its canvas. A race can be run faster than real time by
 * stepping it between the loop's own frames.
 */
public final class Game {

    public static Alonso game;
    public static GameCanvas canvas;

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the MIDlet; the intro runs. */
    public static Alonso start() throws Exception {
        // Uses the system class loader, so the game's classes are the ones whose static fields
        // these tests read.
        org.microemu.app.Headless.main(new String[] {"--quiet", "--usesystemclassloader", "main.Alonso"});
        waitFor("the MIDlet to start", new Condition() {
            public boolean holds() {
                return GameMIDlet.instance != null && Display.getDisplay(GameMIDlet.instance).getCurrent() != null
                        && GameObject.current instanceof IntroScreen;
            }
        });
        game = (Alonso) GameMIDlet.instance;
        // Once the intro shows, the current Displayable is the game's canvas.
        canvas = (GameCanvas) Display.getDisplay(game).getCurrent();
        return game;
    }

    /** Starts the game and skips the intro with fire. */
    public static Alonso startAtMenu() throws Exception {
        start();
        // Gives the intro time to take keys before fire is pressed.
        Thread.sleep(300);
        press(Canvas.FIRE);
        waitForIndex(0);
        return game;
    }

    /** The key code of a game action; soft keys and digits are passed as codes (negative or '0'..'9'). */
    public static int code(int action) {
        // Canvas game actions are small positive numbers below '0'; negative values and values
        // from '0' up are already key codes.
        return action < 0 || action >= '0' ? action : canvas.getKeyCode(action);
    }

    /** Presses and releases a key, with time for the loop to take each. */
    public static void press(int action) throws Exception {
        hold(action);
        // 200 ms each way, so the loop sees the key down in one frame and up in a later one.
        Thread.sleep(200);
        release(action);
        Thread.sleep(200);
    }

    public static void hold(int action) {
        canvas.keyPressed(code(action));
    }

    public static void release(int action) {
        canvas.keyReleased(code(action));
    }

    public static Screen screen() {
        return (Screen) GameObject.current;
    }

    public static Menu menu() {
        return screen().getContent();
    }

    public static void waitForIndex(final int index) throws Exception {
        waitFor("screen index " + index, new Condition() {
            public boolean holds() {
                return GameObject.current instanceof Screen && ((Screen) GameObject.current).getIndex() == index;
            }
        });
        // The loop adds the new screen at the end of its frame.
        Thread.sleep(300);
    }

    /** From the main menu: championship, new one; with none in progress the name comes next. */
    public static void newChampionship() throws Exception {
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForIndex(8);
        press(Canvas.DOWN);
        press(Canvas.FIRE);
        waitForIndex(13);
    }

    /** From the main menu: a quick race on the first track. */
    public static RaceScene quickRace() throws Exception {
        press(Canvas.FIRE);
        waitForIndex(1);
        press(Canvas.FIRE);
        return startRaceFromSoundQuestion();
    }

    /**
     * Builds a race outside the loop, as the loop's start does; the intro may hold the shared
     * Graphics3D while the opponents' sprites are drawn, so it tries again.
     */
    public static RaceScene newRace() {
        RaceScene race = null;
        // At most 5 tries; it returns the last race even when its world is still null.
        for (int i = 0; i < 5 && (race == null || race.world == null); i++) {
            race = new RaceScene(0);
            // Locked on the canvas so the build does not run at the same time as a frame of the
            // loop.
            synchronized (canvas) {
                race.start(game);
            }
        }
        return race;
    }

    /** Presses fire on the sound question and waits for the race to take the keys. */
    public static RaceScene startRaceFromSoundQuestion() throws Exception {
        waitForIndex(7);
        press(Canvas.FIRE);
        waitFor("the race", new Condition() {
            public boolean holds() {
                return GameObject.current instanceof RaceScene && ((RaceScene) GameObject.current).world != null;
            }
        });
        return (RaceScene) GameObject.current;
    }

    /** Drives the three laps; the car then rolls to a stop and the results come over the race. */
    public static Menu finish(final RaceScene race, boolean slow) throws Exception {
        final PlayerCar car = (PlayerCar) field(race, "playerCar");
        driveUntil(race, 30000, slow, new Condition() {
            public boolean holds() {
                return car.lap >= 3;
            }
        });
        // Then steps until state 5, when the results show, for at most 1000 steps (50 s of race
        // time).
        stepUntil(race, 1000, new Condition() {
            public boolean holds() throws Exception {
                return ((Integer) field(race, "state")).intValue() == 5;
            }
        });
        waitForIndex(1);
        return menu();
    }

    /** Runs the given number of 50 ms frames of the race at once, between the loop's own. */
    public static void step(RaceScene race, int steps) {
        // The lock keeps these frames from interleaving with the loop's.
        synchronized (canvas) {
            for (int i = 0; i < steps; i++) {
                // prepare comes before update, as in each frame.
                race.prepare();
                race.update(50);
            }
        }
    }

    /** Paints every object of the loop, as the canvas does, and returns the 240x320 pixels. */
    public static int[] render() {
        Image image = Image.createImage(240, 320);
        synchronized (canvas) {
            game.renderAll(image.getGraphics());
        }
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    public static int pixel(int[] pixels, int x, int y) {
        // Drops the alpha byte so colours compare as 0xRRGGBB.
        return pixels[y * 240 + x] & 0xFFFFFF;
    }

    public static void setField(Class type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null owner means only static fields can be set.
        field.set(null, value);
    }

    /** A private field's value, where it is the only way to see an outcome. */
    public static Object field(Object owner, String name) throws Exception {
        Class type = owner.getClass();
        while (true) {
            try {
                java.lang.reflect.Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            } catch (NoSuchFieldException e) {
                // getDeclaredField sees only the class's own fields, so this walks up the
                // superclasses and rethrows when none has it.
                type = type.getSuperclass();
                if (type == null) {
                    throw e;
                }
            }
        }
    }

    /**
     * Drives the player's car with the keys, one 50 ms frame a step, until the condition holds:
     * steers toward the track's direction and back to the centreline, and brakes when far off it,
     * or, with slow set, whenever the car is faster than 0.1.
     */
    public static void driveUntil(RaceScene race, int steps, Condition condition) throws Exception {
        driveUntil(race, steps, false, condition);
    }

    public static void driveUntil(RaceScene race, int steps, boolean slow, Condition condition) throws Exception {
        PlayerCar car = (PlayerCar) field(race, "playerCar");
        Track track = (Track) field(race, "track");
        int left = canvas.getKeyCode(Canvas.LEFT);
        int right = canvas.getKeyCode(Canvas.RIGHT);
        int down = canvas.getKeyCode(Canvas.DOWN);
        for (int i = 0; i < steps && !condition.holds(); i++) {
            // The target is the segment's tangent minus 90, corrected by 40 degrees per unit of
            // lateral offset to steer back to the centreline.
            float error = track.tangentAngles[car.nextSegment] - 90.0F + 40.0F * car.lateralOffset - car.heading;
            // Wraps the error into -180..180: for example 350 becomes -10.
            error -= 360.0F * Math.round(error / 360.0F);
            // Releases all three first, so a key is down only on the frames that need it.
            canvas.keyReleased(left);
            canvas.keyReleased(right);
            canvas.keyReleased(down);
            // A 3-degree dead zone keeps left and right from alternating every frame.
            if (error < -3.0F) {
                canvas.keyPressed(left);
            } else if (error > 3.0F) {
                canvas.keyPressed(right);
            }
            // Normal driving brakes only when more than 20 degrees off and faster than 0.15.
            if (slow ? car.getSpeed() > 0.1F : Math.abs(error) > 20.0F && car.getSpeed() > 0.15F) {
                canvas.keyPressed(down);
            }
            step(race, 1);
        }
        canvas.keyReleased(left);
        canvas.keyReleased(right);
        canvas.keyReleased(down);
        // Checks once more after the last step, so reaching the condition on that step still
        // counts.
        if (!condition.holds()) {
            throw new AssertionError("the car did not get there in " + steps + " steps");
        }
    }

    /** Steps the race until the condition holds, at most the given number of steps. */
    public static void stepUntil(RaceScene race, int steps, Condition condition) throws Exception {
        for (int i = 0; i < steps && !condition.holds(); i++) {
            step(race, 1);
        }
        if (!condition.holds()) {
            throw new AssertionError("the race did not get there in " + steps + " steps");
        }
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        // A 30 s wall-clock limit, polled every 20 ms.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
