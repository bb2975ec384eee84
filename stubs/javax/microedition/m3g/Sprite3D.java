// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Sprite3D extends Node {

    boolean scaled;
    Image2D image;
    Appearance appearance;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Sprite3D(boolean scaled, Image2D image, Appearance appearance) {
        if (image == null) {
            throw new NullPointerException("image is null");
        }
        this.scaled = scaled;
        this.image = image;
        this.appearance = appearance;
        cropWidth = image.width;
        cropHeight = image.height;
    }

    /** A negative width or height mirrors the sprite. */
    public void setCrop(int cropX, int cropY, int width, int height) {
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }
}
