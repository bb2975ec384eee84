/*
 * Keeps a ring of eight particles under the car's root node and starts them at a fixed offset or
 * at its mirror across x. head is the next slot to write and count the number in use, so the
 * oldest sits count slots behind head. update advances live particles by 50 and returns finished
 * ones from the oldest end to the free pool.
 */
package unnamed;

import javax.microedition.m3g.Group;

public final class ParticleEmitter {

    ParticleEmitter(PlayerCar car, float offset[]) {
        Particle.initShared();
        Hud.copyVector3(position, offset);
        Hud.copyVector3(mirroredPosition, offset);
        mirroredPosition[0] = -mirroredPosition[0];
        group = car.getCarRoot();
        head = 0;
        count = 0;

        for (int i = 0; i < 8; i++) {
            particles[i] = new Particle(group);
        }

        timer = 0;
    }

    private int nextSlot() {
        int i = head++;
        if (head >= 8) {
            head = 0;
        }
        count++;
        return i;
    }

    public final void spawnPair() {
        // A pair needs two slots, so it starts only when at most 6 are in use; otherwise neither
        // particle starts.
        if (count <= 6) {
            particles[nextSlot()].start(position);
            particles[nextSlot()].start(mirroredPosition);
        }
        timer = 0;
    }

    public final void spawnFirst() {
        if (count < 8) {
            particles[nextSlot()].start(position);
        }
        timer = 0;
    }

    public final void spawnSecond() {
        if (count < 8) {
            particles[nextSlot()].start(mirroredPosition);
        }
        timer = 0;
    }

    public final void update(int i) {
        timer += 50;
        int j = 0;
        boolean flag = false;
        int k;
        // Example: head 2 and count 5 give k = -3 + 8 = 5, visiting slots 5, 6, 7, 0, 1.
        if ((k = head - count) < 0) {
            k += 8;
        }
        // walk from the oldest particle; expired ones are recycled until a live one is met
        for (int l = 0; l < count; l++) {
            Particle particle;
            if (!(particle = particles[k]).isActive()) {
                // Only finished particles older than the first live one are reset and removed from
                // count. A younger one that finishes stays counted until every older particle has
                // also finished.
                if (!flag) {
                    j++;
                    particle.reset();
                }
            } else {
                particle.update(50);
                flag = true;
            }
            if (++k >= 8) {
                k = 0;
            }
        }

        count -= j;
    }

    public final void release() {
        for (int i = 0; i < 8; i++) {
            particles[i].release();
        }
        particles = null;
        Particle.releaseShared();
        position = null;
        mirroredPosition = null;
    }

    private Particle particles[] = new Particle[8];
    private int count;
    private int head;
    private int timer;
    private float position[] = new float[3];
    private float mirroredPosition[] = new float[3];
    private Group group;
}
