package unnamed;

/**
 * An item that takes the four directions.
 */
public interface Navigable {

    /**
     * Implementations may leave a direction empty, as TrackPreview does with left and right.
     */
    public abstract void onUp();

    public abstract void onDown();

    public abstract void onLeft();

    public abstract void onRight();
}
