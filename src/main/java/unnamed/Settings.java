/*
 * Global switches for sound and a debug mode, read as static fields.
 */
package unnamed;

public final class Settings {
    public static boolean soundEnabled = true;
    public static boolean debugMode = false;
}
