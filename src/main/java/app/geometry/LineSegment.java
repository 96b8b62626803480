package app.geometry;

import com.jalbevik.acs.common.vo.load.AcsVector3f;
import app.floorplan.Point3D;
import app.util.GeometryHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A line segment
 *
 */
public class LineSegment {

    /**
     * Start point
     */
    private Point3D start=null;

    /**
     * End point
     */
    private Point3D end=null;

    /**
     * Label
     */
    private String label=null;

    /**
     * Tag
     */
    private String tag=null;


    /**
     * Constructor
     */
    public LineSegment()
    {

    }

    /**
     * Constructor
     * @param p1 Start
     * @param p2 End
     */
    public LineSegment(Point3D p1,Point3D p2)
    {
        start=p1;
        end=p2;
    }

    /**
     * Constructor
     * @param coords Array of x,y,z floats with first 3 being start point, and last 3 being end point.
     */
    public LineSegment(final float[] coords)
    {
        // coords needs at least 6 elements, or this throws ArrayIndexOutOfBoundsException. Any
        // further elements are ignored.
        start=new Point3D(coords[0],coords[1],coords[2]);
        end=new Point3D(coords[3],coords[4],coords[5]);
    }

    /**
     * Get new coords as a set of offset coords normal to this line. Z coord is forced to 0f.
     * Can be used to extend line.
     * @param width Perpendicular offset to apply.
     * @return Line coords as float array. First 3 floats are start point, last 3 are end point.
     */
    private float[] perpendicularOffset(final float width)
    {
        //Need uniformly scaled coords
        final float x1=start.getX();
        // Both output points sit beside the start point. The end point only supplies the
        // direction. Index 0-2 is the point on the left of start-to-end, and index 3-5 is the
        // point on the right. Start and end must differ in x or y, because a zero length makes the
        // offsets NaN.
        final float y1=start.getY();
        final float x2=end.getX();
        final float y2=end.getY();

        //Find length (Pythagoras)
        final float length=(float)Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2));

        //Scale based on total length
        final float xOffset=((y2-y1)*width)/length;
        final float yOffset=(width*(x2-x1))/length;

        //Return as coords to which should be extended
        float[] coords=new float[6];
        // For start (0,0), end (10,0) and width 2: xOffset=0 and yOffset=2, giving (0,2,0) and
        // (0,-2,0).
        coords[0]=x1-xOffset;
        coords[1]=y1+yOffset;
        coords[2]=0f;//Force to 0
        coords[3]=x1+xOffset;
        coords[4]=y1-yOffset;
        coords[5]=0f;//Force to 0
        return coords;
    }

    /**
     * Get new coords as a set of offset coords normal to this line.
     * Can be used to extend line.
     * @param width Perpendicular offset to apply.
     * @return Line coords as float array. First 3 floats are start point, last 3 are end point.
     */
    private float[] perpendicularOffset3D(final float width)
    {
        //Need uniformly scaled coords
        final float x1=start.getX();
        final float y1=start.getY();
        final float x2=end.getX();
        final float y2=end.getY();

        //Find length (Pythagoras)
        final float length=(float)Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2));

        //Scale based on total length
        final float xOffset=((y2-y1)*width)/length;
        final float yOffset=(width*(x2-x1))/length;

        //Return as coords to which should be extended
        float[] coords=new float[6];
        coords[0]=x1-xOffset;
        coords[1]=y1+yOffset;
        // Same as perpendicularOffset, but both points keep the start point's z instead of 0.
        coords[2]=start.getZ();
        coords[3]=x1+xOffset;
        coords[4]=y1-yOffset;
        coords[5]=start.getZ();
        return coords;
    }

    /**
     * Get new coords as a set of offset coords in plane of this line.
     * Returns line from start to end which will be adjacent to this line.
     * Can be used to extend line.
     * @param txWidth Parallel offset to apply.
     * @return Line coords as float array. First 3 floats are start point, last 3 are end point.
     */
    private float[] parallelOffset(final float txWidth)
    {
        //To ensure uniformity
        final float x1=start.getX();
        final float y1=start.getY();
        final float x2=end.getX();
        final float y2=end.getY();

        //Find length (Pythagoras)
        final float length=(float)Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2));

        //Scale based on total length
        final float xOffset=(txWidth*(x2-x1))/length;
        final float yOffset=(txWidth*(y2-y1))/length;

        //Return as coords to extend input coords.
        float[] txCoords=new float[6];
        // Both ends move inwards along the line. For start (0,0), end (10,0) and txWidth 1 the
        // result is (1,0,0) and (9,0,0). A negative txWidth moves them outwards.
        txCoords[0]=x1+xOffset;
        txCoords[1]=y1+yOffset;
        txCoords[2]=0f;//Force to 0
        txCoords[3]=x2-xOffset;
        txCoords[4]=y2-yOffset;
        txCoords[5]=0f;//Force to 0
        return txCoords;
    }

    /**
     * Get a version of this line segment reversed. New start point will be the current
     * end point, new end point will be current start point.
     * @return Reversed LineSegment
     */
    public LineSegment reverse()
    {
        // The new segment shares this segment's point objects without copying them, and has no
        // label or tag.
        return new LineSegment(getEnd(),getStart());
    }

    /**
     * Set tag
     * @param tag Tag to set.
     */
    public void setTag(final String tag)
    {
        this.tag=tag;
    }

    /**
     * Set label for this line segment
     * @param label Label
     */
    public void setLabel(final String label)
    {
        this.label=label;
    }

    /**
     * Set end point for this line segment
     * @param end End point for this line segment
     */
    public void setEnd(final Point3D end)
    {
        this.end = end;
    }

    /**
     * Set start point for this line segment
     * @param start Start point for this line segment
     */
    public void setStart(final Point3D start)
    {
        this.start = start;
    }

    @Override
    public LineSegment clone()
    {
        // Points are copied, so changing the clone's points leaves this segment alone. Label and
        // tag are not carried over and stay null on the clone.
        final LineSegment clone=new LineSegment();

        if(start!=null)
        {
            clone.start =start.copy();
        }
        if(end !=null)
        {
            clone.end =end.copy();
        }
        return clone;
    }

    /**
     * Draw this line segment, with label offset.
     * @param labelHeight label height
     * @param distance label distance from the segment
     * @param texture label texture
     */
    public void drawOffset(final float labelHeight, final float distance, final TextTexture texture)
    {
        final float txHandleSize=RulerController.getInstance().getHandleSize();
        // The label is raised by 5% of the handle size. A handle size of 20 gives 1 unit.
        final float txLabelOffsetCoeff=0.05f*txHandleSize;
        TextureRenderer line=new TextureRenderer(start, end);
        line.drawLabel(labelHeight, distance+txLabelOffsetCoeff,texture);
    }

    /**
     * Draw this line segment.
     * @param texture label texture
     */
    public void draw(final TextTexture texture)
    {
        TextureRenderer line=new TextureRenderer(start, end);
        line.drawLabel(0f, 0f,texture);
    }

    /**
     * 3D.
     * Get quad corner coords for this line segment.
     * @param txWidth Width for quad. NOTE: 3D coords returned.
     * @return 4 element array of quad points 0,0,0 first corner..3,... fourth point.
     */
    public AcsVector3f[] getQuadCorners(final float txWidth)
    {
        //Step 1 - Construct this line and its reverse
        final float[] txCoords=new float[6];
        // Start and end must both be set and must differ in x or y. Otherwise the offsets divide
        // by a zero length.
        txCoords[0]=start.getX();
        txCoords[1]=start.getY();
        txCoords[2]=start.getZ();
        txCoords[3]=end.getX();
        txCoords[4]=end.getY();
        txCoords[5]=end.getZ();
        final LineSegment thisLine=new LineSegment(txCoords);

        //Reverse coords so that the offset quad fits
        final float[] txNextCoords=new float[6];
        // perpendicularOffset3D only offsets around a segment's start point. Reversing the segment
        // gives the pair of offset corners around the end point.
        txNextCoords[0]=end.getX();
        txNextCoords[1]=end.getY();
        txNextCoords[2]=end.getZ();
        txNextCoords[3]=start.getX();
        txNextCoords[4]=start.getY();
        txNextCoords[5]=start.getZ();
        final LineSegment nextLine=new LineSegment(txNextCoords);

        //This line quad
        final float[] txThisQuad=thisLine.perpendicularOffset3D(txWidth);
        //Convert to corner pairs
        final float[] txThisQuad0=new float[6];
        txThisQuad0[0]=txThisQuad[0];
        txThisQuad0[1]=txThisQuad[1];
        txThisQuad0[2]=txThisQuad[2];
        txThisQuad0[3]=txThisQuad[3];
        txThisQuad0[4]=txThisQuad[4];
        txThisQuad0[5]=txThisQuad[5];

        //Next line quad
        final float[] txNextQuad=nextLine.perpendicularOffset3D(txWidth);
        //Convert to corner pairs (reverse)
        final float[] txNextQuad0=new float[6];
        // Swapping the pair turns the reversed segment's left/right order back into this segment's
        // order, so index 0 is the left side at the end point and index 3 is the right side.
        txNextQuad0[0]=txNextQuad[3];
        txNextQuad0[1]=txNextQuad[4];
        txNextQuad0[2]=txNextQuad[5];
        txNextQuad0[3]=txNextQuad[0];
        txNextQuad0[4]=txNextQuad[1];
        txNextQuad0[5]=txNextQuad[2];

        final AcsVector3f[] txRes=new AcsVector3f[4];
        // Corners go round the quad in order: start-left, end-left, end-right, start-right. For
        // start (0,0), end (10,0) and width 2 this gives (0,2), (10,2), (10,-2), (0,-2), so the
        // quad is 2*txWidth across. Corners 0 and 3 take the start point's z, and corners 1 and 2
        // take the end point's z.
        txRes[0]=new AcsVector3f(txThisQuad0[0],txThisQuad0[1],txThisQuad0[2]);
        txRes[1]=new AcsVector3f(txNextQuad0[0],txNextQuad0[1],txNextQuad0[2]);

        txRes[2]=new AcsVector3f(txNextQuad0[3],txNextQuad0[4],txNextQuad0[5]);
        txRes[3]=new AcsVector3f(txThisQuad0[3],txThisQuad0[4],txThisQuad0[5]);

        return txRes;
    }

    /**
     * Check for equality between line segments, with points in the same order.
     * @param o Object to compare against.
     * @return True of objects are equivalent. False otherwise.
     */
    public boolean equalsInOrder(Object o)
    {
        //Return true if the objects are identical
        //Return false if the object is not a LineSegment

        if(o==null)
        {
            // Only same-order matches count: (A,B) does not equal (B,A) here.
            return false;
        }

        if(this==o)
        {
            return true;
        }

        if(o.getClass()!=this.getClass())
        {
            return false;
        }

        //Cast
        final LineSegment castedObj=(LineSegment)o;

        //Compare points in order
        final Point3D thatStart=castedObj.getStart();
        final Point3D thatEnd=castedObj.getEnd();

        // A segment missing a point never equals another instance, even one with the same null
        // points. Only the same instance, caught above, returns true.
        if(start==null)
        {
            return false;
        }

        if(end==null)
        {
            return false;
        }

        if(start.equals(thatStart) && end.equals(thatEnd))
        {
            return true;
        }

        return false;
    }

    /**
     * Check for equality between line segments.
     * @param o Object to compare against.
     * @return True of objects are equivalent. False otherwise.
     */
    @Override
    public boolean equals(Object o) {

        if(o==null)
        {
            return false;
        }

        if(this==o)
        {
            return true;
        }

        if(o.getClass()!=this.getClass())
        {
            return false;
        }

        //Cast
        final LineSegment castedObj=(LineSegment)o;

        //Compare points - either way round
        final Point3D thatStart=castedObj.getStart();
        final Point3D thatEnd=castedObj.getEnd();

        if(start==null)
        {
            return false;
        }

        if(end==null)
        {
            return false;
        }

        if(start.equals(thatStart) && end.equals(thatEnd))
        {
            return true;
        }

        // This second check lets a reversed segment compare equal, unlike equalsInOrder.
        if(start.equals(thatEnd) && end.equals(thatStart))
        {
            return true;
        }

        return false;
    }

    /**
     * Check for equality by point names
     * @param o Object to compare against.
     * @return True of objects are equivalent. False otherwise.
     */
    public boolean equalsByTag(Object o) {

        if(o==null)
        {
            return false;
        }

        if(this==o)
        {
            return true;
        }

        if(o.getClass()!=this.getClass())
        {
            return false;
        }

        //Cast
        final LineSegment castedObj=(LineSegment)o;

        //Compare point names in order
        final Point3D thatStart=castedObj.getStart();
        final Point3D thatEnd=castedObj.getEnd();

        if(start==null)
        {
            return false;
        }

        if(end==null)
        {
            return false;
        }

        final String start0TxName=start.getName();
        // A segment whose points have no name never matches another instance.
        if(start0TxName==null)
        {
            return false;
        }
        final String start1TxName=end.getName();
        if(start1TxName==null)
        {
            return false;
        }

        // Compares the points' names, start with start and end with end. Coordinates are not
        // compared.
        if(thatStart!=null && thatEnd!=null
                && start0TxName.equals(thatStart.getName())
                && start1TxName.equals(thatEnd.getName()))
        {
            return true;
        }

        return false;
    }

    /**
     * Creates a quad centred on the midpoint of this line segment, on the z=0 plane.
     *
     * @param txWidth Extent of the quad along the line
     * @param txHeight Extent of the quad perpendicular to the line
     * @return 4 corners of the quad as 12 floats (x,y,z each).
     */
    public float[] getThickLineVertices(final float txWidth, final float txHeight)
    {
        //Step 1 - Construct line through the midpoint along this line's direction
        //[x0, y0, z0, x1, y1, z1] (start, end)

        //Midpoint offset
        final float coreCoeff=0.5f;

        //Midpoint
        final float midX=(start.getX()+this.end.getX())*coreCoeff;
        final float midY=(start.getY()+this.end.getY())*coreCoeff;

        //Direction angle in radians
        final double angle=GeometryHelper.getInstance().getDirectionAngle(this.start,this.end)*Math.PI/180;

        //Get layout vector
        final double dirX=Math.cos(angle)*txWidth*coreCoeff;
        final double dirY=Math.sin(angle)*txWidth*coreCoeff;

        //Use these at vertices (offset from midpoints)
        final float x0=midX-(float)dirX;
        final float y0=midY-(float)dirY;
        final float x1=midX+(float)dirX;
        final float y1=midY+(float)dirY;

        //Construct line between the offset points
        final float[] txCoords=new float[6];
        txCoords[0]=x0;
        txCoords[1]=y0;
        txCoords[2]=0f;
        txCoords[3]=x1;
        txCoords[4]=y1;
        txCoords[5]=0f;
        final LineSegment thisLine=new LineSegment(txCoords);

        //Reverse coords so that the offset quad fits
        final float[] txNextCoords=new float[6];
        txNextCoords[0]=x1;
        txNextCoords[1]=y1;
        txNextCoords[2]=0f;
        txNextCoords[3]=x0;
        txNextCoords[4]=y0;
        txNextCoords[5]=0f;
        final LineSegment nextLine=new LineSegment(txNextCoords);

        //Step 2 - Take endpoints to make quad by offsetting each point by half height at 90 degrees
        //This line quad
        final float txQuadHeight=(txHeight)*coreCoeff;
        final float[] txThisQuad=thisLine.perpendicularOffset3D(txQuadHeight);
        //Convert to corner pairs
        final float[] txThisQuad0=new float[6];
        txThisQuad0[0]=txThisQuad[0];
        txThisQuad0[1]=txThisQuad[1];
        txThisQuad0[2]=0f;
        txThisQuad0[3]=txThisQuad[3];
        txThisQuad0[4]=txThisQuad[4];
        txThisQuad0[5]=0f;

        //Next line quad
        final float[] txNextQuad=nextLine.perpendicularOffset3D(txQuadHeight);
        //Convert to corner pairs (reverse)
        final float[] txNextQuad0=new float[6];
        // Same reversal and swap as getQuadCorners. The corners come out in order round the quad,
        // all at z 0.
        txNextQuad0[0]=txNextQuad[3];
        txNextQuad0[1]=txNextQuad[4];
        txNextQuad0[2]=0f;
        txNextQuad0[3]=txNextQuad[0];
        txNextQuad0[4]=txNextQuad[1];
        txNextQuad0[5]=0f;

        //Return as 4 corners (12 float elements)
        final float[] txRes=new float[12];

        //Output as the 4 corners of the quad
        txRes[0]=txThisQuad0[0];
        txRes[1]=txThisQuad0[1];
        txRes[2]=txThisQuad0[2];

        txRes[3]=txNextQuad0[0];
        txRes[4]=txNextQuad0[1];
        txRes[5]=txNextQuad0[2];

        txRes[6]=txNextQuad0[3];
        txRes[7]=txNextQuad0[4];
        txRes[8]=txNextQuad0[5];

        txRes[9]=txThisQuad0[3];
        txRes[10]=txThisQuad0[4];
        txRes[11]=txThisQuad0[5];

        return txRes;
    }

    /**
     * Creates a quad centred on a point partway along this line segment, on the z=0 plane.
     *
     * @param txWidth Extent of the quad along the line
     * @param txHeight Extent of the quad perpendicular to the line
     * @param partialLength Lerp factor (0>1) from start to end point.
     * @return Array of float[12]
     */
    public float[] getPartialQuad(final float txWidth, final float txHeight, final float partialLength)
    {
        //Partial position (factor of line length)
        final float factorHead = partialLength;
        final float factorTail = 1.0f - factorHead;

        // Linear blend: for partialLength 0.25, start x 0 and end x 8, px = 2. Values outside 0..1
        // land beyond the segment's ends.
        final float px = start.getX() * factorTail + end.getX() * factorHead;
        final float py = start.getY() * factorTail + end.getY() * factorHead;

        //Direction angle in radians
        final double angle = GeometryHelper.getInstance().getDirectionAngle(this.start, this.end) * Math.PI / 180;

        //Half-width offset along the line
        final double dirX = Math.cos(angle) * txWidth / 2;
        final double dirY = Math.sin(angle) * txWidth / 2;
        //Use these at vertices
        final float x0 = px - (float) dirX;
        final float y0 = py - (float) dirY;
        final float x1 = px + (float) dirX;
        final float y1 = py + (float) dirY;

        //Construct line between the offset points
        final float[] txCoords = new float[6];
        txCoords[0] = x0;
        txCoords[1] = y0;
        txCoords[2] = 0f;
        txCoords[3] = x1;
        txCoords[4] = y1;
        txCoords[5] = 0f;
        final LineSegment thisLine = new LineSegment(txCoords);

        //Reverse coords so that the offset quad fits
        final float[] txNextCoords = new float[6];
        txNextCoords[0] = x1;
        txNextCoords[1] = y1;
        txNextCoords[2] = 0f;
        txNextCoords[3] = x0;
        txNextCoords[4] = y0;
        txNextCoords[5] = 0f;
        final LineSegment nextLine = new LineSegment(txNextCoords);

        //Step 2 - Take endpoints to make quad by offsetting each point by half height at 90 degrees
        //This line quad
        final float txQuadHeight = (txHeight) / 2;
        final float[] txThisQuad = thisLine.perpendicularOffset3D(txQuadHeight);
        //Convert to corner pairs
        final float[] txThisQuad0 = new float[6];
        txThisQuad0[0] = txThisQuad[0];
        txThisQuad0[1] = txThisQuad[1];
        txThisQuad0[2] = 0f;
        txThisQuad0[3] = txThisQuad[3];
        txThisQuad0[4] = txThisQuad[4];
        txThisQuad0[5] = 0f;

        //Next line quad
        final float[] txNextQuad = nextLine.perpendicularOffset3D(txQuadHeight);
        //Convert to corner pairs (reverse)
        final float[] txNextQuad0 = new float[6];
        txNextQuad0[0] = txNextQuad[3];
        txNextQuad0[1] = txNextQuad[4];
        txNextQuad0[2] = 0f;
        txNextQuad0[3] = txNextQuad[0];
        txNextQuad0[4] = txNextQuad[1];
        txNextQuad0[5] = 0f;

        //Return as 4 corners (12 float elements)
        final float[] txRes = new float[12];

        //Output as the 4 corners of the quad
        txRes[0] = txThisQuad0[0];
        txRes[1] = txThisQuad0[1];
        txRes[2] = txThisQuad0[2];

        txRes[3] = txNextQuad0[0];
        txRes[4] = txNextQuad0[1];
        txRes[5] = txNextQuad0[2];

        txRes[6] = txNextQuad0[3];
        txRes[7] = txNextQuad0[4];
        txRes[8] = txNextQuad0[5];

        txRes[9] = txThisQuad0[3];
        txRes[10] = txThisQuad0[4];
        txRes[11] = txThisQuad0[5];

        return txRes;
    }

    /**
     * Constant hash code; equality is decided by equals.
     * @return Always 1.
     */
    @Override
    public int hashCode() {
        // equals treats a segment and its reverse as equal, so any other hash must give the same
        // value for both point orders. With a constant, every segment lands in the same hash
        // bucket.
        return 1;
    }

    /**
     * Get angle in degrees
     * @return Angle in degrees.
     */
    public float getAngle()
    {
        return GeometryHelper.getInstance().getDirectionAngle(this.start,this.end);
    }

    /**
     * Get line segment coords as float array
     * @return Array of float coords as x,y,z triples, or null.
     */
    public float[] toFloatArray()
    {
        // Returns null unless both points are set. Otherwise returns 6 floats: start x,y,z then
        // end x,y,z.
        if(start==null)
        {
            return null;
        }

        if(end==null)
        {
            return null;
        }

        final float[] coords=new float[6];
        coords[0]=start.getX();
        coords[1]=start.getY();
        coords[2]=start.getZ();
        coords[3]=end.getX();
        coords[4]=end.getY();
        coords[5]=end.getZ();
        return coords;
    }

    /**
     * Get tag
     * @return Tag or null.
     */
    public String getTag()
    {
        return this.tag;
    }

    /**
     * Calculate and get length.
     * @return Length (including z)
     */
    public float getLength()
    {
        // Unlike the offset methods, this length includes z. Both points must be set.
        final float deltaX=end.getX()-start.getX();
        final float deltaY=end.getY()-start.getY();
        final float deltaZ=end.getZ()-start.getZ();
        return (float)Math.sqrt(Math.pow(deltaX,2)+Math.pow(deltaY,2)+Math.pow(deltaZ,2));
    }

    /**
     * Get label
     * @return Label.
     */
    public String getLabel()
    {
        return this.label;
    }

    /**
     * Calculate and get midpoint of this line segment
     * @return Point3D midpoint or null
     */
    public Point3D getMidpoint()
    {
        if(start==null)
        {
            return null;
        }

        if(end==null)
        {
            return null;
        }

        // Averages z as well as x and y.
        final Point3D midpoint=new Point3D(
                (start.getX()+end.getX())/2f,
                (start.getY()+end.getY())/2f,
                (start.getZ()+end.getZ())/2f);

        return midpoint;
    }

    /**
     * Get end point.
     * @return Point
     */
    public Point3D getEnd()
    {
        return this.end;
    }

    /**
     * Get start point.
     * @return Point
     */
    public Point3D getStart()
    {
        return this.start;
    }

    /**
     * Get point representing maximum extent of quad on x/y plane
     * @return Point or null
     */
    public Point3D getMaxCorner()
    {
        if(start==null)
        {
            return null;
        }

        if(end==null)
        {
            return null;
        }

        float max_x=start.getX();
        float end_x=end.getX();

        // x and y are compared separately, so the result can mix the start's x with the end's y.
        if(!(end_x<max_x))
        {
            max_x=end_x;
        }
        float max_y=start.getY();
        float end_y=end.getY();

        if(!(end_y<max_y))
        {
            max_y=end_y;
        }

        // z is always the start point's z, whatever the end's z.
        return new Point3D(max_x,max_y,start.getZ());
    }

    /**
     * Get point representing minimum extent of quad on x/y plane
     * @return Point or null
     */
    public Point3D getMinCorner()
    {
        if(start==null)
        {
            return null;
        }

        if(end==null)
        {
            return null;
        }

        float min_x=start.getX();
        float end_x=end.getX();

        // As in getMaxCorner, x and y are chosen independently and z comes from the start point.
        if(min_x>end_x)
        {
            min_x=end_x;
        }
        float min_y=start.getY();
        float end_y=end.getY();

        if(min_y>end_y)
        {
            min_y=end_y;
        }

        return new Point3D(min_x,min_y,start.getZ());
    }

    /**
     * Convert this line to a list of points (one per vertex)
     * @return List of points
     */
    public List<Point3D> toList()
    {
        final List<Point3D> points=new ArrayList<Point3D>();

        // Null points are left out, so the list holds 0 to 2 entries. These are this segment's own
        // point objects.
        if(start!=null)
        {
            points.add(start);
        }

        if(end!=null)
        {
            points.add(end);
        }
        return points;
    }
    
    /**
     * Check for matching point
     * @param point Point
     * @return This segment's start or end point equal to the given point, or null
     */
    public Point3D getMatchingPoint(final Point3D point)
    {
        //Return null if null provided
        if(point==null)
        {
            return null;
        }

        //If same, return own start point
        if(point.equals(start))
        {
            // Returns this segment's own instance rather than the argument. Start is checked
            // before end.
            return start;
        }

        //If same, return own end point
        if(point.equals(end))
        {
            return end;
        }

        //No match
        return null;
    }

    /**
     * Check whether the point equals this segment's start or end point
     * @param point Point
     * @return True if matched
     */
    public boolean containsPoint(final Point3D point)
    {
        //Return false if null provided
        if(point==null)
        {
            return false;
        }

        //Matches start point
        if(point.equals(start))
        {
            return true;
        }

        //Matches end point
        if(point.equals(end))
        {
            return true;
        }

        //No match
        return false;
    }

    /**
     * Extend this line segment from the end point
     * @param offset Offset along
     * @return Extended point as x,y,z (z forced to 0).
     */
    public float[] extendPoint(final float offset)
    {
        final float txX0=start.getX();
        final float txY0=start.getY();
        final float txX1=end.getX();
        final float txY1=end.getY();

        //Length
        final float txLen=(float)Math.sqrt(Math.pow((txX1-txX0),2)+
                Math.pow((txY1-txY0),2));

        //Offset coords
        final float txOffset=txLen+offset;
        // Scales the start-to-end direction to the new length. For start (0,0), end (3,4) and
        // offset 5: len 5, txOffset 10, result (6,8,0). A negative offset moves back towards
        // start. Start and end must differ in x or y.
        final float txX=txX0+((txX1-txX0)*txOffset)/txLen;
        final float txY=txY0+((txY1-txY0)*txOffset)/txLen;

        final float[] coords=new float[3];
        coords[0]=txX;
        coords[1]=txY;
        coords[2]=0f;
        return coords;
    }

    /**
     * Will offset each end point parallel to the line it lies upon, and offset each end
     * perpendicular to the line by the perpendicular offset.
     * @param parallelOffset Parallel offset to apply.
     * @param perpendicularOffset Perpendicular offset to apply.
     * @return 4 corners of a quad as 12 floats.
     */
    public float[] getOffsetQuad(final float parallelOffset, final float perpendicularOffset)
    {
        //Offset parallel to line
        final float[] offsetCoords=parallelOffset(parallelOffset);

        //Construct quad by offsetting parallel coords normal to themselves
        float[] coords=new float[6];
        // line0 runs from the inset start point back to start, so it points against this line. Its
        // left-hand offset therefore falls on this line's right-hand side. Its length equals
        // parallelOffset, so a zero parallelOffset gives NaN corners.
        coords[0]=offsetCoords[0];
        coords[1]=offsetCoords[1];
        coords[2]=0f;//Force to 0
        coords[3]=start.getX();
        coords[4]=start.getY();
        coords[5]=0f;//Force to 0
        final LineSegment line0=new LineSegment(coords);

        coords=new float[6];
        // line1 runs from the inset end point on to end, in this line's direction. Its left-hand
        // offset stays on this line's left.
        coords[0]=offsetCoords[3];
        coords[1]=offsetCoords[4];
        coords[2]=0f;//Force to 0
        coords[3]=end.getX();
        coords[4]=end.getY();
        coords[5]=0f;//Force to 0
        final LineSegment line1=new LineSegment(coords);

        //Offset coords
        final float[] coords0Offset=line0.perpendicularOffset(perpendicularOffset);
        final float[] coords1Offset=line1.perpendicularOffset(perpendicularOffset);

        //Construct quad
        final float[] txQuad0=new float[6];
        txQuad0[0]=coords0Offset[0];
        txQuad0[1]=coords0Offset[1];
        txQuad0[2]=coords0Offset[2];
        txQuad0[3]=coords0Offset[3];
        txQuad0[4]=coords0Offset[4];
        txQuad0[5]=coords0Offset[5];

        final float[] txQuad1=new float[6];
        // The swap puts line1's right-hand point first, so the four corners run round the quad
        // instead of crossing.
        txQuad1[0]=coords1Offset[3];
        txQuad1[1]=coords1Offset[4];
        txQuad1[2]=coords1Offset[5];
        txQuad1[3]=coords1Offset[0];
        txQuad1[4]=coords1Offset[1];
        txQuad1[5]=coords1Offset[2];

        //Return as 4 corners (12 float elements)
        final float[] txRes=new float[12];

        //Output as the 4 corners of the quad
        txRes[0]=txQuad0[0];
        txRes[1]=txQuad0[1];
        txRes[2]=txQuad0[2];

        txRes[3]=txQuad1[0];
        txRes[4]=txQuad1[1];
        txRes[5]=txQuad1[2];

        txRes[6]=txQuad1[3];
        txRes[7]=txQuad1[4];
        txRes[8]=txQuad1[5];

        txRes[9]=txQuad0[3];
        txRes[10]=txQuad0[4];
        txRes[11]=txQuad0[5];

        return txRes;
    }

    /**
     * Get the end points moved towards each other along the line.
     * @param delta Offset along the line to apply at each end.
     * @return 2 sets of coords each containing x,y,z. First is start point. Second is end point.
     */
    public float[] getOffsetPoints(final float delta)
    {
        if(start==null)
        {
            return null;
        }

        if(end==null)
        {
            return null;
        }
        //Need uniformly scaled coords
        final float x1=start.getX();
        final float y1=start.getY();
        final float x2=end.getX();
        final float y2=end.getY();

        //Find length (Pythagoras)
        final float length=(float)Math.sqrt(Math.pow(x2-x1,2)+Math.pow(y2-y1,2));

        //Handle exceptional condition
        if(length<=0.00001f)
        {
            // Near-zero-length guard. It skips the division and returns both points unmoved, with
            // z set to 0.
            final float[] coords0=new float[6];
            coords0[0]=x1;
            coords0[1]=y1;
            coords0[2]=0.0f;

            coords0[3]=x2;
            coords0[4]=y2;
            coords0[5]=0.0f;
            return coords0;
        }

        //Scale based on total length
        final float xOffset=((x2-x1)*delta)/length;
        final float yOffset=(delta*(y2-y1))/length;

        //Offset point from start and end of existing coords.
        final float[] coords=new float[6];
        coords[0]=x1+xOffset;
        coords[1]=y1+yOffset;
        coords[2]=0.0f;//Force to 0
        coords[3]=x2-xOffset;
        coords[4]=y2-yOffset;
        coords[5]=0.0f;//Force to 0

        //Return as coords
        return coords;
    }

    /**
     * Creates a line segment along this line's direction, centred on a point partway along this line.
     *
     * @param txWidth Length of the new segment
     * @param factor Lerp factor (0>1) between P0 to P1. 0 = line start, 1 = line end.
     * @return LineSegment centred on the lerp point, at the start point's z
     */
    public LineSegment subSegment(final float txWidth, final float factor)
    {
        //Offset point
        final float x0 = this.start.getX() * (1f - factor) + this.end.getX() * factor;
        // factor 0 centres the new segment on start and 1 on end. Other values blend linearly, and
        // values outside 0..1 go past the ends.
        final float y0 = this.start.getY() * (1f - factor) + this.end.getY() * factor;

        //Direction angle in radians
        final double angle = GeometryHelper.getInstance().getDirectionAngle(this.start, this.end) * Math.PI / 180;

        //Get layout vector
        final double dirX = Math.cos(angle) * txWidth / 2;
        final double dirY = Math.sin(angle) * txWidth / 2;

        //Use these at vertices (offset from the lerp point)
        final float x1 = x0 - (float) dirX;
        final float y1 = y0 - (float) dirY;
        final float x2 = x0 + (float) dirX;
        final float y2 = y0 + (float) dirY;

        //Return as segment
        final float[] coords = new float[6];
        coords[0] = x1;
        coords[1] = y1;
        // Both ends take the start point's z, even when the end point's z differs.
        coords[2] = start.getZ();
        coords[3] = x2;
        coords[4] = y2;
        coords[5] = start.getZ();

        return new LineSegment(coords);
    }
}
