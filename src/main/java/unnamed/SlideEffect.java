/*
 * Slides a menu's visible items in from the left over a set duration. resetPositions moves each
 * visible item 240 pixels left and records that as its base; each update then places items at base
 * plus a share of 240 that grows with elapsed time, ending at their former x. When the slide ends,
 * all items are enabled again, except that one item stays disabled on one screen and menu.
 */
package unnamed;

public final class SlideEffect extends Scroller {

    private Menu menu;
    private int duration;
    private float invDuration;
    private int elapsed;

    public SlideEffect(Menu menu, int duration, int[] initialOffsets) {
        offsets = initialOffsets;
        this.duration = duration;
        invDuration = 1.0f / duration;
        this.menu = menu;
        elapsed = 0;
    }

    public final int update(int deltaTime) {
        // Once elapsed equals duration the slide is over and items are no longer moved.
        if (elapsed != duration) {
            elapsed += deltaTime;

            if (elapsed > duration) {
                elapsed = duration;
            }

            if (menu != null) {
                // elapsed / duration of 240 pixels: duration 500 and elapsed 250 give 120.
                int offsetPixels = (int) (elapsed * invDuration * 240.0f);

                for (int i = menu.items.size() - 1; i >= 0; i--) {
                    MenuItem item = menu.getItem(i);
                    if (item.isVisible()) {
                        item.setX(offsetPixels + item.getBaseX());
                    }
                }

                if (elapsed == duration) {
                    for (int i = menu.items.size() - 1; i >= 0; i--) {
                        menu.getItem(i).setEnabled(true);
                    }

                    int screenId = menu.getScreenId();
                    int menuId = menu.getMenuId();
                    // On screen 0 with menu 1, item 11 stays disabled, so that menu needs at least
                    // 12 items.
                    if (screenId == 0) {
                        switch (menuId) {
                            case 1:
                                menu.getItem(11).setEnabled(false);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // Asks to be updated again in 50; while the slide runs this value is returned, and
            // Integer.MAX_VALUE once it is over.
            return 50;
        }
        return Integer.MAX_VALUE;
    }

    protected final void resetPositions() {
        // Runs only when the inherited position is 0; visible items move 240 left and their base
        // moves with them, so the slide brings them back to where they were.
        if (menu != null && super.position == 0) {
            int itemX;

            for (int i = menu.items.size() - 1; i >= 0; i--) {
                MenuItem item = menu.getItem(i);
                if (item.isVisible()) {
                    itemX = item.getX() - 240;
                    item.setX(itemX);
                    item.setBaseX(itemX);
                }
            }
        }
    }
}
