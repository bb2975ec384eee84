/*
 * Builds a 3D view that places a car model inside an interface scene, then animates and renders it
 * into a fixed viewport on a 240x320 screen. The constructor measures the viewport once from a
 * temporary screen layout and stores it in static fields, which createWorld uses for the aspect
 * ratio and paint uses for rendering. The showCar flag controls both animation in update and
 * drawing in paint, while hintPending makes paint draw a text hint once.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

import main.GameMIDlet;

public final class CarView extends Abstract3DScene {
	private boolean showCar = true;
	private boolean opaque = false;
	private World scene;
	private int mode;

	/**
	 * Static geometry is shared by every instance; each new CarView overwrites it.
	 */
	private static int lineHeight;
	private static int viewX;
	private static int viewY;
	private static int viewWidth;
	private static int viewHeight;

	public static boolean hintPending = false;

	public CarView(int modeId, boolean flag) {
		super(0);

		mode = 1;

		// A temporary screen layout supplies the viewport geometry
		Screen screen = new Screen(0, 0, 24);

		screen.getContent().getItem(0);
		lineHeight = screen.getFont().getHeight() - 4;

		ViewportInfo viewport = (ViewportInfo) screen.getContent()
				.getItem(1);

		viewX = viewport.getX();
		viewY = viewport.getY();
		viewWidth = 240 - viewX;
		// The viewport height leaves a text line plus 3 pixels at the bottom for the hint: with
		// viewY 20 and lineHeight 14, 320-20-14-3 gives 283.
		viewHeight = 320 - viewY - lineHeight - 3;

		screen.dispose();
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void start(GameMIDlet application) {
		super.start(application);
	}

	protected World createWorld() {
		scene = (World) AssetLoader.load("car_interface.m3g");

		Group carModel = (Group) AssetLoader.load("car0.m3g", true);

		// Use the model's root group when the file was exported as a whole world
		if (carModel instanceof World) {
			Node firstChild = carModel.getChild(0);

			carModel.removeChild(firstChild);

			carModel = (Group) firstChild;
		}

		float[] translation = new float[3];

		// Nodes are looked up by their M3G user IDs
		((Group) scene.find(455934425)).getTranslation(translation);

		// The car takes the position of the marker group and is turned 90 degrees about the z
		// axis.
		carModel.setTranslation(translation[0], translation[1], translation[2]);
		carModel.setOrientation(90.0F, 0.0F, 0.0F, 1.0F);

		((Group) scene.find(421721094)).addChild(carModel);

		scene.find(86637429);

		new StringBuffer().append("CAR_WIDTH: ").append(viewWidth).toString();
		new StringBuffer().append("CAR_HEIGHT: ").append(viewHeight).toString();

		// The camera aspect follows the viewport, so 240 by 283 gives about 0.85.
		Util.setWorldAspect(scene, (float) viewWidth / viewHeight);

		scene.find(11);

		return scene;
	}

	public void pause() {
		showCar = false;
	}

	public void selectModeOne() {
		showCar = true;

		if (mode != 1) {
			world = scene;
			mode = 1;
		}
	}

	public void selectModeTwo() {
		showCar = true;

		if (mode != 2) {
			world = scene;
			mode = 2;
		}
	}

	public int update(int deltaTime) {
		// Frame time is capped at 90 ms so a long stall does not make the animation jump.
		if (deltaTime > 90) {
			deltaTime = 90;
		}

		super.update(deltaTime);

		// The maximum value tells the caller that nothing is animating.
		int nextFrameTime = Integer.MAX_VALUE;

		if (showCar) {
			nextFrameTime = world.animate(frameTime);
		}

		return nextFrameTime;
	}

	public synchronized void paint(Graphics g) {
		if (!opaque) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}

		if (showCar && world != null) {
			graphics3D.bindTarget(g);
			graphics3D.setViewport(viewX, viewY, viewWidth, viewHeight);

			try {
				graphics3D.render(world);
			} finally {
				// The target is released even if rendering throws, so the Graphics is never left
				// bound.
				graphics3D.releaseTarget();
			}
		}

		if (hintPending) {
			g.setColor(0xFFFFFF);
			// The hint is drawn at the bottom centre and the flag is then cleared, so it appears
			// on one paint only.
			g.drawString(StringTable.get("M120"), 120, 320, 33);
			hintPending = false;
		}
	}

	public void release() {
		scene = null;
	}

	public void destroy() {
		scene = null;

		super.destroy();
	}
}
