package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one image a track, read as name + track + ".png"; up and down step through the three
 * tracks.
 */
public final class TrackPreview extends MenuItem implements Navigable {

    private Image[] images = new Image[3];
    private int track;

    public TrackPreview(int kind, Menu menu, int x, int y, int anchor, String name) {
        super(kind, menu, x, y);
        anchorFlags = anchor;
        for (int i = 0; i < images.length; i++) {
            // paint skips a null entry, so a track without an image shows nothing.
            images[i] = (Image) AssetLoader.load(name + i + ".png");
        }
    }

    /** Shows the given track; the flag is not used by this item. */
    public final void setTrack(int track, boolean flag) {
        // No range check; a track outside 0..2 makes paint throw.
        this.track = track;
    }

    public final void onUp() {
        // Adds length - 1 so the step back never goes negative: up from 0 gives 2.
        track = (track + images.length - 1) % images.length;
    }

    public final void onDown() {
        track = (track + 1) % images.length;
    }

    public final void onLeft() {
    }

    public final void onRight() {
    }

    public final void paint(Graphics g) {
        if (visible && images[track] != null) {
            g.drawImage(images[track], x, y, anchorFlags);
        }
    }

    public final void release() {
        // paint must not run after this, as images is null.
        images = null;
        super.release();
    }
}
