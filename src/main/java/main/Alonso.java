package main;

import javax.microedition.lcdui.Display;

import unnamed.AssetLoader;
import unnamed.CarView;
import unnamed.DualKeyState;
import unnamed.GameConfig;
import unnamed.GameFlow;
import unnamed.GameObject;
import unnamed.IntroScreen;
import unnamed.MenuEventHandler;
import unnamed.RaceScene;
import unnamed.Screen;
import unnamed.SoundPlayer;

/**
 * The MIDlet: plays the intro, then shows the menu screens over the car view, and runs the race
 * with its pause menu and results shown over it.
 */
public class Alonso extends GameMIDlet
{
  /** The menu music. */
  public static SoundPlayer music;
  /** Set while a race runs: pausing and resuming the app then leave the music off. */
  public static boolean musicDisabled;
  /** Build flag: a demo build shows the options that a normal build hides. */
  public static boolean demo = false;

  /** The menu screen shown; null while a race runs. */
  public Screen screen;
  /** The screen shown over the race: pause menu, results or options. */
  private Screen overlay;
  private CarView carView;
  private RaceScene race;

  protected void initObjects()
  {
    // GameConfig.load must come before SoundPlayer.init, which reads its volume and vibration
    // settings.
    super.initObjects();
    GameConfig.load();
    Screen.init(new MenuEventHandler());
    GameFlow.setGame(this);
    SoundPlayer.init(Display.getDisplay(this), GameConfig.getVolume(), GameConfig.isVibrationEnabled());
    music = (SoundPlayer) AssetLoader.load("interface.mid");
    IntroScreen intro = new IntroScreen(0, this);
    // The intro receives the keys first.
    GameObject.current = intro;
    addObject(intro);
  }

  /** The intro shows its splash: the car view is built meanwhile. */
  public void onSplashShown()
  {
    carView = new CarView(0, false);
  }

  public void sceneFinished(GameObject obj)
  {
    removeObject(obj);
  }

  /** Shows the given index of a menu screen over the car view. */
  public void setScreen(int id, int index)
  {
    // A null screen means we come from the intro or a race; only this path brings back the car
    // view and the music.
    if (screen != null)
    {
      removeObject(screen);
    }
    else
    {
      // Back from the intro or a race: the car view and the menu music come back.
      if (carView == null || carView.removed)
      {
        carView = new CarView(0, false);
      }
      addObject(carView);
      musicDisabled = false;
      music.start(-1);
    }
    screen = new Screen(1, id, index);
    addObject(screen);
    GameObject.current = screen;
  }

  /** The main menu. */
  public void showMainMenu()
  {
    setScreen(0, 0);
  }

  public void startRace()
  {
    race = new RaceScene(0);
    // The race gets its own DualKeyState in place of the default key state.
    race.keys = new DualKeyState();
    addObject(race);
    GameObject.current = race;
  }

  /** Leaves the menus for the race; they are drawn once more, with the car view's hint, while the race loads. */
  public void leaveMenus()
  {
    removeObject(screen);
    removeObject(carView);
    // With screen null, the next setScreen restores the car view and the music.
    screen = null;
    musicDisabled = true;
    SoundPlayer.stopAll();
  }

  /** Ends the race and what is shown over it. */
  public void endRace()
  {
    if (overlay != null)
    {
      removeObject(overlay);
      overlay = null;
    }
    if (race != null)
    {
      // Each part is released once and cleared, so a second call does nothing.
      race.release();
      race = null;
    }
  }

  /** Shows an index of screen 1 over the race; with pause set the race stops meanwhile. */
  public void showOverlay(int index, boolean pause)
  {
    // Only one overlay is shown at a time: the previous one is removed first.
    if (overlay != null)
    {
      removeObject(overlay);
    }
    overlay = new Screen(2, 1, index);
    addObject(overlay);
    GameObject.current = overlay;
    // Needs a running race: race is used without a check.
    race.active = !pause;
  }

  /** Back from the pause menu to the race. */
  public void closeOverlay()
  {
    removeObject(overlay);
    overlay = null;
    // Needs a running race and an open overlay.
    race.active = true;
    // The pause menu covered the HUD's static parts.
    race.hud.markDirty();
    GameObject.current = race;
  }

  public synchronized void resumeAll()
  {
    super.resumeAll();
    // Pausing hid the car view.
    if (carView != null)
    {
      carView.selectModeOne();
    }
  }
}
