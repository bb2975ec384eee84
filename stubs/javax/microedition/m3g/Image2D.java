// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Image2D extends Object3D {

    public static final int RGB = 99;
    public static final int RGBA = 100;

    int format;
    int width;
    int height;
    byte[] pixels;

    /** Only RGB (3 bytes a pixel) and RGBA (4 bytes a pixel) are kept. */
    public Image2D(int format, int width, int height, byte[] image) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        if ((format != RGB && format != RGBA) || width <= 0 || height <= 0) {
            throw new IllegalArgumentException("bad format or size");
        }
        if (image.length < width * height * (format == RGBA ? 4 : 3)) {
            throw new IllegalArgumentException("image array too short");
        }
        this.format = format;
        this.width = width;
        this.height = height;
        // Keeps the caller's array, while JSR-184 copies the pixels.
        this.pixels = image;
    }
}
