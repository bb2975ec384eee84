package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Builds a screen's content from the interface data. Index -1 sets the screen's own font,
 * colours and soft keys.
 */
public abstract class ScreenLoader {

    /**
     * Implementations read their part from in and may throw IOException on short or bad data.
     */
    public abstract void load(DataInputStream in, Screen screen, int screenId, int index) throws IOException;
}
