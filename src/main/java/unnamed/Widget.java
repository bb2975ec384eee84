package unnamed;

/**
 * A menu item.
 */
public interface Widget {
}
