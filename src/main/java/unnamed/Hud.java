/*
 * Draws the in-race overlay for a fixed 240x320 screen and provides float math helpers. The
 * constructor loads every image and both digit fonts, then copies layout positions from a
 * temporary Screen 0. Game code passes state in through setSpeed, setLapTime, the show methods and
 * setFlag. Each frame it calls update, which counts the message and lap-time timers down by
 * elapsed. paint reads that state: it draws the static frame only on the first frame or after
 * markDirty, the speed digits only after a speed change, and everything else on every call.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Race overlay: speedometer needle, lap digits, lap times, flashing messages, flag arrows and
 * a minimap with car dots. Static helpers at the end are float vector and trig utilities.
 */
public class Hud {

    private Image backgroundImage;
    private Image clockBottomImage;
    private Image clockTopImage;
    private Image arrowsImage;
    /**
     * Height of the top panel image; paint places the message, the lap-time text and the flag box
     * just below it.
     */
    private int backgroundHeight;
    private DigitFont digitsFontOne;
    private DigitFont digitsFontTwo;
    private Image mapImage;
    private int mapWidth;
    private int mapHeight;
    /**
     * Set by setSpeed as speed * 200 * 3.6, truncated; paint scales it once more before drawing
     * it.
     */
    private int speedKmh;
    /**
     * Set by setSpeed and markDirty and cleared once paint has drawn the speed digits, so the
     * number is redrawn only after a change or a full repaint.
     */
    private boolean speedDirty;
    /**
     * Offset of the needle tip from the dial centre; paint draws the needle to (dialX - needleDx,
     * dialY - needleDy).
     */
    private int needleDx;
    private int needleDy;
    /**
     * Last value accepted by showPosition; it starts at 0, so the first non-zero position always
     * produces a message.
     */
    private int position;
    /**
     * Highest lap accepted by setLapTime; paint shows lapsDone + 1 as the current lap.
     */
    private int lapsDone;
    private int raceTime;
    private int splitTime;
    private int lapCount;
    /**
     * Remaining time of the lap-time flash; while it is above 0, paint shows the flash instead of
     * messageText.
     */
    private int lapTimeTimer;
    /**
     * Accumulates elapsed across countDown calls; the thresholds 1000, 2000 and 3000 are compared
     * against it.
     */
    private int countDownTime;
    private int flashTimer;
    private int carCount;
    private boolean firstFrame;
    private String messageText;
    /**
     * Remaining time of messageText; update counts it down and paint shows the text while it is
     * above 0.
     */
    private int messageDuration;
    /**
     * -1 hides the flag box; any other value is the RGB colour that fills the box behind the
     * arrow.
     */
    private int flagColor;
    /**
     * The sign selects a plain or mirrored arrow, and the magnitude selects the 1-based arrow
     * frame; 0 draws nothing.
     */
    private int flagDirection;
    private int[] carDistances;
    private int trackLength;
    private SceneObject[] cars;
    private String lapTimePrefix;
    private Track trackMap;
    public int viewY;
    public int viewHeight;
    private int mapX;
    private int mapY;
    private int digitsOneX;
    private int digitsOneY;
    private int digitsTwoX;
    private int digitsTwoY;
    private int speedX;
    private int speedY;
    private int needleLength;
    private int dialX;
    private int dialY;
    private int frameCounter;
    private int arrowsHeight;

    /**
     * trackLength is truncated to int; update divides a float by it, so a length below 1 gives 0
     * and an infinite quotient that the int cast clamps to Integer.MAX_VALUE.
     */
    public Hud(int carCount, SceneObject[] cars, Track track, int lapCount, float trackLength, int imageIndex) {
        lapTimeTimer = 0;
        frameCounter = 0;
        this.lapCount = lapCount;
        this.cars = cars;
        this.carCount = carCount;
        this.trackLength = (int)trackLength;
        trackMap = track;
        carDistances = new int[this.carCount];
        firstFrame = true;
        speedDirty = true;
        backgroundImage = (Image)AssetLoader.load("interfaceBackground.png");
        clockBottomImage = (Image)AssetLoader.load("reloj_bot.png");
        clockTopImage = (Image)AssetLoader.load("reloj_top.png");
        backgroundHeight = backgroundImage.getHeight();
        digitsFontOne = new DigitFont("numeros1.png");
        digitsFontTwo = new DigitFont("numeros2.png");
        arrowsImage = (Image)AssetLoader.load("arrows.png");
        arrowsHeight = arrowsImage.getHeight();
        // The map image name is built from imageIndex, e.g. 3 gives hud3.png.
        mapImage = (Image)AssetLoader.load((new StringBuffer()).append("hud").append(imageIndex).append(".png").toString());
        mapWidth = mapImage.getWidth();
        mapHeight = mapImage.getHeight();
        messageText = null;
        messageDuration = 0;
        lapTimePrefix = (new StringBuffer()).append(StringTable.get("GLapTime")).append(" ").toString();
        // The HUD layout is read from the items of screen 0
        Screen screen;
        ViewportInfo viewport1 = (ViewportInfo)(screen = new Screen(0, 0, 10)).getContent().getItem(0);
        // paint uses viewY + viewHeight as the bottom edge of the 3D view.
        viewY = viewport1.getY();
        viewHeight = viewport1.getHeight();
        // Items 1 to 5 give, in turn, the minimap origin, the race-time digits, the lap digits,
        // the speed digits and the dial centre; each cast requires that item to be a ViewportInfo.
        ViewportInfo viewport2 = (ViewportInfo)screen.getContent().getItem(1);
        mapX = viewport2.getX();
        mapY = viewport2.getY();
        ViewportInfo viewport3 = (ViewportInfo)screen.getContent().getItem(2);
        digitsOneX = viewport3.getX();
        digitsOneY = viewport3.getY();
        ViewportInfo viewport4 = (ViewportInfo)screen.getContent().getItem(3);
        digitsTwoX = viewport4.getX();
        digitsTwoY = viewport4.getY();
        ViewportInfo viewport5 = (ViewportInfo)screen.getContent().getItem(4);
        speedX = viewport5.getX();
        speedY = viewport5.getY();
        ViewportInfo viewport6 = (ViewportInfo)screen.getContent().getItem(5);
        dialX = viewport6.getX();
        dialY = viewport6.getY();
        // The dial item's length is the needle length that setSpeed scales by sine and cosine.
        needleLength = viewport6.getLength();
        // The screen is needed only for its layout, so it is disposed as soon as the values are
        // copied.
        screen.dispose();
    }

    public final void showCrashed() {
        // The duration is compared with the sum of elapsed values in update; wrong-way uses only
        // 100, so that message disappears unless it is shown again within 100.
        messageDuration = 2300;
        messageText = StringTable.get("GCrashed");
    }

    public final void showWrongWay() {
        messageDuration = 100;
        messageText = StringTable.get("GWrongWay");
    }

    public final void showPosition(int position) {
        // Only a change of position restarts the message, so calling this every frame with the
        // same value does not keep it visible.
        if(this.position != position) {
            this.position = position;
            messageDuration = 2300;
            messageText = (new StringBuffer()).append(StringTable.get("GPosition")).append(" ").append(this.position).append("/").append(GameConfig.carSlots).toString();
        }
    }

    /**
     * mapImage and trackMap are kept; paint after release fails on the null fonts and images.
     */
    public final void release() {
        digitsFontOne.release();
        digitsFontOne = null;
        digitsFontTwo.release();
        digitsFontTwo = null;
        backgroundImage = null;
        clockBottomImage = null;
        clockTopImage = null;
        arrowsImage = null;
        messageText = null;
        carDistances = null;
        cars = null;
        lapTimePrefix = null;
    }

    public final void setSpeed(float speed) {
        // Example: speed 0.1 gives 0.1 * 200 * 3.6 = 72.
        speedKmh = (int)((speed * 200F) * 3.6F);
        // Maps speed linearly to degrees and converts to radians: speed 0 gives -90, 0.43055555
        // gives +90 and half of that gives 0.
        float angle = (speed / 0.43055555F * 180.0F - 90.0F) * 0.017453292F;
        // Because paint subtracts the offset, -90 puts the tip left of the dial (needleDx =
        // needleLength, needleDy = 0), 0 points straight up and +90 points right.
        needleDx = (int)(-needleLength * (float)Math.sin(angle));
        needleDy = (int)(needleLength * (float)Math.cos(angle));
        speedDirty = true;
    }

    public final void setLapTime(int lap, int lapTime) {
        // Only a strictly larger lap short of the lap count counts, so repeats and the
        // finish do not re-trigger the split display.
        if(lap > lapsDone && lap < lapCount) {
            lapsDone = lap;
            splitTime = lapTime;
            // Restarts the flash that paint times with lapTimeTimer % 500.
            lapTimeTimer = 2300;
        }
    }

    /**
     * Timers may fall below 0 because paint tests only for > 0; raceTime is stored as given and
     * drawn each frame.
     */
    public final void update(int elapsed, int raceTime) {
        this.raceTime = raceTime;
        if(messageDuration > 0) {
            messageDuration -= elapsed;
        }
        if(lapTimeTimer > 0) {
            lapTimeTimer -= elapsed;
        }
        if(flashTimer > 0) {
            flashTimer -= elapsed;
        }
        for(int car = 0; car < carCount; car++) {
            // Converts each car's raceDistance to a distance with the 240 scale and the integer
            // track length.
            carDistances[car] = (int)((cars[car].raceDistance * 240F) / trackLength);
        }
    }

    /**
     * Call once per frame starting from time 0; returns true once the accumulated time reaches
     * 3000.
     */
    public final boolean countDown(int elapsed) {
        if(countDownTime == 0) {
            messageText = StringTable.get("CountDown3");
            SoundPlayer.playTone(70, 150);
        }
        // Only one threshold is handled per call. From 0 with elapsed 2500, CountDown3 is replaced
        // by CountDown2, CountDown1 is skipped, and the next call crosses 3000 and shows
        // CountDown0.
        if(countDownTime < 1000 && countDownTime + elapsed >= 1000) {
            messageText = StringTable.get("CountDown2");
            SoundPlayer.playTone(70, 150);
        } else if(countDownTime < 2000 && countDownTime + elapsed >= 2000) {
            messageText = StringTable.get("CountDown1");
            SoundPlayer.playTone(70, 150);
        } else if(countDownTime < 3000 && countDownTime + elapsed >= 3000) {
            messageText = StringTable.get("CountDown0");
            SoundPlayer.playTone(70, 300);
        }
        countDownTime += elapsed;
        // Keeps the message alive while countDown is called; after the last call it ends once
        // update has removed 1500 more.
        messageDuration = 1500;
        if(countDownTime >= 3000) {
            return true;
        } else {
            return false;
        }
    }

    public final void setFlag(int color, int direction) {
        flagColor = color;
        flagDirection = direction;
    }

    public final void clearFlag() {
        flagColor = -1;
    }

    /**
     * Layers in order: the static frame if needed, the needle, the race time, the speed if dirty,
     * either the lap-time flash or the message, the flag box, then the minimap with car dots.
     */
    public final void paint(Graphics graphics) {
        frameCounter++;
        if(firstFrame) {
            graphics.setColor(0);
            // Blacks out the area below the view, bottom edge viewY + viewHeight, on a fixed
            // 240x320 screen.
            graphics.fillRect(0, viewY + viewHeight, 240, 320 - (viewY + viewHeight));
            // Blacks the area from the bottom of the top panel down to the bottom edge of the
            // view.
            graphics.fillRect(0, backgroundHeight, 240, viewY + viewHeight - backgroundHeight);
            graphics.drawImage(backgroundImage, 0, 0, 20);
            graphics.setColor(0x2EAEF1);
            // Two 3-pixel bands in the highlight colour: one under the top panel and one starting
            // 2 pixels below the view.
            graphics.fillRect(0, backgroundHeight, 240, 3);
            graphics.fillRect(0, viewY + viewHeight + 2, 240, 3);
            // Anchor 24 is TOP|RIGHT, so the lower dial half hangs below dialY against the right
            // edge; the upper half uses BOTTOM|RIGHT (40) and is redrawn each frame before the
            // needle.
            graphics.drawImage(clockBottomImage, 240, dialY, 24);
            // Draws the current/total lap counter only with the static frame; the lap flash
            // redraws the current lap at the same place.
            digitsFontTwo.drawRange(lapsDone + 1, lapCount, graphics, digitsTwoX, digitsTwoY);
            firstFrame = false;
        }
        graphics.drawImage(clockTopImage, 240, dialY, 40);
        graphics.setColor(0xFF0000);
        graphics.drawLine(dialX, dialY, dialX - needleDx, dialY - needleDy);
        digitsFontOne.drawValue(raceTime, graphics, digitsOneX, digitsOneY, 20);
        if(speedDirty) {
            // The shown speed is speedKmh scaled and truncated, e.g. 72 becomes 74.
            int speed = (int)(speedKmh * 1.032258F);
            digitsFontOne.drawValue(speed, graphics, speedX, speedY);
            speedDirty = false;
        }
        if(lapTimeTimer > 0) {
            DigitFont digitFont;
            // Within each 500 of remaining time, remainders above 300 use font one and yellow and
            // the rest use font two and red; e.g. 2300 % 500 = 300 picks font two.
            if(lapTimeTimer % 500 > 300) {
                digitFont = digitsFontOne;
            } else {
                digitFont = digitsFontTwo;
            }
            digitFont.drawLabel(lapsDone + 1, graphics, digitsTwoX, digitsTwoY);
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            graphics.setColor(0);
            // Drawing the text in black one pixel down and right, then in colour, gives a drop
            // shadow.
            graphics.drawString((new StringBuffer()).append(lapTimePrefix).append(Util.formatTime(splitTime)).toString(), 1, backgroundHeight + 15 + 1, 20);
            if(lapTimeTimer % 500 > 300) {
                graphics.setColor(0xFFFF00);
            } else {
                graphics.setColor(0xFF0000);
            }
            graphics.drawString((new StringBuffer()).append(lapTimePrefix).append(Util.formatTime(splitTime)).toString(), 0, backgroundHeight + 15, 20);
        } else if(messageDuration > 0) {
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
            graphics.setColor(0);
            // Anchor 17 is TOP|HCENTER, so the message is centred at x 120 with its shadow at 121.
            graphics.drawString(messageText, 121, backgroundHeight + 15 + 1, 17);
            if(messageDuration % 500 > 300) {
                graphics.setColor(0xFFFF00);
            } else {
                graphics.setColor(0xFF0000);
            }
            graphics.drawString(messageText, 120, backgroundHeight + 15, 17);
        }
        if(flagColor != -1) {
            int flagY = backgroundHeight + 7;
            // The square box is arrowsHeight on a side and sits 5 pixels from the right edge; the
            // arrow frames lie side by side in arrowsImage, each arrowsHeight wide.
            int flagX = 240 - 5 - arrowsHeight;
            graphics.setColor(flagColor);
            if(flagDirection > 0) {
                graphics.fillRect(flagX, flagY, arrowsHeight, arrowsHeight);
                // Direction n selects frame n - 1; a negative direction selects frame -n - 1,
                // mirrored horizontally.
                graphics.drawRegion(arrowsImage, (flagDirection - 1) * arrowsHeight, 0, arrowsHeight, arrowsHeight, Sprite.TRANS_NONE, flagX, flagY, 20);
            } else if(flagDirection < 0) {
                graphics.fillRect(flagX, flagY, arrowsHeight, arrowsHeight);
                graphics.drawRegion(arrowsImage, (-flagDirection - 1) * arrowsHeight, 0, arrowsHeight, arrowsHeight, Sprite.TRANS_MIRROR, flagX, flagY, 20);
            }
        }
        // Anchor 6 is VCENTER|LEFT, so mapY is the vertical middle of the map; each dot's y is
        // moved up by half the map height to match.
        graphics.drawImage(mapImage, mapX, mapY, 6);
        // Slots are drawn from last to first, so car 0, the larger blue dot, ends up on top.
        for(int c = GameConfig.carSlots - 1; c >= 0; c--) {
            if(cars[c] == null) {
                continue;
            }
            float x = cars[c].getX();
            float y = cars[c].getY();
            float carX = trackMap.toLocalX(x);
            // The local y is flipped as 1 - y, so a larger track y plots higher on the map.
            float carY = 1.0F - trackMap.toLocalY(y);
            int size;
            if(c == 0) {
                size = 3;
            } else {
                size = 2;
            }
            // Each dot is offset by 1 and then clamped so the whole size-by-size square stays
            // inside the map rectangle; e.g. local x 0.5 on a 60-wide map gives mapX + 29.
            int drawX = mapX + (int)(carX * mapWidth) - 1;
            int drawY = mapY + (int)(carY * mapHeight) - 1;
            if(drawX < mapX) {
                drawX = mapX;
            } else if(drawX > (mapX + mapWidth) - size) {
                drawX = (mapX + mapWidth) - size;
            }
            if(drawY < mapY) {
                drawY = mapY;
            } else if(drawY > (mapY + mapHeight) - size) {
                drawY = (mapY + mapHeight) - size;
            }
            graphics.setColor(c != 0 ? 0xFF0000 : 0x20ADFF);
            graphics.fillRect(drawX, drawY - mapImage.getHeight() / 2, size, size);
        }
    }

    /**
     * Forces the next paint to redraw the static frame and the speed digits.
     */
    public final void markDirty() {
        speedDirty = true;
        firstFrame = true;
    }

    public Hud() {}

    public static void copyVector3(float[] dst, float[] src) {
        dst[0] = src[0];
        dst[1] = src[1];
        dst[2] = src[2];
    }

    /**
     * Writes only x and y; dst[2] is left unchanged.
     */
    public static void subtractVectors(float[] dst, float[] a, float[] b) {
        dst[0] = a[0] - b[0];
        dst[1] = a[1] - b[1];
    }

    public static float abs(float value) {
        if(value < 0.0F) {
            value = -value;
        }
        return value;
    }

    /**
     * Sign of the 2D cross product: true when b lies counter-clockwise of a, false for parallel or
     * zero vectors.
     */
    public static boolean crossIsPositive(float[] a, float[] b) {
        if(a[0] * b[1] - a[1] * b[0] > 0.0F) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Uses only the first two components.
     */
    public static float vectorLength(float[] v) {
        float x = v[0];
        float y = v[1];
        return (float)Math.sqrt(x * x + y * y);
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        float dx = x2 - x1;
        float dxSq = dx * dx;
        float dy = y2 - y1;
        float dySq = dy * dy;
        return (float)Math.sqrt(dxSq + dySq);
    }

    /**
     * Returns 0 for |sine| > 1 and returns the input itself below 0.0001. Above 0.5 it uses asin x
     * = pi/2 - 2 asin(sqrt((1 - x) / 2)), so the polynomial only sees arguments up to 0.5.
     * Example: 0.8 gives root 0.3162, asin about 0.3218, result 1.5708 - 0.6435 = 0.9273.
     */
    public static float asinApprox(float sine) {
        int sign = 0;
        float absSine = sine;
        if(absSine > 0.0F) {
            sign = 1;
        } else {
            sign = -1;
            absSine = -absSine;
        }
        if(absSine > 1.0F) {
            return 0.0F;
        }
        if(absSine < 0.0001D) {
            return sine;
        }
        boolean transformed = false;
        float angleSq = 0.0F;
        float root;
        if(absSine > 0.5F) {
            angleSq = 0.5F * (1.0F - absSine);
            root = (float)Math.sqrt(angleSq);
            transformed = true;
        } else {
            root = absSine;
            angleSq = absSine * root;
            transformed = false;
        }
        // Polynomial approximation of asin on [0, 0.5]
        float result = (float)(((((0.042163199048D * angleSq + 0.024181311049D) * angleSq + 0.045470025998D) * angleSq + 0.074953002686D) * angleSq + 0.16666752422D) * angleSq * root + root);
        if(transformed) {
            result = 1.5707964F - (result + result);
        }
        if(sign < 0) {
            result = -result;
        }
        return result;
    }

    /**
     * Bit 2 of quadrant marks x < 0 and bit 1 marks y < 0; points on an axis get exact results,
     * and the others are shifted by pi or -pi when x < 0. The ratio is reduced around tan(3pi/8) =
     * 2.414 and tan(pi/8) = 0.414. Example: y 1, x -1 gives quadrant 2, reduced ratio 0, base
     * pi/4, negated to -pi/4, so pi - pi/4 = 3pi/4.
     */
    public static float atan2Approx(float y, float x) {
        int quadrant = 0;
        if(x < 0.0D) {
            quadrant = 2;
        }
        if(y < 0.0D) {
            quadrant |= 1;
        }
        if(x == 0.0F) {
            if((quadrant & 1) != 0) {
                return -1.5707964F;
            }
            if(y == 0.0F) {
                return 0.0F;
            }
            return 1.5707964F;
        }
        if(y == 0.0F) {
            if((quadrant & 2) != 0) {
                return 3.1415927F;
            }
            return 0.0F;
        }
        float quadrantOffset;
        switch(quadrant) {
        case 2:
            quadrantOffset = 3.1415927F;
            break;

        case 3:
            quadrantOffset = -3.1415927F;
            break;

        default:
            quadrantOffset = 0.0F;
            break;
        }
        float ratio = y / x;
        int sign;
        if(ratio < 0.0D) {
            sign = -1;
            ratio = -ratio;
        } else {
            sign = 1;
        }
        float base;
        if(ratio > 2.414213562373095D) {
            base = 1.5707964F;
            ratio = -(1.0F / ratio);
        } else if(ratio > 0.414213562373095D) {
            base = 0.7853982F;
            ratio = (ratio - 1.0F) / (ratio + 1.0F);
        } else {
            base = 0.0F;
        }
        float ratioSq = ratio * ratio;
        // Polynomial approximation of atan on the reduced range
        float atan = (float)(base + ((((0.0805374449538D * ratioSq - 0.138776856032D) * ratioSq + 0.199777106478D) * ratioSq - 0.333329491539D) * ratioSq * ratio + ratio));
        if(sign < 0) {
            atan = -atan;
        }
        return quadrantOffset + atan;
    }

    /**
     * Unsigned angle in [0, pi] between v and the +x axis, computed as acos of the cosine through
     * asinApprox: pi/2 - asin c near zero, 2 asin(sqrt((1 - c) / 2)) above 0.5 and pi - 2
     * asin(sqrt((1 + c) / 2)) below -0.5. Example: (1, 1) gives c 0.7071 and 2 * 0.3927 = 0.7854.
     * A zero-length vector gives NaN.
     */
    public static float angleOf(float[] v) {
        float cosine = v[0] / vectorLength(v);
        // Cosines just outside [-1, 1] from rounding return 0.
        if(cosine < -1F) {
            return 0.0F;
        }
        if(cosine < -0.5F) {
            return 3.1415927F - 2.0F * asinApprox((float)Math.sqrt(0.5F * (cosine + 1.0F)));
        }
        if(cosine > 1.0D) {
            return 0.0F;
        }
        if(cosine > 0.5D) {
            return 2.0F * asinApprox((float)Math.sqrt(0.5F * (1.0F - cosine)));
        } else {
            return 1.5707964F - asinApprox(cosine);
        }
    }
}
