/*
 * Runs one race. createWorld loads the track and builds the HUD, the player's car, a chase camera
 * and either zero or three opponent sprites. update drives a state machine: state 0 is one priming
 * step, 1 is the countdown, 3 is racing with ranking and finish checks, 4 has the cars coasting
 * after the finish, and 5 means results are shown. paint draws the world in the HUD's viewport
 * band and then the HUD, but only while ready is set. The player is car index 0, and
 * SceneObject.rankOrder holds car indices in race order. release tears the scene down, and destroy
 * then frees the HUD.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.World;

public final class RaceScene extends Abstract3DScene {

    public Hud hud;
    private Track track;
    private SceneObject[] cars;
    private PlayerCar playerCar;
    private ChaseCamera chaseCamera;
    /**
     * Fixed at 3 in the constructor; the HUD, the cars and the finish check all receive this
     * value.
     */
    private int targetLaps;
    private int carCount;
    /**
     * First set to the heading at waypoint 3 for the player. The opponent loop in createWorld then
     * overwrites it, so with four cars it ends as waypoint 2's heading, which the countdown camera
     * faces.
     */
    private float startHeading;
    private int elapsedTime;
    /**
     * Race phase: 0 priming, 1 countdown, 3 racing, 4 finished, 5 results shown. No code in this
     * class ever sets 2.
     */
    private int state = 0;
    /**
     * Static so that getScale can answer without an instance; both values are copied from the HUD
     * in createWorld.
     */
    private static int viewportY;
    private static int viewHeight;
    private boolean paused = false;
    private boolean ready = false;

    public RaceScene(int sceneId) {
        super(1);
        // Only game mode 1 at stage 1, the qualifying run, races the player alone; every other
        // combination fills four car slots.
        if (GameConfig.gameMode == 1 && GameConfig.getState() == 1) {
            GameConfig.carSlots = 1;
        } else {
            GameConfig.carSlots = 4;
        }

        this.carCount = GameConfig.carSlots;
        // Each new race clears the practice and new-record flags. In mode 0, newRecord later
        // decides which screen GameFlow.selectMenu opens.
        GameConfig.practiceMode = false;
        GameConfig.newRecord = false;
        this.targetLaps = 3;
    }

    protected final World createWorld() {
        World world = new World();
        this.track = new Track();
        // The track loads first, because the HUD takes its totalLength and the cars are placed
        // from its waypoints.
        this.track.load(world, GameConfig.selection);
        this.cars = new SceneObject[this.carCount];
        this.hud = new Hud(this.carCount, this.cars, this.track, this.targetLaps, this.track.totalLength, GameConfig.selection);
        viewportY = this.hud.viewY;
        viewHeight = this.hud.viewHeight;
        // One array serves every car: it is passed to getWaypoint and then to each car
        // constructor. SceneObject is initialised with the track and lap count before any car is
        // built.
        float[] position = new float[3];
        SceneObject.init(this.track, this.targetLaps);
        this.startHeading = this.track.getWaypoint(3, position);
        this.playerCar = new PlayerCar(0, world, 0, position, this.startHeading, keys, this.hud, this, this.targetLaps);
        this.cars[0] = this.playerCar;
        Background background;
        (background = new Background()).setColor(4934475);
        background.setImage((Image2D) AssetLoader.load("bg0.m3g"));
        background.setImageMode(Background.REPEAT, Background.BORDER);
        world.setBackground(background);
        // The camera gets the same ratio that getScale returns; a 160-pixel view height, for
        // example, gives 240 / 160 = 1.5.
        this.chaseCamera = new ChaseCamera(this.playerCar.getCarRoot(), this.startHeading, background, 240.0F / viewHeight);
        world.setActiveCamera(this.chaseCamera);
        this.cars[0].setChaseCamera(this.chaseCamera);

        for (int i = 1; i < this.carCount; ++i) {
            this.startHeading = this.track.getWaypoint(i - 1, position);
            // Opponents take waypoints 0, 1 and 2 for cars 1 to 3. Odd indices use model 1 and
            // even indices use model 2.
            int model = i % 2 == 0 ? 2 : 1;
            CarSprite sprite = new CarSprite(i, world, model, position, this.startHeading);
            CarSprite.setCamera(this.chaseCamera);
            this.cars[i] = sprite;
        }

        // ready is set only after every car and the camera exist, so paint draws nothing during
        // construction.
        this.ready = true;
        return world;
    }

    public static float getScale() {
        return 240.0F / viewHeight;
    }

    public final int update(int delta) {
        // Either soft key opens the pause overlay in any state before the finish. clearTransient
        // stops the same press from being handled again.
        if (this.state < 4 && (keys.isSoftLeft() || keys.isSoftRight())) {
            GameFlow.showPauseMenu();
            keys.clearTransient();
        }

        if (this.state == 3) {
            this.elapsedTime += delta;
            this.playerCar.advance(delta);
            this.chaseCamera.updateSwing();

            for (int i = 1; i < this.carCount; ++i) {
                ((CarSprite) this.cars[i]).advance(delta);
            }

            this.hud.update(delta, this.elapsedTime);

            // Swap neighbouring entries of the ranking when the car behind has overtaken the one ahead
            for (int rank = 1; rank < this.carCount; ++rank) {
                // Pairs are compared once each, from the front: a car gains at most one place per
                // update but can lose several. For example, with order A, B, C and C far ahead,
                // one pass gives A, C, B.
                int aheadIndex = SceneObject.rankOrder[rank - 1];
                int behindIndex = SceneObject.rankOrder[rank];
                SceneObject aheadCar = this.cars[aheadIndex];
                SceneObject behindCar;
                if ((behindCar = this.cars[behindIndex]).raceDistance > aheadCar.raceDistance) {
                    aheadCar.setRank(rank);
                    behindCar.setRank(rank - 1);
                    SceneObject.rankOrder[rank] = aheadIndex;
                    SceneObject.rankOrder[rank - 1] = behindIndex;
                    // The position display updates only when the player is one of the swapped pair
                    // and their lap is not negative.
                    if (this.playerCar.lap >= 0 && (aheadIndex == 0 || behindIndex == 0)) {
                        this.hud.showPosition(this.cars[0].rank + 1);
                    }
                }
            }

            // The finish is detected only from the player's lap count reaching targetLaps;
            // opponents' laps are not checked here.
            if (this.playerCar.lap >= this.targetLaps) {
                this.state = 4;
                GameConfig.recordResult(this.playerCar.lapTimes);
                GameConfig.saveProgress();

                // Results store cars in index order with getFinishTime() as the finish value;
                // sorting happens later through GameConfig.prepareRanking.
                for (int i = 0; i < this.carCount; ++i) {
                    GameConfig.positionOrder[i] = i;
                    GameConfig.finishTimes[i] = this.cars[i].getFinishTime();
                }

                this.playerCar.setOverlayEnabled(true);
                this.hud.clearFlag();
                this.hud.setSpeed(0.0F);
                keys.clearTransient();
            }
        } else if (this.state == 0) {
            // Priming: the player and camera are stepped twice with the same delta and the
            // opponents once. The scene then moves to the countdown after this single update.
            this.playerCar.advance(delta);
            this.chaseCamera.updateSwing();

            for (int i = 1; i < this.carCount; ++i) {
                ((CarSprite) this.cars[i]).advance(delta);
            }

            this.state = 1;
            this.playerCar.advance(delta);
            this.chaseCamera.updateSwing();
        } else if (this.state == 1) {
            // During the countdown the camera is held at zero speed facing startHeading. Once
            // countDown returns true, the scene goes straight to state 3.
            this.chaseCamera.setSpeed(0.0F);
            this.chaseCamera.setTargetAngle(this.startHeading);
            this.chaseCamera.updateSwing();
            if (this.hud.countDown(delta)) {
                this.state = 3;
            }
        } else if (this.state >= 4) {
            // After the finish every car keeps advancing. The results overlay opens when the
            // player's speed is exactly 0, and state 5 stops it from opening a second time.
            this.playerCar.advance(delta);
            this.chaseCamera.updateSwing();

            for (int i = 1; i < this.carCount; ++i) {
                ((CarSprite) this.cars[i]).advance(delta);
            }

            if (this.state != 5 && this.playerCar.getSpeed() == 0.0F) {
                GameFlow.showRaceResults();
                keys.clearTransient();
                this.state = 5;
            }
        }

        return 50;
    }

    public final synchronized void paint(Graphics graphics) {
        if (this.ready) {
            // The viewport covers only the HUD's band, starting at viewportY with height
            // viewHeight. The HUD is painted over the 3D image after the target is released.
            graphics3D.bindTarget(graphics);
            graphics3D.setViewport(0, viewportY, 240, viewHeight);

            try {
                graphics3D.render(this.world);
            } finally {
                graphics3D.releaseTarget();
            }

            this.hud.paint(graphics);
        }

    }

    public final void release() {
        // Cars, sprites, track and camera are freed, and the Graphics3D camera and lights are
        // cleared, before the scene leaves manager. Clearing ready makes paint skip drawing, while
        // hud stays alive until destroy.
        for (int i = 0; i < this.carCount; ++i) {
            this.cars[i].clearReferences();
            this.cars[i] = null;
        }

        this.playerCar = null;
        this.cars = null;
        CarSprite.releaseAll();
        SceneObject.releaseAll();
        this.track.unload();
        this.track = null;
        this.chaseCamera.detach();
        this.chaseCamera = null;
        this.ready = false;
        graphics3D.setCamera(null, null);
        graphics3D.resetLights();
        manager.removeObject(this);
    }

    public final void destroy() {
        this.hud.release();
        this.hud = null;
        super.destroy();
    }

    public final void pause() {
        // pause only sets flags. resume then opens the pause menu instead of continuing play, so
        // the race comes back stopped, and the HUD is marked for a full repaint.
        this.active = false;
        this.paused = true;
    }

    public final void resume() {
        if (this.paused) {
            GameFlow.showPauseMenu();
            keys.clearTransient();
            this.hud.markDirty();
            this.paused = false;
        }

    }
}
