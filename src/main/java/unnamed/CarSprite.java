/*
 * Drives a computer-controlled car along the track and draws it as a flat sprite whose image
 * depends on the angle it is seen from. attach renders the 3D model offscreen into a seven-frame
 * sheet for each model, or copies the cached sprite, and must run before advance, which crops that
 * sprite. Each advance call runs move, which sets speed either by pacing against ringObjects[0] or
 * from segment speed limits, steps lapDistance and raceDistance, handles segment and lap crossings
 * and places the node. advance then resolves crash recoil and picks the frame from heading plus
 * the shared chase camera's target angle, so setCamera must be called first.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.m3g.Appearance;
import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.CompositingMode;
import javax.microedition.m3g.Graphics3D;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Image2D;
import javax.microedition.m3g.Sprite3D;
import javax.microedition.m3g.Transform;
import javax.microedition.m3g.World;

public final class CarSprite extends SceneObject {

    /**
     * Indexed by index - 1; every entry is 1, so every car uses the pacing branch of move.
     */
    private static final int[] pacingModes = {1, 1, 1, 1, 1, 1, 1, 1};
    /**
     * Indexed by index - 1 for baseSpeed, so only index values 1 to 6 have an entry; index 3 takes
     * 0.83.
     */
    private static final float[] speedFactors = {0.88f, 0.86f, 0.83f, 0.8f, 0.76f, 0.73f};
    private static ChaseCamera chaseCamera;
    /**
     * One sprite per model number, filled on first use by attach, so model numbers must stay
     * within 0 to 9.
     */
    private static Sprite3D[] spriteCache = new Sprite3D[10];
    private int pacingMode;
    private Sprite3D carSprite;
    private float maxSpeedLimit;
    private float baseSpeed;
    private float fastSpeed;
    private float slowSpeed;
    private float speedScale;
    private float maxPositionGap;
    private float minPositionGap;
    private int raceTime;
    private int frameIndex;
    private float prevHeading;

    public static void releaseAll() {
        chaseCamera = null;
    }

    public CarSprite(int objectId, World world, int model, float[] position, float angle) {
        // Cars start staggered behind the line, for example objectId 2 gives lapDistance -1.1,
        // with odd objectId starting at -0.3 to the side and even at +0.3. The speed cap shrinks
        // by 0.08 per index step, so index 3 gets speedScale 0.84. fastSpeed and slowSpeed lie 25%
        // above and below baseSpeed and are the targets of pacing in move.
        super(objectId, world, model, position, angle);
        lap = 0;
        lapDistance = -objectId * 0.4f - 0.3f;
        raceDistance = lapDistance;
        nextSegment = 1;
        currentSegment = 0;
        lateralOffset = 0.3f * ((objectId % 2 == 1) ? -1 : 1);
        frameIndex = 0;
        speedScale = 1.0f - 0.08f * (index - 1);
        maxSpeedLimit = 0.43055555f * speedScale;
        pacingMode = pacingModes[index - 1];
        maxPositionGap = 12.0f;
        minPositionGap = -12.0f;
        baseSpeed = speedFactors[index - 1] * 0.43055555f;
        fastSpeed = baseSpeed * 1.25f;
        slowSpeed = baseSpeed * 0.75f;
    }

    public final void clearReferences() {
        carSprite = null;
        // chaseCamera is static, so clearing it here affects every car until setCamera is called
        // again.
        chaseCamera = null;
        super.clearReferences();
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public static void setCamera(ChaseCamera camera) {
        chaseCamera = camera;
    }

    public final void setPosition(float[] position) {
        posX = position[0];
        posY = position[1];
        // posZ is set only here and is never changed by move, so this lowered height is the one
        // used for every later node translation.
        posZ = position[2] - 0.02f;
    }

    public final void advance(int deltaTime) {
        // The clock stops once lap reaches lapCount, so from then on raceTime is the value
        // getFinishTime returns.
        if (lap < lapCount) {
            raceTime += deltaTime;
        }
        fade();
        move();
        float currentAngle;
        if (crashState != 0) {
            if (crashState == 1) {
                // While the knock-back runs, the heading offset keeps shifting by the remaining
                // speed, in a direction chosen by crashState.
                heading -= speed * 40.0f;
            } else {
                heading += speed * 40.0f;
            }
            
            // Speed drains at twice the normal step; once it reaches zero the car is moved back
            // up to 50 along the track, never below zero.
            speed -= 2.0f * getStepSize();
            
            if (speed < 0.0f) {
               speed = 0.0f;
               if (lapDistance - 50.0f < 0.0f) {
                  raceDistance -= lapDistance;
                  lapDistance = 0.0f;
               } else {
                  raceDistance -= 50.0f;
                  lapDistance -= 50.0f;
               }
               fadeTime = 3000;
               crashState = 0;
               lateralOffset = 0.0f;
            }
         }
        // chaseCamera is shared by all cars and must be set, or this line throws.
        currentAngle = heading + chaseCamera.getTargetAngle();
        
        // A single wrap step brings any sum between -540 and 540 into the range -180 to 180.
        if (currentAngle > 180f) {
            currentAngle -= 360f;
        } else if (currentAngle < -180f) {
            currentAngle += 360f;
        }

        // One sheet frame per 30 degrees of viewing angle
        frameIndex = (Math.abs((int) currentAngle) + 15) / 30;
        // For example an angle of -100 gives (100 + 15) / 30 = 3; results run from 0 to 6,
        // matching the seven rendered frames, and positive angles reuse the same frame mirrored.
        setFrameCrop(frameIndex, currentAngle > 0.0f);
    }

    private void setFrameCrop(int frameIdx, boolean flipped) {
        // Each frame is 32 rows of the 64 by 224 sheet, so frame 3 starts at row 96; a negative
        // crop width makes M3G mirror the image horizontally.
        carSprite.setCrop(0, ((frameIdx << 6) / 2), flipped ? -64 : 64, 32);
    }

    private void adjustSpeed() {
        // The target is the coming segment's speed scaled per car. Speed rises by one step while
        // below both the target and the cap, and drops by a fixed 0.012775 only once it reaches
        // either one plus that amount. Between the two it is left alone, so it does not flip back
        // and forth: with target 0.3, a speed of 0.305 stays put, while 0.313 drops to 0.300225.
        float currentSegmentSpeed = trackData.segmentSpeeds[nextSegment] * speedScale;
        if (speed < currentSegmentSpeed && speed < maxSpeedLimit) {
            speed += getStepSize();
        } else if (speed >= (currentSegmentSpeed + 0.012775f) || speed >= (maxSpeedLimit + 0.012775f)) {
            speed -= 0.012775f;
        }
    }

    protected final void move() {
        float gap;
        // In pacing mode 1 the car speeds up when it is over 12 behind ringObjects[0] and slows
        // when over 12 ahead; otherwise it falls through to the normal speed control.
        switch (pacingMode) {
            case 1:
                // A positive gap means ringObjects[0] is ahead. The break skips adjustSpeed, so
                // neither the segment limit nor the speed cap applies while the car is catching up
                // or holding back.
                gap = ringObjects[0].raceDistance - raceDistance;
                if (gap > maxPositionGap) {
                    if (speed < fastSpeed) {
                        speed += getStepSize();
                    }
                    break;
                }
                if (gap < minPositionGap) {
                    if (speed > slowSpeed) {
                        speed -= getStepSize();
                    }
                    break;
                }
            default:
                adjustSpeed();
        }
        lapDistance += speed;
        raceDistance += speed;

        // Only one segment end is handled per call, so a car that moves more than a segment's
        // length in one step catches up over later calls.
        float segmentEnd = trackData.getDistanceAt(currentSegment);
        // Crossing a segment end advances to the next one; reaching the last segment counts a lap
        // and wraps: one track length is subtracted and the last segment is driven as the
        // stretch before segment 0.
        if (lapDistance >= segmentEnd) {
            if (nextSegment == pointCount - 1) {
                lap++;
            }
            currentSegment = nextSegment;
            nextSegment++;
            if (nextSegment >= pointCount) {
                nextSegment = 1;
                currentSegment = 0;
                lapDistance -= trackData.totalLength;
            }
        }

        // Move aside when close behind the car ahead
        if (rank != 0) {
            // Rank 0 leads and always clears closeBehind. rankOrder maps the rank just above to a
            // ringObjects slot; a negative gap, where this car is already past, also counts as
            // close.
            SceneObject ahead = ringObjects[rankOrder[rank - 1]];
            if (ahead != null) {
                closeBehind = ahead.raceDistance - raceDistance < 0.8f;
            }
        } else {
            closeBehind = false;
        }

        // Lateral offset moves toward ±0.27, its side set by index parity, while closeBehind, and
        // eases back to 0 when not.
        if (lateralOffset != 0.0f || closeBehind) {
            float sideStep;
            if (index % 2 == 0) {
                // Side moves run at 0.8 of the step size and are clamped so that they never
                // overshoot the 0.27 limit on the way out or 0 on the way back.
                sideStep = getStepSize() * 0.8f;
                if (closeBehind && lateralOffset < 0.27f) {
                    lateralOffset += sideStep;
                    if (lateralOffset > 0.27f) {
                        lateralOffset = 0.27f;
                    }
                } else if (!closeBehind && lateralOffset != 0.0f) {
                    lateralOffset -= sideStep;
                    if (lateralOffset < 0.0f) {
                        lateralOffset = 0.0f;
                    }
                }
            } else {
                sideStep = getStepSize() * -0.8f;
                if (closeBehind && lateralOffset > -0.27f) {
                    lateralOffset += sideStep;
                    if (lateralOffset < -0.27f) {
                        lateralOffset = -0.27f;
                    }
                } else if (!closeBehind && lateralOffset != 0.0f) {
                    lateralOffset -= sideStep;
                    if (lateralOffset > 0.0f) {
                        lateralOffset = 0.0f;
                    }
                }
            }
        }
        
        float[] pos = {0.0f, 0.0f, 0.0f};
        // getPositionAt writes the track point's x and y into pos[0] and pos[1] and a heading into
        // pos[2]. The side offset is applied along the segment's unit vector, stored as x,y pairs
        // starting at 2 * segment.
        trackData.getPositionAt(lapDistance, currentSegment, pos);
        posX = pos[0] - trackData.unitVectors[currentSegment << 1] * lateralOffset;
        posY = pos[1] - trackData.unitVectors[(currentSegment << 1) + 1] * lateralOffset;
        prevHeading = heading;
        heading = pos[2];
        // The heading change since the last call sets the turn penalty below: a 10-degree change
        // costs 10 * 2 / 25 * 0.0013888889, about 0.0011 of speed.
        float diff = Math.abs(heading - prevHeading);
        
        // A heading wrap such as 359 to 1 is taken the short way round, as 2.
        if (diff > 180.0f) {
            diff = 360.0f - diff;
        }

        // Slow down in turns
        speed -= diff * 2.0f / 25.0f * 0.0013888889f;
        // The node is placed only here, after the side offset, so advance's frame choice and the
        // drawn position both come from this call.
        node.setTranslation(posX, posY, posZ);
    }
    
    public final int getFinishTime() {
        // A car still racing gets an estimate: raceTime is scaled by the ratio of the full
        // distance from its start offset to the distance covered so far. startPos uses the
        // constructor's formula with index in place of objectId.
        if (lap < lapCount) {
            float startPos = -index * 0.4f - 0.3f;
            float raceLength = trackData.totalLength * lapCount;
            // For example raceTime 60000, raceLength 1000, startPos -0.7 and raceDistance 500 give
            // 60000 * 999.3 / 500 = 119916. With raceDistance zero the float quotient is infinite
            // and the int cast yields Integer.MAX_VALUE.
            int timeMs = (int) (raceTime * (raceLength + startPos) / raceDistance);
            new StringBuffer().append("AI:").append(index).append(" time:").append(timeMs).toString();
            return timeMs;
        }
        return raceTime;
    }

    protected final void attach(World world, int modelIndex) {
        // The first car with a model renders its sheet and takes the cached sprite itself; later
        // cars get a duplicate, so each has its own node and its own crop.
        if (spriteCache[modelIndex] == null) {
            Group modelGroup = (Group) AssetLoader.load("car" + modelIndex + ".m3g", true);
            Image2D spriteImages = renderSpriteSheet(modelGroup);
            CompositingMode compositingMode = new CompositingMode();
            // REPLACE with an alpha threshold drops the pixels that convertPixels made fully
            // transparent and draws the rest opaque.
            compositingMode.setBlending(CompositingMode.REPLACE);
            compositingMode.setAlphaThreshold(0.1f);
            Appearance appearance = new Appearance();
            appearance.setCompositingMode(compositingMode);
            spriteCache[modelIndex] = new Sprite3D(true, spriteImages, appearance);
            // Width is twice the height, matching the 64 by 32 crop of each frame.
            spriteCache[modelIndex].scale(0.4f, 0.2f, 0.4f);
            carSprite = spriteCache[modelIndex];
        } else {
            carSprite = (Sprite3D) spriteCache[modelIndex].duplicate();
        }
        setFrameCrop(0, false);
        world.addChild(carSprite);
        node = carSprite;
    }

    // Renders the model from seven angles, 30 degrees apart, into one RGBA sheet
    private static Image2D renderSpriteSheet(Group modelGroup) {
        Transform modelTransform = new Transform();
        modelTransform.setIdentity();
        Transform cameraTransform = new Transform();
        cameraTransform.setIdentity();
        // The camera is offset along y and z, then turned 90 degrees about x, and stays fixed for
        // all frames; only the model turns.
        cameraTransform.postTranslate(0.0f, -0.88000005f, 0.088f);
        cameraTransform.postRotate(90.0f, 1.0f, 0.0f, 0.0f);
        Camera camera = new Camera();
        camera.setPerspective(39.0f, 1.0f, 0.2f, 25.0f);
        Background background = new Background();
        background.setColor(16711935);
        Image renderTarget = Image.createImage(64, 64);
        Graphics3D renderer = Graphics3D.getInstance();
        Graphics gfx = renderTarget.getGraphics();
        int[] rgbBuffer = new int[64 * 64];
        // Seven frames of 8192 bytes each fill 57344 bytes, exactly the 64 by 224 RGBA image built
        // at the end.
        byte[] byteBuffer = new byte['\uE000']; 
        int frame = 0;
        do {
            if (frame >= 7) {
                break;
            }
            if (frame != 0) {
                // The rotation builds up across frames, so frame n shows the model turned n * 30
                // degrees, from 0 to 180.
                modelTransform.postRotate(30.0f, 0.0f, 0.0f, 1.0f);
            }
            renderer.bindTarget(gfx);
            renderer.clear(background);
            renderer.resetLights();
            renderer.setViewport(0, 0, 64, 64);
            renderer.setCamera(camera, cameraTransform);
            try {
                renderer.render(modelGroup, modelTransform);
            } finally {
                // Releasing in finally frees the render target even when render throws, so
                // Graphics3D is not left bound to the image.
                renderer.releaseTarget();
            }
            renderTarget.getRGB(rgbBuffer, 0, 64, 0, 0, 64, 64);
            // Each frame fills 8192 bytes of the sheet, 32 rows of 64 RGBA pixels, stacked in
            // frame order.
            convertPixels(rgbBuffer, byteBuffer, frame * 8192);
            frame++;
        } while (true);
        return new Image2D(Image2D.RGBA, 64, 224, byteBuffer);
    }

    // Copies the lower half of a frame as RGBA; pixels of the background colour become transparent
    private static void convertPixels(int[] srcColors, byte[] dstBytes, int byteOffset) {
        // Starts at row 32, so only the lower half of the 64 by 64 render is copied.
        int srcIdx = 32 * 64;
        int dstIdx = byteOffset;

        for (int y = 32; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // The top-left pixel is taken as the background key, since clear fills it and the
                // model does not reach that corner.
                if (srcColors[srcIdx] == srcColors[0]) {
                    dstBytes[dstIdx] = 0;
                    dstBytes[dstIdx + 1] = 0;
                    dstBytes[dstIdx + 2] = 0;
                    dstBytes[dstIdx + 3] = 0;
                } else {
                    dstBytes[dstIdx] = (byte) ((srcColors[srcIdx] & 16711680) >> 16);
                    dstBytes[dstIdx + 1] = (byte) ((srcColors[srcIdx] & 65280) >> 8);
                    dstBytes[dstIdx + 2] = (byte) (srcColors[srcIdx] & 255);
                    // A byte of -1 is 0xFF, full alpha.
                    dstBytes[dstIdx + 3] = -1;
                }

                srcIdx++;
                dstIdx += 4;
            }
        }
    }
    
}
