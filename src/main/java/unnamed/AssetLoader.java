package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Loader;

/**
 * Loads a resource by its name: a .png gives an Image, a .mid a SoundPlayer and a .m3g the root
 * Object3D of the file. A missing or unreadable resource gives null.
 */
public final class AssetLoader {

    public static Object load(String name) {
        return load(name, false);
    }

    /** With collect set, memory is collected first, before a large asset. */
    public static Object load(String name, boolean collect) {
        if (collect) {
            Util.collectGarbage();
        }
        try {
            if (name.endsWith(".png")) {
                // Resources are looked up from the root of the jar.
                return Image.createImage("/" + name);
            }
            if (name.endsWith(".mid")) {
                return new SoundPlayer(name, 1);
            }
            // Any other name goes through the M3G Loader, and only the first root object is kept.
            // Only an IOException becomes null.
            return Loader.load("/" + name)[0];
        } catch (IOException e) {
            return null;
        }
    }
}
