package unnamed;

/**
 * Receives the menu events of the data-driven screens.
 */
public interface EventListener {

    /** An item was selected or changed; returns true when handled. */
    public abstract boolean select(int screenId, int menuId, int itemId, int param, MenuItem sender);

    /** The screen is about to leave the given index. */
    public abstract boolean leave(int screenId, int index, Menu menu);

    /** Returns the index to load in place of the given one, 0x80000000 for none. */
    public abstract int resolve(int screenId, int index);

    /** The screen has loaded the given index. */
    public abstract boolean enter(int screenId, int index, Menu menu);

    /** Returns the target of an action taken on the given index. */
    public abstract int dispatch(int screenId, int index, int action);
}
