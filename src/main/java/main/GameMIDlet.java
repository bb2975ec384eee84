package main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameObject;
import unnamed.SoundPlayer;
import unnamed.Util;

/** Base MIDlet with thread safe support multiple GameObjects. */
public  class GameMIDlet extends MIDlet implements Runnable 
{
  //Flags
  public static String appVersion;
  /**
   * Lifecycle state, STATE_NEW until the first startApp(); only startApp, pauseApp and quit change
   * it.
   */
  private int state = STATE_NEW;
  private static final int STATE_NEW            = 0;  
  private static final int STATE_PAUSED         = 1;
  private static final int STATE_RUNNING        = 2;
  private static final int STATE_TERMINATED     = 3;
  public boolean running = true;
  /**
   * Set when the loop has a wake or short wait coming; while true, wakeLoop() skips the notify.
   * Volatile because the canvas event thread and the loop thread both touch it.
   */
  public volatile boolean wakePending;
  private boolean destroyRequested;
  
  private Display display;
  private GameCanvas canvas;
   
  public  static GameMIDlet instance;
  private Object lock = new Object();
  
  // Vector objects: Registered objects must respect the order, from lowest to highest priority
  private Vector objects;
  private Vector pendingObjects;
  private boolean dirty;
  private int elapsedTime;
  private int lastTime;  
  /**
   * Starts at -1, so the loop updates on the first pass; a value of 0 makes the loop wait until
   * notified.
   */
  private long lastFrameTime = -1;
  private int frameTime;
  
  public static boolean destroyed;
      
  protected void initObjects () 
  {
    objects = new Vector();
    pendingObjects = new Vector();
    dirty = false;
  }

  /**
   * Destroys objects from last to first, then drops both vectors; any later addObject or renderAll
   * will fail until initObjects() runs again.
   */
  protected void releaseObjects() 
  {
    int size = objects.size();
    GameObject obj;
    while (--size >= 0) 
	{
      obj = (GameObject) objects.elementAt(size);
      obj.destroy();
    }

    objects.removeAllElements();

    objects = null;
    pendingObjects = null;

    dirty = false;
  }
  
  public synchronized void pauseAll() 
  {
    if(Alonso.music != null && !Alonso.musicDisabled)
    {
    	SoundPlayer.stopAll();
    }
    
    if (objects != null) 
	{
      int size = objects.size(); 
      GameObject obj;
      for (int i = 0; i < size; i++) 
	  {
        obj = (GameObject) objects.elementAt(i);
        obj.pause();
      }
    }
    
  }

  /**
   * Unlike pauseAll(), this reads objects without a null check, so calling it after
   * releaseObjects() throws.
   */
  public synchronized void resumeAll() 
  {  
  	if(Alonso.music != null && !Alonso.musicDisabled)
  	{
  	  Alonso.music.start(-1);
  	}
  	
    int size = objects.size();
    GameObject obj;
    for (int i = 0; i < size; i++) 
    {
      obj = (GameObject) objects.elementAt(i);
      obj.resume();
    }
  }

  /** Queues an object to be inserted on the next pass */
  public final void addObject(GameObject object) 
  {
    pendingObjects.addElement(object);
    dirty = true;
  }

  /**
   * Only marks the object; it stays in the list, and is still updated and painted, until the next
   * processPending() removes and destroys it.
   */
  public final void removeObject(GameObject object) 
  {
    object.removed = true;
    dirty = true;
  }

  /**
   * Ends the loop's wait early. A second call before the loop runs again does nothing, and so does
   * any call after quit().
   */
  public final void wakeLoop () 
  {
    if (wakePending || destroyRequested) 
      return;

    wakePending = true;

      synchronized (lock) 
      {
        lock.notify();
      }
  }
  
  protected void startApp() 
  {
      GameMIDlet.instance = this;
	  // The first start builds the object lists, shows the canvas and applies objects queued so
	  // far, all before the loop thread exists.
	  if (state == STATE_NEW) 
	  {
		state = STATE_RUNNING;
		initObjects();
		display.setCurrent(canvas);
		processPending(); 
		// lastTime has to be set before the thread starts, or the first elapsedTime would be
		// measured from 0 and come out huge.
		lastTime = (int) System.currentTimeMillis(); // do it before thread start!
		(new Thread(this)).start();
	  } 
	  else if (state == STATE_PAUSED) 
	  { 
	  	// Music is started here and again in resumeAll(), unless a race has turned it off.
	  	if(Alonso.music != null && !Alonso.musicDisabled)
	  	{
	  	  Alonso.music.start(-1);
	  	}
		state = STATE_RUNNING;
	    resumeAll();
		wakeLoop();    
	  }
  }

  protected void pauseApp() 
  {
    // Holding the canvas monitor means pausing cannot happen while updateAll() is updating
    // objects.
    synchronized (canvas) 
	{
	  	if (state == STATE_RUNNING) 
	  	{
		  wakePending = false;
		  pauseAll();
		  state = STATE_PAUSED;
	    }
    }
  }

  /**
   * Called from run() once the loop ends. Each destroy step swallows its own exceptions, so
   * destroyed always ends up true.
   */
  public void quit() 
  {
    running = false;
    destroyRequested = true;
    state = STATE_TERMINATED;

    try 
    {
      destroyApp(false);
    } 
    catch (Exception ex) 
    {
    }

    destroyed = true;
  }

  protected void destroyApp(boolean unconditional) 
  {
    try 
	{
      releaseObjects(); 
      SoundPlayer.release();

      unlockGame();  
    } 
    catch (Exception ex) 
    {
    }

    try 
    {
    	if(Alonso.music != null)
    	{
      	  SoundPlayer.stopAll();
    	}
    	
      	SoundPlayer.release();
    } 
    catch (Exception ex) 
    {
    }

    try 
    {
      notifyDestroyed();
    } 
    catch (Exception ex) 
    {
    }
  }

  public void run() 
  {    
    lockGame();  
    
	// Any Throwable, including an Error, ends the loop without a message and goes straight to
	// quit().
	try 
	{
      int nextIn;
	  while (running) 
	  { 
	    nextIn = 0;
        if(lastFrameTime == 0)
        {
          nextIn = Integer.MAX_VALUE; // Will be suspended infinitely
        }
        else
        {
	      frameTime = (int) (System.currentTimeMillis() - lastFrameTime);
		  nextIn = updateAll();
	    }    
	    
	    if (running) 
	    {
          synchronized (lock) 
          {
            try 
            {
              // wait(0) waits until notified, so MAX_VALUE ("no repeat") becomes 0 here.
              lock.wait((Integer.MAX_VALUE == nextIn ) ? 0 : nextIn); // (0) will ever wait unless notify() is called
            } 
            catch (InterruptedException ex) 
            {
            }
          }
        }   
      }
    } 
    catch (Throwable ex) 
    {
    }

    quit();
  }

  public void resetTimer() 
  {
    lastTime = (int) System.currentTimeMillis();
  }

  /** The main game loop.  
   *  Synchronized with MIDlet pauseApp() and also with 
   *  any external threads which communicate with the game 
   * *
   * @return a duration (in milliseconds) after which the loop should be repeated. Integer.MAX_VALUE for no repeat.
   */
      
  private int updateAll() 
  {
    int consumedTime;
    GameObject obj;
	int delay;
	int shortestDelay = Integer.MAX_VALUE; // default: don't repeat  
	int currentTime = (int) System.currentTimeMillis();
	
	// Cleared before the update, so a key press during the frame can wake the loop again.
	wakePending = false;
	
	synchronized (canvas) 
	{
	  // elapsedTime is the wall-clock time since the last frame or the last resetTimer(), passed
	  // unchanged to every update().
	  elapsedTime = currentTime - lastTime;
	  lastTime = currentTime;
	  try 
	  {
	    if (GameObject.current != null) 
	    {
	      (GameObject.current).prepare();
	    } 

	    int size = objects.size();
	    int i = 0;
	    // Stops early if running goes false. An exception from any object skips the rest of this
	    // frame's updates.
	    while (i < size && running) 
	    {
	      obj = (GameObject) objects.elementAt(i);
	
	      // call active objects only
	      if (obj.active && (delay = obj.update(elapsedTime)) < shortestDelay) 
          {
            shortestDelay = delay;
          }
	      i++;
	    }
	  } 
	  catch (Exception ex) 
	  {
	  }
	}
	
	// repaint and update canvas  
	if (running) 
	{
      // serviceRepaints() blocks until paint() finishes, so rendering ends before pending changes
      // are applied.
      canvas.repaint();
      canvas.serviceRepaints();
      
      // process pending object insertions and removals
	  if (processPending())
	  { 
	  	shortestDelay = 1; // we do have pending objects ? just 1 msec wait please...
	  }
	  // A wake that came during this frame found no wait to end: the next frame comes at once.
	  if (wakePending)
	  {
	  	shortestDelay = 1;
	  }
      	
      consumedTime = (int) System.currentTimeMillis() - currentTime;
      
      // Work time is taken off the wait, e.g. 40ms asked, 15ms used, 25ms wait; it never drops
      // below 1ms.
      if (Integer.MAX_VALUE != shortestDelay) 
      {
        shortestDelay -= consumedTime;
        if (shortestDelay <= 0) 
          shortestDelay = 1;
          
        // Waits of 100ms or less count as a wake already coming, so wakeLoop() skips the extra
        // notify.
        wakePending = (shortestDelay <= 100);
      }
	}
    return  shortestDelay;
  }
  
  /** Render all game objects */
  public final void renderAll(Graphics g) {
    GameObject obj;

    int size = objects.size();

    for (int i = 0; i < size; i++) {
      obj = (GameObject) objects.elementAt(i);

      if (obj.visible) {
        obj.paint(g);
      }
    }
  }

  /**
   * Removes flagged objects first, then inserts queued ones. Returns true if the list changed, so
   * the loop comes back after 1ms.
   */
  public boolean processPending() 
  {
    int size, i;
    GameObject obj, obj2;
    int targetPriority;
    int idx = 0;
    boolean changed = false;

    if (dirty) 
	{
      dirty = false;

      // check for garbage
      i = 0;
      size = objects.size();
      while (i < size) 
	  {
        obj = (GameObject) objects.elementAt(i);
        if (obj.removed) 
		{
          objects.removeElementAt(i);
          obj.destroy();
          size--;
          changed = true;
        } 
        else 
	    {
          i++;
        }
      }

      Util.collectGarbage();

      // determine how many pending objects exist, if any
      size = (pendingObjects != null) ? pendingObjects.size() : 0;

      // check sequential for all pending objects
      for (i = 0; i < size; i++) 
	  {
        obj = (GameObject) pendingObjects.elementAt(i);

        // search for next higher priority and insert the current canvas at this point
        targetPriority = obj.priority;

        idx = 0;
        int currentSize = objects.size();
        // Goes before the first object of equal or higher priority, so a newly added object is
        // updated and painted before older ones of the same priority.
        while (idx < currentSize)  
		{
          obj2 = (GameObject) objects.elementAt(idx);
          if (obj2.priority >= targetPriority) 
		  {
            break;
          }
          idx++;
        }
        obj.attach(this);
        objects.insertElementAt(obj, idx);

        changed = true;
      }
      if (pendingObjects != null) 
      {
        pendingObjects.removeAllElements();
      }
    
      Util.collectGarbage();
      // Resetting the timer keeps the time spent on list changes out of the next frame's
      // elapsedTime.
      resetTimer();
    }


    idx = (objects != null) ? objects.size() : 0;
    
    // This loop only reads elements and has no effect.
    while (--idx >= 0) 
    {
       obj = (GameObject) objects.elementAt(idx);
    }
    
    return changed;
  }
 
  private synchronized void lockGame() 
  {
  }

  private synchronized void unlockGame() 
  {
  }
  
  public GameMIDlet() 
  {
      GameMIDlet.appVersion  = getAppProperty("MIDlet-Version");
      display = Display.getDisplay(this);
      GameCanvas gc = new GameCanvas(this);
    
      gc.setFullScreenMode(true);
      canvas = gc;
  }
}
