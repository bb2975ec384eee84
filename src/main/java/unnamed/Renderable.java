package unnamed;

/**
 * A list item that lays out and paints its own children.
 */
public interface Renderable {
}
