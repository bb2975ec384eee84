package unnamed;

/**
 * Moves a menu's items over time.
 */
public abstract class Scroller {

    protected int[] offsets;
    protected int position;

    /** Puts the items back at the given position and starts the movement from there. */
    public final void scrollTo(int position) {
        // Set before resetPositions runs, so subclasses read the new value there.
        this.position = position;
        resetPositions();
    }

    /** Advances by the elapsed ms; returns the delay before the next step, MAX_VALUE for none. */
    public abstract int update(int elapsed);

    protected abstract void resetPositions();
}
