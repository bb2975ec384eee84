package unnamed;

/**
 * A screen or menu that paints its items.
 */
public interface Drawable {
}
