/*
 * Loads a closed track: an M3G scene group plus a binary data file holding the centre line, the
 * left and right edges, sector boxes, zones, per-point speeds and a position transform. Once the
 * file is read, tables are precomputed from the point arrays: unit vectors across the track, edge
 * headings, centre tangent angles, segment lengths, running distances, slopes and heading changes.
 * Callers then query positions, headings and waypoints, and pass car positions to advanceSector or
 * retreatSector so that only the sectors around the current one render. load must run before any
 * query, and unload drops every table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.m3g.Group;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

public class Track
{
      /**
       * linkSectors searches this root for the sector nodes, and load adds it to the world.
       */
      private Group trackGroup;
      /**
       * sideOf's threshold, set to 0.5 by load.
       */
      private float deadZone;
      
      /**
       * Per-point tables hold pointCount entries; the point arrays hold 2 * pointCount floats.
       */
      private int pointCount;
      
      /**
       * Interleaved x,y pairs: point i sits at [2i] and [2i + 1]. The two edge arrays use the same
       * layout.
       */
      private float [] controlPoints;
      private float [] rightEdgePoints;
      private float [] leftEdgePoints;
      
      /**
       * toLocalX and toLocalY subtract the origin and divide by the scale.
       */
      private float originX;
      private float originY;
      private float scaleX;
      private float scaleY;
      
      private int sectorCount;
      private Node [] sectors;

      /**
       * One axis-aligned box per sector: [i][0] is x, [i][1] is y.
       */
      private float [][] sectorMinBounds;
      private float [][] sectorMaxBounds;

      /**
       * Ten fixed waypoints; readTrackData reallocates both arrays.
       */
      private float [][] waypoints = new float [10][3];
      private float [] waypointHeadings = new float [10];

      /**
       * Index of the sector the car is in. It moves as a ring modulo sectorCount.
       */
      private int currentSector;
      
      /**
       * Always 50 rows of three ints, whatever zoneCount says.
       */
      protected int [][] zones = new int [50][3];
      protected int zoneCount;
      
	  protected float [] segmentSpeeds;
      private float [] segmentVectors;
      protected float [] unitVectors;
      private float [] headingsLeft;
      private float [] headingsRight;
      /**
       * Degrees; heading of the centre line from the previous point to point i, with point 0
       * taking the last point as its previous one.
       */
      protected float [] tangentAngles;
      /**
       * segmentDists[i] is the length from point i to the next point, wrapping to point 0.
       * cumulativeDists[i] adds up lengths through segment i, so its last entry equals
       * totalLength.
       */
      private float [] segmentDists;
      private float [] cumulativeDists;
      
      protected float totalLength;
      
      /**
       * Per-segment direction: the step from point i to the next point, divided by that segment's
       * length.
       */
      protected float [] slopeX;
      protected float [] slopeY;
      private float [] tangentDegrees;
      private float [] headingChanges;

      private static final int LEFT_SIDE = 1;
      private static final int RIGHT_SIDE = 2;
      private static final int MID_SIDE = 0;
      
      /**
       * Indexed by circuit number in load, so only circuits 0 to 2 index it.
       */
      public static final int [] childIndices = { 5, 0, 6}; 

      private static Class resourceClass;
      
      /**
       * Any query after this throws NullPointerException until load runs again.
       */
      public final void unload() {
          this.trackGroup = null;
          this.controlPoints = null;
          this.rightEdgePoints = null;
          this.leftEdgePoints = null;
          this.sectors = null;
          this.sectorMinBounds = null;
          this.sectorMaxBounds = null;
          this.waypointHeadings = null;
          this.waypoints = null;
          this.segmentVectors = null;
          this.unitVectors = null;
          this.headingsLeft = null;
          this.headingsRight = null;
          this.tangentAngles = null;
          this.segmentDists = null;
          this.cumulativeDists = null;
          this.slopeX = null;
          this.slopeY = null;
          this.tangentDegrees = null;
          this.headingChanges = null;
          this.zones = null;
          this.zoneCount = 0;
          this.segmentSpeeds = null;
      }
            
      public final int getPointCount()
      {
            return pointCount;
      }
      
      /**
       * Any side other than LEFT_SIDE, MID_SIDE included, returns the right-edge heading.
       */
      public final float getHeadingAt(int side, int idx)
      {
         if(side == LEFT_SIDE)
         {
            return headingsLeft[idx];
         }
         else
         {
          return headingsRight[idx];   
         }
      }
      
      /**
       * The scene must load first, because readTrackData ends with linkSectors(trackGroup). An
       * IOException from the data file is swallowed, which can leave the tables partly built.
       */
      public final void load(World world, int numCircuit)
      {
          System.out.println("Loading track " + numCircuit);
          
          trackGroup = (Group) AssetLoader.load("track" + numCircuit + ".m3g");
          
          trackGroup.getChild(childIndices[numCircuit]);
         
          try
          {
        	  readTrackData(new StringBuffer().append("track").append(numCircuit).append(".track").toString());
          } catch(IOException ex){}
          
          trackGroup.removeChild((Node) world.find(236234086));
          
          // With 0.5, sideOf returns 0 for any displacement from -0.5 to 0.5.
          deadZone = 0.5f;
          world.addChild(trackGroup);
      }
      
      private void readTrackData(String trackDataFile) throws IOException
      {
            // The data file has to be read in exactly this field order: point count, waypoints,
            // three point arrays, sector bounds, zones, segment speeds, origin and scale.
            DataInputStream dis = new DataInputStream((resourceClass == null ? (resourceClass = loadClass("ac")) : resourceClass).getResourceAsStream("/" + trackDataFile));
            Util.skipPast(dis, "AJTrackBin_v01");
            
            // Every array size read after this comes from pointCount.
            pointCount = dis.readInt();
            
            // 10 x [x, y, z]
            waypoints = new float[10][3];
            waypointHeadings = new float[10];
            for(int i = 0; i < 10; i++)
            	for(int j = 0; j < 3; j++)
            	{
            		waypoints[i][j] = dis.readFloat();
            	}
            for(int i = 0; i < 10; i++)
            {
            		waypointHeadings[i] = dis.readFloat();
            }
            
            // Two floats per point; for example, 120 points give 240 floats in each point array.
            int pC2 = pointCount << 1;
            
            controlPoints = new float[pC2];
            leftEdgePoints = new float[pC2];
            rightEdgePoints = new float[pC2];
            
            for(int i = 0; i < pC2; i++)
            {
                  controlPoints[i] = dis.readFloat();
            }
            
            for(int i = 0; i < pC2; i++)
            {
                  leftEdgePoints[i] = dis.readFloat();
            }
            
            for(int i = 0; i < pC2; i++)
            {
                  rightEdgePoints[i] = dis.readFloat();
            }


            // Sector bounds: [ (x, y) ]
            
            sectorCount = dis.readInt();
            // linkSectors later replaces sectorCount with the scene's child count. The bounds
            // arrays keep this file's size, and advanceSector indexes both, so the two counts must
            // agree.
            sectorMinBounds = new float[sectorCount][2];
            sectorMaxBounds = new float[sectorCount][2];

            for(int i = 0; i < sectorCount; i++)
            	for(int j = 0; j < 2; j++)
            	{
                    sectorMinBounds[i][j] = dis.readFloat();
            	}
            
            for(int i = 0; i < sectorCount; i++)
            	for(int j = 0; j < 2; j++)
            	{
                sectorMaxBounds[i][j] = dis.readFloat();
            	}
            
            zoneCount = dis.readInt();
            
            zones = new int[50][3];
            for(int i = 0; i < 50; i++)
            	for(int j = 0; j < 3; j++)
            	{
                  zones[i][j] = dis.readInt();
            	}
            
            segmentSpeeds = new float[pointCount];
            
            for(int i = 0; i < pointCount; i++)
            {
                 // Raw values are scaled by 1/720, e.g. 1440 read becomes 2.0.
                 segmentSpeeds[i] = dis.readFloat() * 0.0013888889f;
            }
            
            // The transform comes last in the file.
            originX = dis.readFloat();
            originY = dis.readFloat();
            scaleX = dis.readFloat();
            scaleY = dis.readFloat();
          
            try
            {
                dis.close();
            }
            catch(IOException ex)
            {
            }
            
            // Pre-calculous
            computeUnitVectors();
            // Order matters: computeHeadingChanges() needs the tangentAngles filled in by
            // computeHeadings().
            computeHeadings();
            computeTangents();
            computeHeadingChanges();
            
            // Decoration sector activation
            linkSectors(trackGroup);
      }
      
      private void computeUnitVectors()
      {
          // Row i is the vector from the left edge to the right edge at point i. The unit vector
          // divides it by Hud.distance between those two edge points.
          segmentVectors = new float[pointCount << 1];
          unitVectors = new float[pointCount << 1];
          
          float segLen;
          
          for(int i = 0, i2 = 0; i < pointCount; i++, i2 += 2)
          {
              segmentVectors[i2] = rightEdgePoints[i2] - leftEdgePoints[i2];
              segmentVectors[i2+1] = rightEdgePoints[i2+1] - leftEdgePoints[i2+1]; 
              segLen = Hud.distance(leftEdgePoints[i2], leftEdgePoints[i2+1], rightEdgePoints[i2], rightEdgePoints[i2+1]);
              unitVectors[i2] = segmentVectors[i2] / segLen;
              unitVectors[i2+1] = segmentVectors[i2+1] / segLen;
          }
      }
      
      /**
       * Calculates each segment's total change in heading
       */
      
      private void computeHeadingChanges()
      {
            headingChanges = new float[pointCount];
            // Point 0 is compared with the last point to close the loop, without wrapping into a
            // smaller range; for example, 350 then 10 gives -340.
            headingChanges[0] = tangentAngles[0] - tangentAngles[pointCount - 1];
            
            for(int i =1; i < pointCount; i++)
            {
                  headingChanges[i] = tangentAngles[i] - tangentAngles[i-1];
            }
      }
      
      /**
       * Calculates each segment's length, cumulative distance, slope and heading
       */
      
      private void computeTangents()
      {
            totalLength = 0.0f;
            segmentDists = new float[pointCount];
            cumulativeDists = new float[pointCount];
            slopeX = new float[pointCount];
            slopeY = new float[pointCount];
            tangentDegrees = new float[pointCount];
            
            // offset moves two floats per point. The modulo sends the last point's next point back
            // to point 0; with 4 points, offset 6 reads index 8 % 8 = 0.
            for(int i = 0, offset = 0; i < pointCount; i++, offset += 2)
            {
                  float x = controlPoints[offset];
                  float y = controlPoints[offset + 1];
                  float nx = controlPoints[(offset + 2)%(pointCount << 1)];
                  float ny = controlPoints[(offset + 3)%(pointCount << 1)];
                  
                  segmentDists[i] = Hud.distance(x, y, nx, ny);
                  totalLength += segmentDists[i];
                  cumulativeDists[i] = totalLength;
                  // Two equal consecutive points make the length 0. Float division then yields
                  // Infinity or NaN here instead of throwing.
                  slopeX[i] = (nx - x) / segmentDists[i];
                  slopeY[i] = (ny - y) / segmentDists[i];
              // Radians become degrees (57.29578 = 180/π), are negated and shifted by 90. For
              // example, a step along +y with an atan2 of π/2 gives -90 + 90 = 0.
              tangentDegrees[i] = -Hud.atan2Approx(ny - y, nx - x) * 57.29578f + 90.0f;
                  
              // Negative headings are raised by 360; for example, -45 becomes 315.
              if(tangentDegrees[i] < 0)
              {
                  tangentDegrees[i] += 360f;
              }
            }
            
      }
      

    /** Returns which side (left, right, or middle) the given lateral displacement is on */
     public final int sideOf(float x)
     {
            // Returns 1, -1 or 0, not the LEFT_SIDE or RIGHT_SIDE constants. With deadZone 0.5, an
            // input of 0.7 gives 1.
            if(x > deadZone)
            {
                  return 1;
            }
            else if(x < -deadZone)
            {
                  return -1;
            }
            else
            {
                  return 0;
            }
      }
      
      /**
       * Returns the distance at the end of segment segNum. Passing -1 gives 0, the start of
       * segment 0.
       */
      public final float getDistanceAt(int segNum)
      {
            if(segNum < 0)
            {
                  return 0.0f;
            }
            
            return cumulativeDists[segNum];
      }
      
      /**
       * A negative index returns the last segment's length, the one that leads back to point 0.
       */
      public final float getSegmentLength(int segNum)
      {
          if(segNum < 0)
          {
                return segmentDists[pointCount - 1];
          }
          else
          {
        	  return segmentDists[segNum];
          }
      }
      
      /**
       * Returns the current position and heading at the specified offset
       * on the specified segment
       */
      
      public final float getPositionAt(float offset, int segNum, float [] result)
      {
            // Turns a distance along the track into an offset within segNum. With cumulative
            // distances 10 and 25, offset 18 on segment 1 becomes 8, and the position is point 1
            // plus 8 times the slope. The heading goes into result[2].
            offset = offset - this.getDistanceAt(segNum-1);
            result[0] = controlPoints[segNum << 1] + offset * slopeX[segNum];
            result[1] = controlPoints[(segNum << 1) + 1] + offset * slopeY[segNum];
            result[2] = tangentDegrees[segNum];
            return offset;
      }
      
      /** Calculates and stores the left and right curve headings */

      private void computeHeadings()
      {
            // buffers
            float [] cur = new float[2]; // C
            // These buffers are reused on every pass of the three loops below.
            float [] prev = new float[2]; // P
            float [] vector = new float[2]; // V = C - P
            
            
            headingsLeft = new float[pointCount];
            headingsRight = new float[pointCount];
            tangentAngles = new float[pointCount];

            // Calculate left curve heading in degrees
            int prevIndex;
              
              // Point i's left heading uses the step from the previous left point, and point 0
              // wraps to the last point.
              for(int i = 0; i < pointCount; i++)
              {
                    prevIndex  = i - 1;
                    if(prevIndex < 0) 
                    {
                      prevIndex =  pointCount - 1;
                    }
                    
                    getPoint(LEFT_SIDE, i, cur); // C
                    getPoint(LEFT_SIDE, prevIndex , prev); // P
                    
                    Hud.subtractVectors(vector, cur, prev);
                    // A negative y component mirrors the angle to 360 minus it; for example, 90
                    // becomes 270.
                    headingsLeft[i]  = Hud.angleOf(vector) * 57.29578f;
                    
                    // Round global heading
                    if (vector[1] < 0)
                    {
                      headingsLeft[i] = 360f - headingsLeft[i];
                    }
              }
              
              // Calculate right curve heading in degrees
              for(int i = 0; i < pointCount; i++)
              {
                    prevIndex  = i - 1;
                    if(prevIndex < 0) 
                    {
                      prevIndex = pointCount - 1;
                    }
                    
                    getPoint(RIGHT_SIDE, i, cur);
                    getPoint(RIGHT_SIDE, prevIndex , prev);
                    Hud.subtractVectors(vector, cur, prev);
                    headingsRight[i] = Hud.angleOf(vector) * 57.29578f;
                    
                    // Round global heading
                    if(vector[1] < 0)
                    {
                          headingsRight[i] = 360f - headingsRight[i];
                    }
              }
              
              // Calculate segment center heading in radians (ATAN2) and degrees
              for(int i = 0; i < pointCount; i++)
              {
                    prevIndex = i - 1;
                    
                    if(prevIndex < 0) 
                    {
                      prevIndex = pointCount - 1;
                    }
                    
                    getPoint(MID_SIDE, i, cur);
                    getPoint(MID_SIDE, prevIndex , prev);
                    Hud.subtractVectors(vector, cur, prev);
                    // Heading in radians for the center (global mode):
                    tangentAngles[i] = Hud.atan2Approx(vector[1], vector[0]);
                    
                    // And now, in degrees
                    tangentAngles[i] = tangentAngles[i] * 57.29578f;
                    
                    // Round global heading
                    if(vector[1] < 0)
                    {
                          tangentAngles[i] = 360f +  tangentAngles[i];
                    }
              }
      }
      
      public final void getPoint(int side, int index, float [] element)
      {
            // Doubles the point index into the interleaved array.
            index = index << 1; // index *= 2
            float [] vertexArray = null;

            // Side 3 reads the cross-track vectors. Any other unlisted value leaves vertexArray
            // null and throws NullPointerException below.
            switch(side)
            {
                  case MID_SIDE:
                        vertexArray = controlPoints;
                        break;
                  case LEFT_SIDE:
                        vertexArray = leftEdgePoints;
                        break;
                  case RIGHT_SIDE:
                        vertexArray = rightEdgePoints;
                        break;
                  case 3:
                        vertexArray = segmentVectors;
                        break;
                        
            }
            
            element[0] = vertexArray[index];
            element[1] = vertexArray[index + 1];
      }
      
      public final float getWaypoint(int idx, float [] vec)
      {
          // Copies waypoint idx (0 to 9) into vec and returns that waypoint's heading.
          Hud.copyVector3(vec, waypoints[idx]);
          return waypointHeadings[idx];
      }
      
      
      public final void advanceSector(float iX, float iY)
      {
            // The rendered window is current - 1, current and current + 1. When the position
            // enters the next sector's box, the sector behind is hidden and current + 2 is shown.
            // With 10 sectors and current 9, the next sector is 0, sector 1 is shown and sector 8
            // is hidden.
            int sectorToShow = currentSector + 2;
            
            if(sectorToShow >= sectorCount)
            {
                sectorToShow -= sectorCount;
            }
            
            int nextSector = currentSector + 1;
            
            if(nextSector >= sectorCount)
            {
                nextSector -= sectorCount;
            }
            
            // Check car position
            if(Track.inSector ( iX, iY, sectorMinBounds[nextSector], sectorMaxBounds[nextSector] ))
            {
                  int lastSector = currentSector - 1;
                  if(lastSector < 0)
                  {
                        lastSector += sectorCount;
                  }
                  
                  sectors[lastSector].setRenderingEnable(false);
                  currentSector  = nextSector;
                  sectors[sectorToShow].setRenderingEnable(true);
            }
      }
      
      public final void retreatSector(float iX, float iY)
      {
          // Mirror of advanceSector. With 10 sectors and current 0, the next sector is 9, sector 8
          // is shown and sector 1 is hidden.
          int sectorToShow = currentSector - 2;
            
            if(sectorToShow < 0)
            {
                sectorToShow += sectorCount;
            }
            
            int nextSector = currentSector - 1;
            
            if(nextSector < 0)
            {
                nextSector += sectorCount;
            }
            
            // Check car position
            if(Track.inSector ( iX, iY, sectorMinBounds[nextSector], sectorMaxBounds[nextSector]) )
            {
                  int lastSector = currentSector + 1;
                  if(lastSector >= sectorCount)
                  {
                        lastSector -= sectorCount;
                  }
                  
                  sectors[lastSector].setRenderingEnable(false);
                  currentSector  = nextSector;
                  sectors[sectorToShow].setRenderingEnable(true);
            }
      }
      
      /**
       * Bounds are inclusive on both axes, so a point on a box edge counts as inside.
       */
      private static boolean inSector(float cX, float cY, float [] minBounds, float [] maxBounds)
      {
            if(cY <= maxBounds[1] &&
                        cY >= minBounds[1] &&
                        cX <= maxBounds[0] &&
                        cX >= minBounds[0])
            {
                  return true;
            }
            
            return false;
      }
      
      private void linkSectors(Group trackGroup2) {
          // The child count under this group becomes sectorCount, replacing the value read from
          // the file.
          Group sectorParentGroup = (Group)trackGroup2.find (903620404);

          sectorCount = sectorParentGroup.getChildCount();  
          sectors = new Node[sectorCount];

          for(int i =0; i < sectorCount; i++)
          {  
              // Numbers under 10 get a leading zero: i = 0 looks up "Trozo01" and i = 9 looks up
              // "Trozo10".
              String sName = (i + 1) < 10 ? "Trozo0" + (i + 1) : "Trozo" + (i + 1);
              sectors[i] = Util.findTransformGroup(sectorParentGroup, sName, true);
        	  // Sectors 0, 1 and the last one start rendered, the window around currentSector 0.
        	  sectors[i].setRenderingEnable(i < 2 || i == sectorCount-1);
          }
          
          currentSector = 0;
      }

    /**
     * For example, with origin 100 and scale 2, an X of 140 maps to 20.
     */
    public final float toLocalX(float X)
    {
        return (X - this.originX) / this.scaleX;
    }
              
    public final float toLocalY(float Y)
    {
        return (Y - this.originY) / this.scaleY;
    }
      
      
        /**
         * The lookup failure becomes an Error, so it is not caught by load's IOException handler.
         */
        private static Class loadClass(String name) {
            try {
                return Class.forName(name);
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
        }
}
