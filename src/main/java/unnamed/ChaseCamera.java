/*
 * A camera mounted at the bottom of a chain root → bankGroup → rollGroup → camera. The bankGroup
 * carries sideways sway and speed offsets, and the rollGroup carries a roll about z. Each
 * updateSwing call turns the change from the last heading to the target angle, scaled by speed,
 * into sway and roll. It averages these with the previous frame and scrolls the background crop
 * sideways, wrapping at 320. setTargetAngle and setSpeed feed it, and detach undoes the chain the
 * constructor built.
 */
package unnamed;

import javax.microedition.m3g.Background;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Group;
import javax.microedition.m3g.Transform;

public final class ChaseCamera extends Camera {

   public static final float[] REST_X = {0.0F, 0.0F, 0.0F, 0.0F};
   public static final float[] REST_Y = {-0.636F, 0.1F, -0.636F, -0.636F};
   public static final float[] REST_Z = {0.054F, 0.074F, 0.074F, 0.074F};
   private Group root;
   private Group rollGroup;
   private Group bankGroup;
   private int state;
   private float heading;
   private float targetAngle;
   private float offsetX;
   private float offsetY;
   private float offsetZ;
   private float speed;
   private float prevOffsetX;
   private float prevTurn;
   private Background background;
   private float scrollX;

   ChaseCamera(Group root, float heading, Background background, float aspectRatio) {
      // scrollX is kept in [0, 320) and used as the crop x of the background.
      this.scrollX = 300.0F;
      new Transform();
      this.state = 0;
      this.root = root;
      this.background = background;
      this.heading = heading;
      this.targetAngle = heading;
      this.prevTurn = 0.0F;
      this.setPerspective(39.0F, aspectRatio, 0.2F, 25.0F);
      this.rollGroup = new Group();
      this.bankGroup = new Group();
      this.root.addChild(this.bankGroup);
      this.bankGroup.addChild(this.rollGroup);
      this.rollGroup.addChild(this);
      this.prevOffsetX = this.offsetX = this.offsetY = this.offsetZ = 0.0F;
      this.setOrientation(90.0F, 1.0F, 0.0F, 0.0F);
      this.setTranslation(REST_X[0], REST_Y[0], REST_Z[0]);
      this.background.setCrop((int)this.scrollX, 5, 320, 240);
   }

   public final void updateSwing() {
      float diff;
      // Wraps across ±180: heading 350 and target 10 give 340, so heading becomes -10 and diff
      // becomes -20. That wrapped diff is not doubled; any other diff is.
      if (Math.abs(diff = this.heading - this.targetAngle) > 180.0F) {
         this.heading += diff < 0.0F ? 360.0F : -360.0F;
         diff = this.heading - this.targetAngle;
      } else {
         diff *= 2.0F;
      }

      // speedRatio is 1 when speed equals 0.43055555.
      float speedRatio = this.speed / 0.43055555F;
      if (diff == 0.0F) {
         this.offsetX = 0.0F;
      } else {
         // After clamping, the sway is at most 11.46 × 0.017453 ≈ 0.2 times the speed factor.
         if (diff > 11.46F) {
            diff = 11.46F;
         } else if (diff < -11.46F) {
            diff = -11.46F;
         }

         // Above 0.15 the sway grows with speed; at or below 0.15 it shrinks as speed rises, so at
         // speed 0 diff is applied in full, in radians.
         if (this.speed > 0.15F) {
            this.offsetX = diff * 0.017453292F * speedRatio;
         } else {
            this.offsetX = diff * 0.017453292F * (1.0F - speedRatio);
         }
      }

      // At speed 0.4306 this gives offsetY ≈ -0.82 and offsetZ ≈ 0.14.
      this.offsetY = -this.speed * 1.9F;
      this.offsetZ = this.speed * 0.32F;
      float roll;
      if (this.speed > 0.15F) {
         roll = diff * speedRatio;
      } else {
         roll = diff * (1.0F - speedRatio);
      }

      // Smooth against the previous frame
      roll = (roll + this.prevTurn) * 0.5F;
      this.offsetX = (this.offsetX + this.prevOffsetX) * 0.5F;
      // Snaps tiny values to zero, because halving alone would never reach zero.
      if (Math.abs(roll) < 1.0E-4F) {
         roll = 0.0F;
      }

      if (Math.abs(this.offsetX) < 1.0E-4F) {
         this.offsetX = 0.0F;
      }

      this.rollGroup.setOrientation(roll, 0.0F, 0.0F, 1.0F);
      this.bankGroup.setTranslation(this.offsetX, this.offsetY, this.offsetZ);
      // The background moves 3 units for each degree of roll. For example, 319 plus a roll of 1
      // gives 322, which wraps to 2.
      this.scrollX += roll * 3.0F;
      if (this.scrollX < 0.0F) {
         this.scrollX += 320.0F;
      } else if (this.scrollX >= 320.0F) {
         this.scrollX -= 320.0F;
      }

      this.background.setCrop((int)this.scrollX, 5, 320, 240);
      // heading catches up to the target here, so the next diff is only how far the target moves
      // between calls.
      this.heading = this.targetAngle;
      this.prevTurn = roll;
      this.prevOffsetX = this.offsetX;
   }

   /**
    * Afterwards the groups and background are null, so updateSwing must not be called again.
    */
   public final void detach() {
      this.root.removeChild(this.bankGroup);
      this.bankGroup.removeChild(this.rollGroup);
      this.rollGroup.removeChild(this);
      this.root = null;
      this.bankGroup = null;
      this.rollGroup = null;
      this.background = null;
   }

   public final float getTargetAngle() {
      return this.targetAngle;
   }

   public final void setSpeed(float speed) {
      this.speed = speed;
   }

   public final void setTargetAngle(float angle) {
      this.targetAngle = angle;
   }
}
