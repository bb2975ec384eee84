/*
 * Uses the base key mapping unchanged, with no extra keys.
 */
package unnamed;

public final class PlainKeyState
        extends KeyState {
}
