/*
 * Runs the startup sequence as three timed phases: a centred logo on white with the logo tune, a
 * full-screen splash, then a 3D fly-by built from the track, car and intro models with the menu
 * tune. Each update moves to the next phase once the elapsed time passes that phase's entry in
 * PHASE_DURATIONS, does the new phase's one-time setup on the next pass, and returns a value
 * chosen by phase. paint draws whatever the current phase shows. The sequence ends through finish,
 * on fire or a soft key or when the 3D camera cuts run out, which hands the scene back to the
 * manager and goes to the menu.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import main.Alonso;

public final class IntroScreen
        extends Abstract3DScene {

    /**
     * The scene starts in phase 0 with its setup still pending, so the first update loads the
     * logo.
     */
    public IntroScreen(int screenType, Alonso game) {
        super(1);
        this.game = game;
        introPhase = 0;
        phaseSetUp = false;
    }

    /**
     * Only the two tunes are loaded here; the returned world is null because the 3D world is built
     * later by setupScene when phase 2 begins.
     */
    protected final World createWorld() {
        logoMusic = (SoundPlayer) AssetLoader.load("logos.mid", true);
        interfaceMusic = (SoundPlayer) AssetLoader.load("interface.mid", true);
        return null;
    }

    public final int update(int delta) {
        super.update(delta);
        boolean skipIntro = false;
        int result = 0;
        // A phase changes only after it has been set up and its time reset; for example the logo
        // stays until time exceeds 4000, then phase 1 starts with its setup pending.
        if (phaseSetUp && time > PHASE_DURATIONS[introPhase]) {
            introPhase++;
            phaseSetUp = false;
            if (introPhase >= PHASE_DURATIONS.length)
                skipIntro = true;
        }
        // Fire or either soft key skips the rest of the intro in any phase, and running past the
        // last phase ends it the same way.
        if (skipIntro || keys.isFire() || keys.isSoftLeft() || keys.isSoftRight()) {
            finish();
            return result;
        }
        // Each phase's assets are loaded once, on the first update after entering it, and the
        // previous phase's image reference is dropped.
        if (!phaseSetUp) {
            switch (introPhase) {
            default:
                break;
            case 0:
                topImage = (Image) AssetLoader.load("topgam.png", true);
                new Random();
                introFrame = 0;
                logoMusic.play();
                // Restarts the elapsed time so the 4000 duration counts from when the logo
                // appears; -1 means no animation controller is rewound.
                resetPhaseTimer(-1);
                break;
            case 1:
                topImage = null;
                splashImage = (Image) AssetLoader.load("splash.png", true);
                targetHeight = 320;
                resetPhaseTimer(-1);
                break;
            case 2:
                logoMusic.stopIfActive();
                splashImage = null;
                // The scene must be built before the timer reset below, which looks up the
                // animation controller inside the world that setupScene creates.
                setupScene();
                interfaceMusic.start(-1);
                resetPhaseTimer(257747650);
                break;
            }
            phaseSetUp = true;
        }
        switch (introPhase) {
        case 0:
            introFrame++;
            result = 80;
            break;
        case 1:
            // The game is told about the splash once, on the first update of phase 1, which
            // returns 1; later updates return the time left, e.g. 2500 - 1000 = 1500 at time 1000.
            if (!splashNotified) {
                game.onSplashShown();
                splashNotified = true;
                result = 1;
                break;
            }
            result = PHASE_DURATIONS[introPhase] - time;
            break;
        case 2:
            result = world.animate(time);
            int i;
            // The viewport height moves toward targetHeight in steps of 10 and is clamped so it
            // never overshoots.
            if (introHeight < targetHeight) {
                introHeight += 10;
                if (introHeight > targetHeight)
                    introHeight = targetHeight;
            }
            // Camera cuts follow the controller position: once it passes
            // CAMERA_TIMES[cameraIndex], the next camera from CAMERA_INDICES becomes active, and
            // index 3 is skipped. Traced: past 10000 goes to index 1, whose 8407 is already
            // passed, so index 2 follows on the next update; past 13999 jumps to index 4
            // (cameras[3]); past 19978 reaches 5, which returns to the first camera and sets i to
            // 1.
            i = (int) cameraAnim.getPosition(time);
            if (i > CAMERA_TIMES[cameraIndex]) {
                cameraIndex++;
                if (cameraIndex == 3)
                    cameraIndex++;
                if (cameraIndex >= 5) {
                    // Background colour clearing is switched on when the sequence wraps.
                    background.setColorClearEnable(true);
                    cameraIndex = 0;
                    cameraAnim.setPosition(0.0F, time);
                    world.setActiveCamera(cameras[CAMERA_INDICES[cameraIndex]]);
                    i = 1;
                } else {
                    world.setActiveCamera(cameras[CAMERA_INDICES[cameraIndex]]);
                    i = 0;
                }
            } else {
                i = 0;
            }
            // the camera sequence wrapped around: the intro is over
            if (i != 0)
                finish();
            break;
        }
        return result;
    }

    public final synchronized void paint(Graphics g) {
        StringBuffer stringbuffer;
        switch (introPhase) {
        case 0:
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(topImage, 120 - topImage.getWidth() / 2, 160 - topImage.getHeight() / 2, 20);
            break;
        case 1:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(splashImage, 0, 0, 20);
            break;
        case 2:
            // Once finished, no further 3D frames are drawn.
            if (!finished) {
                g.setColor(0);
                g.fillRect(0, 0, 240, 320);
                // The target is bound for the render and released in the finally block, even if
                // rendering throws.
                graphics3D.bindTarget(g);
                // The viewport is centred vertically: with introHeight 320 it spans y 0 to 320,
                // and a smaller height leaves black bands above and below.
                Util.setWorldAspect(world, 240F / targetHeight);
                graphics3D.setViewport(0, 160 - introHeight / 2, 240, introHeight);
                stringbuffer = new StringBuffer();
                stringbuffer.append("IntroHeight");
                stringbuffer.append(introHeight).toString();
                try {
                    graphics3D.render(world);
                } finally {
                    graphics3D.releaseTarget();
                }
            }
            break;
        }
    }

    public final void hide() {
        visible = false;
        active = false;
    }

    public final void show() {
        active = true;
        visible = true;
    }

    /**
     * Resets both the manager's timer and the local time; any controllerId other than -1 also
     * rewinds the world's animation controller with that user ID to position 0.
     */
    private void resetPhaseTimer(int controllerId) {
        manager.resetTimer();
        time = 0;
        if (controllerId != -1) {
            ((AnimationController) world.find(controllerId)).setPosition(0.0F, time);
        }
    }

    /**
     * Builds the phase 2 world from the track with several named pieces hidden, the car with its
     * wfr and wfl parts hidden, and the intro model. The car is parented under the intro's attach
     * node.
     */
    private void setupScene() {
        Group ground = (Group) AssetLoader.load("track0.m3g", true);
        ground.getChild(Track.childIndices[0]);
        Util.findTransformNode(ground, "Glineas_salida", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo02", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo03", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo04", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo08", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo09", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo10", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo11", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo12", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "Trozo13", true).setRenderingEnable(false);
        Util.findTransformNode(ground, "bridge10", true).setRenderingEnable(false);
        Group player = (Group) AssetLoader.load("car0.m3g", true);
        // If finding wfr or wfl as groups throws, both are looked up again as plain nodes.
        try {
            Util.findTransformGroup(player, "wfr", true).setRenderingEnable(false);
            Util.findTransformGroup(player, "wfl", true).setRenderingEnable(false);
        }
        catch (Exception exception) {
            Util.findTransformNode(player, "wfr", true).setRenderingEnable(false);
            Util.findTransformNode(player, "wfl", true).setRenderingEnable(false);
        }
        introGroup = (Group) AssetLoader.load("intro.m3g", true);
        world = new World();
        background = new Background();
        background.setColor(0x737373);
        world.setBackground(background);
        world.setBackground(background);
        world.addChild(introGroup);
        world.addChild(ground);
        Group dummy = Util.findTransformGroup(introGroup, "dummy_to_attach_car", true);
        Util.findTransformGroup(introGroup, "Dummy_Camera_Target3", true);
        // A car file that loads as a World is unwrapped to its first child. That child is detached
        // first, because a node that already has a parent cannot be added to another group.
        if (player instanceof World) {
            Node n = player.getChild(0);
            player.removeChild(n);
            player = (Group) n;
        }
        dummy.addChild(player);
        // Cameras are found by the names Camera01 to Camera05 and given a 0.75 aspect ratio,
        // matching the 240 by 320 screen.
        for (int i = 0; i < 5; i++) {
            cameras[i] = (Camera) Util.findByName(introGroup, (new StringBuffer()).append("Camera0").append(i + 1).toString());
            Util.setCameraAspect(cameras[i], 0.75F);
        }

        world.setActiveCamera(cameras[CAMERA_INDICES[0]]);
        cameraAnim = (AnimationController) introGroup.find(257747650);
        // The timer and the camera controller are rewound together so camera positions count from
        // the start of phase 2.
        manager.resetTimer();
        cameraAnim.setPosition(0.0F, time);
    }

    private void finish() {
        // The flag makes finish act only once, though both keys and the camera wrap can call it.
        if (!finished) {
            finished = true;
            manager.sceneFinished(this);
            GameFlow.quitToMenu();
        }
    }

    public final void destroy() {
        cameras = null;
        cameraAnim = null;
        introGroup = null;
        background = null;
        game = null;
        topImage = null;
        // Both tunes are stopped before the base class tears down the rest.
        interfaceMusic.stopIfActive();
        logoMusic.stopIfActive();
        super.destroy();
    }

    /**
     * Durations of phases 0, 1 and 2, compared against time; the last is Integer.MAX_VALUE, so
     * phase 2 ends only by the camera wrap or a key.
     */
    private static final int PHASE_DURATIONS[] = {
        4000, 2500, 0x7fffffff
    };
    /**
     * Controller positions after which the camera advances, indexed by cameraIndex; entry 3 is
     * never read because that index is skipped, and entry 5 is never read because index 5 wraps.
     */
    private static final int CAMERA_TIMES[] = {
        10000, 8407, 13999, 17199, 19978, 24000
    };
    /**
     * Maps cameraIndex to a slot in cameras; index 4 selects cameras[3].
     */
    private static final int CAMERA_INDICES[] = {
        0, 0, 0, 2, 3, 4
    };
    private Alonso game;
    /**
     * Ensures the splash callback fires only once.
     */
    private boolean splashNotified = false;
    private int introPhase;
    private boolean phaseSetUp;
    /**
     * Height in pixels of the 3D viewport, grown toward targetHeight.
     */
    private int introHeight = 320;
    private SoundPlayer logoMusic;
    private SoundPlayer interfaceMusic;
    private Image topImage;
    private Image splashImage;
    private int introFrame;
    private Camera cameras[] = new Camera[5];
    private AnimationController cameraAnim;
    private int cameraIndex = 0;
    private Group introGroup;
    private Background background;
    private int targetHeight;
    private boolean finished = false;
}
