package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

/** Final LCDUI Canvas */
public final class GameCanvas extends Canvas 
{
  /** The related GameMIDlet */
  private GameMIDlet midlet;
  
  /** Instantiates a GameCanvas to display the specified MIDlet */
  public GameCanvas(GameMIDlet midlet) 
  {
    this.midlet = midlet;
  }

  /** Paints the canvas and the contained objects */
  protected final void paint(Graphics g)
  {
    midlet.renderAll(g);
  }

  /** Invoked when the current screen receives a key down event */
  protected final synchronized void keyPressed(int keyCode) 
  {
    // Sync-call to the current GameObject's keyPressed()
	if (GameObject.current != null) 
	{
      GameObject.current.keyPressed(this, keyCode);
      // Schedule loop
      midlet.wakeLoop();
	}  
  }

  /** Invoked when the current screen receives a key up event */
  protected final synchronized void keyReleased(int keyCode) 
  {
    // Sync-call to the current GameObject's keyReleased()
  	if (GameObject.current != null) 
  	{
	    GameObject.current.keyReleased(this, keyCode);
  	}
  }

  /** Called when the canvas is made visible */    
  protected final void showNotify() 
  {
      // Showing the canvas resumes objects and wakes the loop, which may be waiting with no
      // timeout.
      midlet.resumeAll();
      midlet.wakeLoop();
  }

  /** Called when the canvas is hidden and made invisible */      
  protected final void hideNotify() 
  {
      // Clearing the flag lets the next wakeLoop() notify again after the canvas is shown.
      midlet.wakePending = false;
      midlet.pauseAll();
  }
}
