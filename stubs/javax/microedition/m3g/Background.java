// Stand-in for JSR-184 (javax.microedition.m3g): keeps the scene graph and the numbers,
// but draws no 3D.
package javax.microedition.m3g;

public class Background extends Object3D {

    public static final int BORDER = 32;
    public static final int REPEAT = 33;

    int color;
    boolean colorClearEnabled = true;
    Image2D image;
    int imageModeX = BORDER;
    int imageModeY = BORDER;
    int cropX;
    int cropY;
    int cropWidth;
    int cropHeight;

    public Background() {
    }

    /** ARGB; Graphics3D fills with its RGB part. */
    public void setColor(int argb) {
        color = argb;
    }

    public void setColorClearEnable(boolean enable) {
        colorClearEnabled = enable;
    }

    public void setImage(Image2D image) {
        if (image != null && image.format != Image2D.RGB && image.format != Image2D.RGBA) {
            throw new IllegalArgumentException("image must be RGB or RGBA");
        }
        this.image = image;
        if (image != null) {
            setCrop(0, 0, image.width, image.height);
        }
    }

    public void setImageMode(int modeX, int modeY) {
        if ((modeX != BORDER && modeX != REPEAT) || (modeY != BORDER && modeY != REPEAT)) {
            throw new IllegalArgumentException("mode must be BORDER or REPEAT");
        }
        imageModeX = modeX;
        imageModeY = modeY;
    }

    public void setCrop(int cropX, int cropY, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("negative crop size");
        }
        this.cropX = cropX;
        this.cropY = cropY;
        this.cropWidth = width;
        this.cropHeight = height;
    }
}
