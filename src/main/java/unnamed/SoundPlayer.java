/*
 * Plays sound resources through one Player shared by all instances. Each instance keeps a
 * "/"-prefixed resource path and an id, and start() closes any open player, builds a new one from
 * the resource stream, sets the loop count, starts it and then applies the stored volume. init
 * stores the display, volume and vibration flag that vibrate, playTone, setVolume and start read
 * later.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/** J2ME sound player. */
public class SoundPlayer
{
  private final static String[ ] MIME_TYPES = 
  {
     "audio/x-wav", // WAV
     "audio/midi",  // MIDI
     "audio/x-tone-seq" // Tone
  };
  
  /**
   * The single shared Player, so starting any sound first closes whatever sound is already
   * playing.
   */
  private static Player player;
  private static Display display;

  private static int volume;
  private static boolean vibrationEnabled;

  private static int idCounter = 0;

  private int id;
  private String resourcePath;
  private int mimeIndex; // index into MIME_TYPES
  
  /**
   * Compared against an instance id by stopIfActive; start sets it, and stopPlayer and release
   * reset it to -1.
   */
  private static int activeId = -1;

  private static Class resourceClass;

  public static void init (Display disp, int snd_Volume, boolean vibrationEnabled) 
  {
    display = disp;
    volume = snd_Volume;
    SoundPlayer.vibrationEnabled = vibrationEnabled;
    
    // Check MIME supported types
    String[ ] supportedTypes = javax.microedition.media.Manager.getSupportedContentTypes(null);
    
    for (int i=0; i < supportedTypes.length; i++)
    {
      // WAV
      if(supportedTypes[i].equals(MIME_TYPES[0]))
      {
      }
      
      // MIDI
      if(supportedTypes[i].equals(MIME_TYPES[1]))
      {
      }
      
      // Tone
      if(supportedTypes[i].equals(MIME_TYPES[2]))
      {
      }
    }
  }

  public final void stopIfActive() 
  {
    if (activeId == id) 
    {
      stopPlayer();
    }
  }
  
  public SoundPlayer (String resource, int mimeIndex) 
  {
    this.resourcePath = "/" + resource;
    // Ids come from a static counter starting at 0, so each constructed instance gets a different
    // id.
    this.id = SoundPlayer.idCounter++;
    this.mimeIndex = 1; // MIDI is always used
  }

  public static void vibrate (int milliseconds) 
  {
    if(vibrationEnabled)
    {
	 display.vibrate(milliseconds);
    }
  }
  
  public static void setVibrationEnabled(boolean b)
  {
    vibrationEnabled = b;
  }
  
  public static void playTone(int note, int duration) 
  {
    if (Settings.soundEnabled && volume > 0) 
    {
      try 
      {
        Manager.playTone(70, duration, volume);
      } 
      catch (Exception ex) 
      {
      }
    }
  }

  /**
   * Sets the specified volume level.
   *
   * @param level the volume level to apply
   */
  public static void setVolume (int level) 
  {
    SoundPlayer.volume = level;

    if (player != null) 
    {
      int state = player.getState();
      // The level is only pushed while the player is REALIZED or STARTED; otherwise the stored
      // volume waits until start calls setVolume again.
      if (state == Player.REALIZED || state == Player.STARTED) 
      {
        ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
      }
    }
  }

  public final void play() 
  {
    start(1);
  }
  
  public static void stopAll() 
  {
    stopPlayer(); 
  }
  
  public final void start(int loopCount) 
  {
    activeId = id;
    if (volume != 0) 
    {
      String resource = resourcePath;
      int mimeIdx = mimeIndex;

      stopPlayer();

      try 
      {
        // The resource class is resolved once and cached. If creation throws, player stays null,
        // and the following calls fail inside their own try blocks, so no sound plays.
        player = Manager.createPlayer((resourceClass == null ? (resourceClass = SoundPlayer.loadClass("aa")) : resourceClass).getResourceAsStream(resource), MIME_TYPES[mimeIdx]);
      } 
      catch (Exception ex) 
      {
      }

      if(loopCount != 1)
      {
        try 
        {
          player.setLoopCount(loopCount);
        } 
        catch (Exception ex) 
        {
        }
      }

      try 
      {
        player.start(); // Start sound

        // Volume is set after start(), when the player is STARTED and setVolume will apply it.
        setVolume(volume); // and set volume level
      } 
      catch (Exception ex) 
      {
      }
    }
  }

  private static void stopPlayer() 
  {
    if (player != null) 
    {
      try 
      {
        player.close();
      } 
      catch (Exception ex) 
      {
      }
      player = null;
    }

    activeId = -1;
  }

  public static void release() 
  {
    if (player != null) 
    {
      try 
      {
        player.close();
      } 
      catch (Exception ex) 
      {
      }
          
      player = null;
    }
    
    activeId = -1;
  }
  
  private static Class loadClass (String className) 
  {
      try 
	  {
          return Class.forName (className);
	  } 
	  catch (ClassNotFoundException e) 
	  {
          // Rethrown as an Error, so it passes through the catch (Exception) blocks around
          // createPlayer in start.
          throw new NoClassDefFoundError (e.getMessage());
	  }
  }
}
