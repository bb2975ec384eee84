/*
 * Drives the player's car one step at a time. advance records elapsed time in the current lap's
 * slot and sets speed from braking, throttle, auto-drive or the coast after the finish. It then
 * applies steering and calls move. move turns the heading into a direction, moves the model,
 * tracks which sector gate was last crossed, pushes nearby racers and auto-steers. Back in
 * advance, a car past a track edge is clamped onto it and may crash; a crash spins the model under
 * a separate camera until speed runs out, then respawns the car on the centreline. attach must run
 * before advance, because each step uses the model groups it sets up.
 */
package unnamed;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public final class PlayerCar extends SceneObject {
   /**
    * Top speed while drifting; the other modes use a cap of 0.43055555 instead.
    */
   private float speedCap = 0.055555556F;

   private KeyState input;
   private float lastSpeed;
   private Hud display;
   private boolean drifting;
   private RaceScene race;
   /**
    * Milliseconds that steering has been held. steer uses it to pick the turn strength, and move
    * keeps auto-steering while it is above zero.
    */
   private int turnAccum;
   private World world;
   private CrashCamera crashCamera;
   private Group carRoot;
   private Group frontAxle;
   private Group rearAxle;
   private Group sideGroup;
   private Group wheelGroup;
   private Group overlayGroup;
   private Node frontWheel;
   private Node rearWheel;
   private boolean cameraPending;
   private int targetLaps;
   /**
    * One time slot per lap, in the units passed to advance. Slot 0 also collects the time before
    * the first gate crossing and after the finish.
    */
   public int[] lapTimes;
   /**
    * Index of the next row of trackData.zones to show on the display this lap; it resets when gate
    * 0 is crossed.
    */
   private int nextZone;
   private float turnRate;
   /**
    * Wheel angle in degrees shown on the axles: 45 for left, -45 for right, 0 for straight.
    */
   private float steerAngle;
   /**
    * Set by skid: 1 or -1 emits the trail on one side only, and 0 emits it on both sides.
    */
   private int trailSide;
   /**
    * Scratch output of the edge projection in correctToTrack, reused across calls.
    */
   private float[] projected = new float[2];
   private ParticleEmitter trail;
   private float lateralG;
   /**
    * Push left by a collision. move halves it each step and subtracts it from the position until
    * both parts fall under 0.005.
    */
   private float impulseX;
   private float impulseY;
   private float impulseSpin;
   private boolean collided;

   /**
    * The lap field starts at -1, so the first crossing of sector 0 makes it 0. Lap timing is then
    * kept per lap in lapTimes, which has lapCount slots.
    */
   PlayerCar(int slot, World scene, int model, float[] position, float heading, KeyState keys, Hud hud, RaceScene race, int laps) {
      super(0, scene, 0, position, heading);
      this.targetLaps = laps;
      this.input = keys;
      this.display = hud;
      this.world = scene;
      this.race = race;
      this.lap = -1;
      this.nextSegment = 0;
      // Starting in the last sector with sector 0 next means the first gate crossed is gate 0,
      // which lifts lap from -1 to 0.
      this.currentSegment = pointCount - 1;
      this.drifting = false;
      float[] trailOffset = new float[] {0.075F, -0.21F, 0.0F};
      this.trail = new ParticleEmitter(this, trailOffset);
      // Any value other than the real speed makes the first move call send the speed to the
      // display.
      this.lastSpeed = 360.0F;
      this.crashCamera = new CrashCamera(RaceScene.getScale());
      this.crashCamera.addTo(this.world);
      this.cameraPending = false;
      this.nextZone = 0;
      this.collided = false;
      this.lapTimes = new int[lapCount];
   }

   public final void setOverlayEnabled(boolean enabled) {
      this.overlayGroup.setRenderingEnable(enabled);
   }

   protected final void attach(World scene, int carIndex) {
      // A model file whose root is a World is unwrapped to its first child, which is detached so
      // it can be added to the race world.
      this.carRoot = (Group)AssetLoader.load("car" + carIndex + ".m3g", true);
      if(this.carRoot instanceof World) {
         Group child = (Group)this.carRoot.getChild(0);
         this.carRoot.removeChild(child);
         this.carRoot = child;
      }

      // If the five user IDs already resolve to groups, those groups are used directly. Otherwise
      // each node found is moved into a new group of its own, so it can be rotated or hidden
      // separately.
      if(this.carRoot.find(243309287) instanceof Group) {
         this.frontAxle = (Group)this.carRoot.find(243309287);
         this.rearAxle = (Group)this.carRoot.find(1020367119);
         this.sideGroup = (Group)this.carRoot.find(272118814);
         this.wheelGroup = (Group)this.carRoot.find(317578097);
         this.overlayGroup = (Group)this.carRoot.find(393492883);
         this.frontWheel = this.frontAxle.getChild(0);
         this.rearWheel = this.rearAxle.getChild(0);
      } else {
         this.frontWheel = (Node)this.carRoot.find(243309287);
         this.carRoot.removeChild(this.frontWheel);
         this.frontAxle = new Group();
         this.frontAxle.addChild(this.frontWheel);
         this.carRoot.addChild(this.frontAxle);
         this.rearWheel = (Node)this.carRoot.find(1020367119);
         this.carRoot.removeChild(this.rearWheel);
         this.rearAxle = new Group();
         this.rearAxle.addChild(this.rearWheel);
         this.carRoot.addChild(this.rearAxle);
         Node sideNode = (Node)this.carRoot.find(272118814);
         this.carRoot.removeChild(sideNode);
         this.sideGroup = new Group();
         this.sideGroup.addChild(sideNode);
         this.carRoot.addChild(this.sideGroup);
         Node wheelNode = (Node)this.carRoot.find(317578097);
         this.carRoot.removeChild(wheelNode);
         this.wheelGroup = new Group();
         this.wheelGroup.addChild(wheelNode);
         this.carRoot.addChild(this.wheelGroup);
         Node overlayNode = (Node)this.carRoot.find(393492883);
         this.carRoot.removeChild(overlayNode);
         this.overlayGroup = new Group();
         this.overlayGroup.addChild(overlayNode);
         this.carRoot.addChild(this.overlayGroup);
      }

      // The overlay stays hidden until a crash; setCrashState shows it again.
      this.setOverlayEnabled(false);
      scene.addChild(this.carRoot);
      this.node = this.carRoot;
   }

   final Group getCarRoot() {
      return this.carRoot;
   }

   public final void advance(int elapsedMs) {
      // Indexing by lap needs targetLaps to be no larger than lapCount. Before the first crossing
      // (lap -1) and after the finish, time goes into slot 0.
      if(this.lap >= 0 && this.lap < this.targetLaps) {
         this.lapTimes[this.lap] += elapsedMs;
      } else {
         this.lapTimes[0] += elapsedMs;
      }

      this.fade();
      KeyState pad = this.input;
      // Once the laps are done, the car coasts down to zero. Speed is in units per step.
      if(this.lap >= this.targetLaps) {
         // A decrement can leave speed just below zero; the next step sets it back to 0.
         if(this.speed < 0.0F) {
            this.speed = 0.0F;
         } else if(this.speed > 0.0F) {
            this.speed -= 0.012775F;
         }
      } else if(pad.isDown() && !GameConfig.autoDrive) {
         // Braking stops once speed is no longer above 0.041666668, so the brake alone never halts
         // the car; a single step can leave speed up to 0.012775 below that value.
         if(this.speed > 0.041666668F) {
            this.speed -= 0.012775F;
         }
      } else if(this.crashState == 0) {
         if(this.drifting) {
            if(this.speed < this.speedCap) {
               this.speed += this.getStepSize();
            }
         } else if(GameConfig.autoDrive) {
            float segmentSpeed = trackData.segmentSpeeds[this.nextSegment];
            // In auto-drive the car speeds up toward the current segment's speed and a 0.43055555
            // cap. It only slows once it exceeds that speed by more than one step, which avoids
            // flipping between speeding up and slowing down.
            if(this.speed < segmentSpeed && this.speed < 0.43055555F) {
               this.speed += this.getStepSize();
            } else if(this.speed >= segmentSpeed + this.getStepSize()) {
               this.speed -= 0.012775F;
            }
         } else if(this.speed < 0.041666668F || this.speed < 0.43055555F) {
            this.speed += this.getStepSize();
         }
      }

      // Holding a direction steers. Letting go cuts the hold time to a tenth, truncated, and the
      // turn rate to 35%. Example: a hold time of 800 becomes 79, then 7, then 0.
      if(pad.isLeft()) {
         this.steerAngle = 45.0F;
         this.steer(-1.0F, elapsedMs);
      } else if(pad.isRight()) {
         this.steerAngle = -45.0F;
         this.steer(1.0F, elapsedMs);
      } else {
         this.steerAngle = 0.0F;
         this.turnAccum = (int) (this.turnAccum * 0.099999994F);
         this.turnRate *= 0.35F;
      }

      this.move();
      float[] offset = new float[]{0.0F, 0.0F};
      trackData.getPoint(0, this.currentSegment, offset);
      offset[0] = this.posX - offset[0];
      offset[1] = this.posY - offset[1];
      // The lateral offset is signed, from the sector centreline, taken as the cross product
      // of the car offset with the sector slope. sideOf classifies it as off the right edge (1),
      // off the left edge (-1) or on track.
      this.lateralOffset = offset[0] * trackData.slopeY[this.currentSegment] - trackData.slopeX[this.currentSegment] * offset[1];
      int side;
      // Off the right edge, the car skids and is clamped to edge 1, crashing in state 2 if its
      // heading was too far from the edge. The left edge uses edge 2 and state 1 in the same way.
      if((side = trackData.sideOf(this.lateralOffset)) == 1) {
         this.skid(-this.lateralOffset, 1);
         if(this.correctToTrack(1)) {
            this.setCrashState(2);
         }
      } else if(side == -1) {
         this.skid(this.lateralOffset, -1);
         if(this.correctToTrack(2)) {
            this.setCrashState(1);
         }
      } else {
         this.drifting = false;
      }

      // State 1 spins one way and state 2 the other, at 40 degrees per unit of speed each step,
      // while speed drops by three steps.
      if(this.crashState != 0) {
         float spin = this.crashState == 1?-this.speed * 40.0F:this.speed * 40.0F;
         this.carRoot.postRotate(spin, 0.0F, 0.0F, 1.0F);
         this.speed -= this.getStepSize() * 3.0F;
         // When the spin runs out, the car respawns on the centreline point of its current sector
         // and faces along the next sector. It also gets 3000 of fade time; while that is
         // positive, bumpNeighbor leaves this car's own speed and impulse alone.
         if(this.speed < 0.0F) {
            this.speed = 0.0F;
            float[] startPos = new float[]{0.0F, 0.0F};
            trackData.getPoint(0, this.currentSegment, startPos);
            this.posX = startPos[0];
            this.posY = startPos[1];
            this.fadeTime = 3000;
            this.crashState = 0;
            this.drifting = false;
            this.carRoot.setOrientation(0.0F, 0.0F, 0.0F, 1.0F);
            this.heading = trackData.tangentAngles[this.nextSegment] - 90.0F;
            this.cameraPending = true;
         } else {
            this.crashCamera.placeAt(this.posX, this.posY, this.posZ, this.heading);
         }
      }

      // Each zone row holds a start distance, a value passed to the display, and a length. The
      // first number fades from 255 to 0 across the zone: start 100, length 50 and lap distance
      // 125 give (150 - 125) * 255 / 50 = 127. That number is shifted up 8 bits and combined with
      // fixed bits before it goes to the display.
      if(this.lap >= 0 && this.nextZone < trackData.zoneCount && this.lapDistance > trackData.zones[this.nextZone][0]) {
         int alpha = (trackData.zones[this.nextZone][0] + trackData.zones[this.nextZone][2] - (int)this.lapDistance) * 255 / trackData.zones[this.nextZone][2];
         this.display.setFlag(alpha << 8 | 16711680, trackData.zones[this.nextZone][1]);
         if(this.lapDistance > trackData.zones[this.nextZone][0] + trackData.zones[this.nextZone][2] && this.nextZone < trackData.zoneCount) {
            ++this.nextZone;
         }
      } else {
         // The flag is cleared before the first gate crossing, before the next zone begins, and
         // once all zones have been passed.
         this.display.clearFlag();
      }

      // After a respawn the crash camera glides back behind the car, and control of the view
      // returns to the chase camera only once it arrives.
      if(this.cameraPending && this.crashCamera.moveToward(elapsedMs, this.posX, this.posY, this.heading)) {
         this.world.setActiveCamera(this.chaseCamera);
         this.overlayGroup.setRenderingEnable(false);
         this.cameraPending = false;
      }

      // The trail emits only while drifting above a small speed. trailSide picks the side, and
      // 0 means both sides.
      if(this.drifting && this.speed > 0.013888889F) {
         if(this.trailSide == 1) {
            this.trail.spawnFirst();
         } else if(this.trailSide == -1) {
            this.trail.spawnSecond();
         } else {
            this.trail.spawnPair();
         }
      }

      // The trail advances by a fixed 50 each step, whatever elapsedMs is.
      this.trail.update(50);
   }

   public final float getSpeed() {
      return this.speed;
   }

   /**
    * This applies the heading, collision impulse and speed to the position. It then updates sector
    * position and neighbour contact, and finally runs the auto-steer toward the track direction.
    */
   protected final void move() {
      if(this.heading != this.appliedHeading) {
         // A single wrap keeps heading in range as long as it changes by less than a full turn per
         // step: 190 becomes -170. The direction is recomputed only when the heading has changed;
         // heading 0 gives (0, 1) and heading 90 gives (-1, 0).
         if(this.heading > 180.0F) {
            this.heading -= 360.0F;
         } else if(this.heading < -180.0F) {
            this.heading += 360.0F;
         }

         float rad = this.heading * 0.017453292F;
         this.dirX = -((float)Math.sin(rad));
         this.dirY = (float)Math.cos(rad);
         if(this.chaseCamera != null) {
            this.chaseCamera.setTargetAngle(this.heading);
         }

         this.carRoot.setOrientation(this.heading, 0.0F, 0.0F, 1.0F);
         this.appliedHeading = this.heading;
      }

      if(this.collided) {
         this.impulseX *= 0.5F;
         this.impulseY *= 0.5F;
         this.impulseSpin *= 0.5F;
         this.posX -= this.impulseX;
         this.posY -= this.impulseY;
         this.heading += this.impulseSpin;
         // The impulse halves each step. A push of 0.04 on both axes becomes 0.02, 0.01, 0.005 and
         // then 0.0025, which ends it after four steps; each of those steps also costs a third of
         // a speed step.
         if(Hud.abs(this.impulseX) < 0.005F && Hud.abs(this.impulseY) < 0.005F) {
            this.collided = false;
         }

         this.speed -= this.getStepSize() / 3.0F;
      }

      float stepX = this.speed * this.dirX;
      float stepY = this.speed * this.dirY;
      this.posX += stepX;
      this.posY += stepY;
      this.node.setTranslation(this.posX, this.posY, this.posZ);
      // The display is told only when speed changes.
      if(this.speed != this.lastSpeed) {
         this.lastSpeed = this.speed;
         this.display.setSpeed(this.speed);
      }

      if(this.chaseCamera != null) {
         this.chaseCamera.setSpeed(this.speed);
      }

      // Both axles turn with the wheel angle: 90 degrees when straight, 45 when steering left, 135
      // when steering right.
      this.rearAxle.setOrientation(-this.steerAngle + 90.0F, 0.0F, 0.0F, 1.0F);
      this.frontAxle.setOrientation(-this.steerAngle + 90.0F, 0.0F, 0.0F, 1.0F);
      float[] point = new float[]{0.0F, 0.0F};
      float[] offset = new float[]{0.0F, 0.0F};
      float[] direction = new float[]{0.0F, 0.0F};
      // Point type 1 and direction type 3 of a sector describe its entry gate. A positive cross
      // product of the car's offset with the gate direction means the car has passed the next
      // gate.
      trackData.getPoint(1, this.nextSegment, point);
      offset[0] = this.posX - point[0];
      offset[1] = this.posY - point[1];
      trackData.getPoint(3, this.nextSegment, direction);
      if(Hud.crossIsPositive(offset, direction)) {
         // Passing gate 0 starts a new lap. The first pass lifts lap from -1 to 0 and reports no
         // time; later passes report the time of the lap just finished.
         if(this.nextSegment == 0) {
            ++this.lap;
            this.nextZone = 0;
            if(this.lap > 0) {
               this.display.setLapTime(this.lap, this.lapTimes[this.lap - 1]);
            }
         }

         this.currentSegment = this.nextSegment;
         this.nextSegment += 1;
         if(this.nextSegment >= pointCount) {
            this.nextSegment = 0;
         }

         trackData.advanceSector(this.posX, this.posY);
      } else {
         // Otherwise, if the car has gone back over the current gate, both sector indices step
         // back, and re-crossing gate 0 takes a lap away.
         trackData.getPoint(1, this.currentSegment, point);
         offset[0] = this.posX - point[0];
         offset[1] = this.posY - point[1];
         trackData.getPoint(3, this.currentSegment, direction);
         if(Hud.crossIsPositive(direction, offset)) {
            this.nextSegment = this.currentSegment;
            if(this.nextSegment == 0) {
               --this.lap;
            }

            this.currentSegment -= 1;
            if(this.currentSegment < 0) {
               this.currentSegment = pointCount - 1;
            }

            trackData.retreatSector(this.posX, this.posY);
         }
      }

      // Only the two racers on each side in the ranking are checked for contact.
      if(rank > 0) {
         this.bumpNeighbor(this.rank - 1);
         if(this.rank >= 2) {
            this.bumpNeighbor(this.rank - 2);
         }
      }

      if(this.rank + 1 < GameConfig.carSlots) {
         this.bumpNeighbor(this.rank + 1);
         if(this.rank + 2 < GameConfig.carSlots) {
            this.bumpNeighbor(this.rank + 2);
         }
      }

      if(this.lap < 0) {
         this.lapDistance = 0.0F;
         this.raceDistance = 0.0F;
      }

      float[] along = new float[]{0.0F, 0.0F};
      trackData.getPoint(1, this.currentSegment, along);
      along[0] = this.posX - along[0];
      along[1] = this.posY - along[1];
      float[] segment = new float[] {0.0F, 0.0F};
      trackData.getPoint(3, this.currentSegment, segment);
      // Signed distance of the car past the current sector's gate. It comes from the same cross
      // product as the gate test, divided by the length of the gate direction.
      float distInSegment = (along[0] * segment[1] - segment[0] * along[1]) / Hud.vectorLength(segment);
      // The lap distance is the track distance into the lap, and the race distance adds one full
      // track length per completed lap.
      this.lapDistance = trackData.getDistanceAt(this.currentSegment - 1) + distInSegment;
      // Example: on lap 2, with a track length of 1000 and a lap distance of 250, race distance is
      // 2250.
      this.raceDistance = this.lap * trackData.totalLength + this.lapDistance;
      // Auto-steer runs in auto-drive, and also after manual steering for as long as the decaying
      // hold time stays above zero.
      if(GameConfig.autoDrive || this.turnAccum > 0.0F) {
         float remaining;
         float targetAngle;
         // near the end of a segment, steer toward the following one
         if((remaining = trackData.getSegmentLength(this.currentSegment) - distInSegment) < 6.0F) {
            int nextIndex;
            if((nextIndex = this.nextSegment + 1) >= pointCount) {
               nextIndex = 0;
            }

            targetAngle = trackData.tangentAngles[nextIndex] - 90.0F;
            remaining += trackData.getSegmentLength(this.nextSegment);
         } else {
            targetAngle = trackData.tangentAngles[this.nextSegment] - 90.0F;
         }

         // The target angle is normalised, then the copy of it within 180 degrees of the heading
         // is chosen, so the turn goes the short way round.
         if(targetAngle > 180.0F) {
            targetAngle -= 360.0F;
         } else if(targetAngle < -180.0F) {
            targetAngle += 360.0F;
         }

         if(Math.abs(targetAngle - this.heading) > 180.0F) {
            if(targetAngle > 0.0F) {
               targetAngle -= 360.0F;
            } else if(targetAngle < 0.0F) {
               targetAngle += 360.0F;
            }
         }

         // Correction runs only while the car is on track near the centreline. It spreads the
         // heading difference over at least 3 units of distance and weakens off-centre. Example: a
         // 20 degree difference with 10 remaining gives 1 degree, which scales to 0.75 degrees at
         // a lateral offset of 0.2 and approaches half near 0.4.
         if(this.crashState == 0 && this.lateralOffset > -0.4F && this.lateralOffset < 0.4F) {
            float span = Math.max(remaining, 3.0F);
            float turn = (targetAngle - this.heading) * 0.5F / span;
            float correction = turn * ((0.4F - Math.abs(this.lateralOffset / 2.0F)) / 0.4F);
            if(Math.abs(correction) > Math.abs(targetAngle - this.heading)) {
               correction = targetAngle - this.heading;
            }

            this.heading += correction;
         }
      }

      float[] segmentDir = new float[]{0.0F, 0.0F};
      trackData.getPoint(3, this.nextSegment, segmentDir);
      // Cross product of the car's direction with the next gate's direction; when it is below
      // -0.3, the display is told the car is going the wrong way.
      this.lateralG = this.dirX * segmentDir[1] - this.dirY * segmentDir[0];
      if(this.lateralG < -0.3F) {
         this.display.showWrongWay();
      }
   }

   /**
    * Contact needs the same lap, a neighbour lap distance between 0.45 behind and 0.05 ahead of
    * this car (dx includes a 0.2 shift), and a lateral gap under 0.12. The faster car drops to
    * half the slower car's speed and the slower car loses 10%. The neighbour is then pushed by dx
    * along the track and by half of dy sideways.
    */
   private void bumpNeighbor(int index) {
      SceneObject neighbor;
      float dx;
      float dy;
      if ((neighbor = ringObjects[rankOrder[index]]) != null
         && neighbor.lap == this.lap
         && Math.abs(dx = neighbor.lapDistance + 0.2F - this.lapDistance) < 0.25F
         && Math.abs(dy = neighbor.lateralOffset - this.lateralOffset) < 0.12F) {
         if (neighbor.speed > this.speed) {
            neighbor.speed = this.speed * 0.5F;
            if (this.fadeTime <= 0) {
               this.speed *= 0.9F;
            }
         } else {
            if (this.fadeTime <= 0) {
               this.speed = neighbor.speed * 0.5F;
            }
            neighbor.speed *= 0.9F;
         }
         neighbor.lapDistance += dx;
         neighbor.lateralOffset += dy / 2.0F;
         if (this.fadeTime <= 0) {
            if (this.fadeTime <= 0) {
               // The push acts sideways to this car's direction, is sized by the lateral gap, and
               // adds a spin of 100 degrees per unit of gap.
               this.impulseX = dy * this.dirY;
               this.impulseY = -dy * this.dirX;
               this.impulseSpin = dy * 100.0F;
               this.collided = true;
            }
            SoundPlayer.vibrate(150);
         }
      }
   }

   public final void setRank(int rank) {
      this.rank = rank;
   }

   /**
    * Only the first call of a crash switches to the crash camera, alerts the display, vibrates and
    * shows the overlay; later calls just change the state.
    */
   protected final void setCrashState(int crashState) {
      if(this.crashState == 0) {
         this.crashCamera.placeAt(this.posX, this.posY, this.posZ, this.heading);
         this.world.setActiveCamera(this.crashCamera);
         this.display.showCrashed();
         SoundPlayer.vibrate(250);
         this.setOverlayEnabled(true);
      }

      this.crashState = crashState;
   }

   /**
    * Trims speed while it is above 0.041666668 and marks the car as drifting. It probes a point
    * 0.12 beyond depth, signed by direction: if that point is off track too, the trail uses both
    * sides, and otherwise only the given side.
    */
   private void skid(float depth, int direction) {
      if(this.speed > 0.041666668F) {
         this.speed -= 0.005036111F;
      }

      if(trackData.sideOf((direction == 1?1.0F:-1.0F) * (depth + 0.12F)) != 0) {
         this.trailSide = 0;
      } else {
         this.trailSide = direction;
      }

      this.drifting = true;
   }

   /**
    * Returns true when the car is past the given edge with a heading more than 35 degrees away
    * from the edge direction. A car past the edge is moved onto the edge line. A heading 5 to 35
    * degrees off snaps to the edge, and a heading within 5 degrees is kept.
    */
   private boolean correctToTrack(int edge) {
      boolean crashed = false;
      float[] current = new float[]{0.0F, 0.0F};
      float[] previous = new float[]{0.0F, 0.0F};
      float[] edgeDir = new float[]{0.0F, 0.0F};
      float[] relative = new float[]{0.0F, 0.0F};
      trackData.getPoint(edge, this.nextSegment, current);
      trackData.getPoint(edge, this.currentSegment, previous);
      Hud.subtractVectors(edgeDir, current, previous);
      relative[0] = this.posX - previous[0];
      relative[1] = this.posY - previous[1];
      boolean outside;
      // The operand order is swapped for edge 2, so that outside means beyond the edge on either
      // side of the track.
      if(edge == 2) {
         outside = Hud.crossIsPositive(edgeDir, relative);
      } else {
         outside = Hud.crossIsPositive(relative, edgeDir);
      }

      if(outside) {
         float px = this.posX;
         float py = this.posY;
         float[] projected = this.projected;
         float[] end = previous;
         float[] start = current;
         // project the car position onto the track edge line
         float[] line = new float[2];
         line[0] = end[0] - start[0];
         line[1] = end[1] - start[1];
         float length;
         // The car is projected onto the line through the two edge points. Example: start (0, 0),
         // end (10, 0) and car (4, 3) give a ratio of 0.4 and the point (4, 0).
         if(!((length = Hud.vectorLength(line)) < 0.01F)) {
            float ratio = ((px - start[0]) * (end[0] - start[0]) + (py - start[1]) * (end[1] - start[1])) / (length * length);
            projected[0] = start[0] + ratio * line[0];
            projected[1] = start[1] + ratio * line[1];
         }

         this.posX = this.projected[0];
         this.posY = this.projected[1];
         float edgeHeading;
         if((edgeHeading = trackData.getHeadingAt(edge, this.nextSegment) - 90.0F) > 180.0F) {
            edgeHeading -= 360.0F;
         } else if(edgeHeading < -180.0F) {
            edgeHeading += 360.0F;
         }

         float diff;
         // Both headings lie in (-180, 180]: the difference is taken the short way round.
         if((diff = Math.abs(edgeHeading - this.heading)) > 180.0F) {
            diff = 360.0F - diff;
         }

         if(diff > 35.0F) {
            crashed = true;
         } else if(diff > 5.0F) {
            this.heading = edgeHeading;
         }
      }

      return crashed;
   }

   /**
    * Turn strength depends on speed: a fixed 28.64 at a crawl, then rising with speed up to
    * 0.055555556 (speed 0.05 gives 22.9). Above that it is a base that shrinks the longer the key
    * is held, less 2.3225806 per unit of speed. Example: held under 250 ms at speed 0.4 gives
    * 163.27 * 0.085 - 0.929, about 12.95. A twentieth of the strength is added to the turn rate,
    * capped at 15 degrees per step either way.
    */
   private void steer(float direction, int elapsedMs) {
      if(this.crashState == 0) {
         this.turnAccum += elapsedMs;
         float rateDelta;
         if(this.speed < 0.030000001F) {
            rateDelta = 28.64F;
         } else if(this.speed < 0.055555556F) {
            rateDelta = this.speed * 200.0F * 2.29F;
         } else {
            float base;
            if(this.turnAccum < 250) {
               base = 163.27F;
            } else if(this.turnAccum < 750) {
               base = 114.58F;
            } else {
               base = 85.93F;
            }

            rateDelta = base * 0.085F - this.speed * 2.3225806F;
         }

         if(direction > 0.0F) {
            this.turnRate += rateDelta * 0.05F;
            if(this.turnRate > 15.0F) {
               this.turnRate = 15.0F;
            }
         } else {
            this.turnRate -= rateDelta * 0.05F;
            if(this.turnRate < -15.0F) {
               this.turnRate = -15.0F;
            }
         }

         this.heading += this.turnRate;
      }
   }

   /**
    * Sums every lap slot, so the time before the first gate and after the finish, which both land
    * in slot 0, is included.
    */
   public final int getFinishTime() {
      int total = 0;
      for (int idx = 0; idx < lapTimes.length; idx++) {
         total += lapTimes[idx];
      }
      return total;
   }

   /**
    * Releases the trail and the crash camera, takes the model out of the world, and drops its
    * references before the base class clears its own.
    */
   public final void clearReferences() {
      this.trail.release();
      this.trail = null;
      if(this.world != null) {
         this.world.removeChild(this.carRoot);
      }

      this.world = null;
      this.race = null;
      this.input = null;
      this.carRoot = null;
      this.frontAxle = null;
      this.rearAxle = null;
      this.sideGroup = null;
      this.wheelGroup = null;
      this.overlayGroup = null;
      this.frontWheel = null;
      this.rearWheel = null;
      this.display = null;
      if(this.crashCamera != null) {
         this.crashCamera.release();
         this.crashCamera = null;
      }

      this.lapTimes = null;
      super.clearReferences();
   }
}
