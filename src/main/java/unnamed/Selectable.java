/*
 * Lets a menu read an item's status and tag, activate it, and route text input.
 */
package unnamed;

public interface Selectable {

    public abstract int getStatus();

    public abstract int getTag();

    public abstract boolean activate();

    public abstract boolean handleTextInput();
}
