package unnamed;

import javax.microedition.m3g.Camera;
import javax.microedition.m3g.World;

/**
 * The crash camera: it watches the spinning car from further back and, after the respawn, glides
 * to the place of the chase camera behind the car.
 */
final class CrashCamera extends Camera {

    /** Distance behind and height above the car while it spins. */
    private static final float CRASH_DISTANCE = 1.5F;
    private static final float CRASH_HEIGHT = 0.5F;

    private World world;
    private float x;
    private float y;
    private float z;
    private float carZ;

    CrashCamera(float aspectRatio) {
        setPerspective(39.0F, aspectRatio, 0.2F, 25.0F);
    }

    void addTo(World world) {
        this.world = world;
        world.addChild(this);
    }

    void placeAt(float carX, float carY, float carZ, float heading) {
        this.carZ = carZ;
        // Degrees to radians.
        float rad = heading * 0.017453292F;
        // At heading 0 the camera stands at carY - 1.5, behind the car.
        x = carX + (float) Math.sin(rad) * CRASH_DISTANCE;
        y = carY - (float) Math.cos(rad) * CRASH_DISTANCE;
        z = carZ + CRASH_HEIGHT;
        aim(heading);
    }

    /**
     * Glides toward the chase camera's rest place behind the car, at 0.6 a 50 ms, faster than the
     * car can go; returns true once there.
     */
    boolean moveToward(int elapsed, float carX, float carY, float heading) {
        float rad = heading * 0.017453292F;
        // REST_Y[0] is -0.636, so the target is 0.636 behind the car: at heading 0 it is (carX,
        // carY - 0.636, carZ + 0.054).
        float dx = carX + (float) Math.sin(rad) * -ChaseCamera.REST_Y[0] - x;
        float dy = carY - (float) Math.cos(rad) * -ChaseCamera.REST_Y[0] - y;
        // The height comes from the carZ kept by placeAt.
        float dz = carZ + ChaseCamera.REST_Z[0] - z;
        float distance = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // 0.012 per ms is 0.6 per 50 ms. At distance 0 with time elapsed, the quotient is infinite
        // and part is 1.
        float part = Math.min(1.0F, elapsed * 0.012F / distance);
        x += dx * part;
        y += dy * part;
        z += dz * part;
        aim(heading);
        return part == 1.0F;
    }

    private void aim(float heading) {
        setTranslation(x, y, z);
        setOrientation(heading, 0.0F, 0.0F, 1.0F);
        // Tilted to 80 degrees, looking slightly down, where the chase camera stays at 90.
        postRotate(80.0F, 1.0F, 0.0F, 0.0F);
    }

    void release() {
        // addTo must have been called first.
        world.removeChild(this);
        world = null;
    }
}
