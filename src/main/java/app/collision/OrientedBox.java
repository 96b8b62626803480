/*
 * Fits an oriented box to a point set by building the points' covariance matrix, diagonalising it
 * with a Jacobi routine to get three principal axes, and taking the per-axis min and max of the
 * points in that frame as the box extents. The box stores a centre, unit axes, half extents and
 * the axes pre-scaled by those half extents. getCorners derives eight corners from the centre and
 * scaled axes, and the face-centre, normal, edge, size and separating-axis methods work from them.
 * The scale, mirror, quarter-turn and rotation methods edit these vectors directly instead of
 * refitting. Geometry stays null until points are fitted or fields are assigned. The box also
 * carries selection and state flags and optional lamp render buffers built from a list of
 * furniture models.
 */
package app.collision;

import android.renderscript.Matrix4f;

import app.geometry.LineSegment;

import app.floorplan.ColorPalette;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.floorplan.SurfaceType;

import app.ceiling.NodeRenderer;

import app.crop.LampRegistry;

import app.furniture.FurnitureModel;

import app.util.GeometryHelper;

import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import math.geometry.VectorMath;

/**
 * Oriented bounding box fitted to a set of points along their principal axes.
 */
public class OrientedBox extends BoundingVolume implements Cloneable {

    /**
     * Shared by every instance; public and non-final, so any code can reassign it.
     */
    public static AcsVector3f downDirection = new AcsVector3f(0,-1.0f,0);
    /**
     * Both colour buffers are static, so every box shares the same two buffer objects and
     * getColorBuffer only chooses between them.
     */
    public static FloatBuffer solidColorBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorPalette.GRAY_70.toArray());
    public static FloatBuffer wireColorBuffer = GeometryHelper.getInstance().toFloatBuffer(ColorPalette.STEEL_BLUE.toArray());

    /**
     * Null until fitToVertices, setGeometry or setCenter assigns it; a null point array in the
     * constructors leaves it and every axis field null, so getCorners and the transforms need
     * geometry set first.
     */
    public AcsVector3f center  = null;
    /**
     * Unit principal axes, read from the eigenvector matrix in fitToVertices and normalised there.
     */
    public AcsVector3f axisX = null;
    public AcsVector3f axisY = null;
    public AcsVector3f axisZ = null;
    /**
     * getCorners reads these rather than the unit axes, so a corner only moves when these or the
     * centre change.
     */
    public AcsVector3f scaledAxisX = null; // the scaled versions (half-size from centre)
    public AcsVector3f scaledAxisY = null; // the scaled versions (half-size from centre)
    public AcsVector3f scaledAxisZ = null; // the scaled versions (half-size from centre)
    public AcsVector3f halfExtents = null; // for each local axis, the extent on each side of centre.

    private float      angle     = 0.0f;
    /**
     * Only read by intersectRay; assigned from outside through setPlaneNormal.
     */
    private AcsVector3f  planeNormal = null;

    protected boolean selected = false; // flags a selected object
    protected boolean enabled = false;
    protected boolean passable = false;
    protected boolean blocking = false;
    protected boolean highlighted2 = false;
    protected boolean fixed = false;

    protected boolean animated = false;

    private boolean marked = false;

    private boolean registered = false; // added to a registry

    private RenderBuffers buffers = null;


    /**
     * Every constructor overwrites this default with its type argument.
     */
    protected SurfaceType surfaceType = SurfaceType.FLOOR;  //Default

    /**
     * Leaves all geometry null; fitToVertices, setGeometry or direct field assignment must supply
     * it before corner-based calls.
     */
    public OrientedBox(String n, SurfaceType type) {
        super( n, BoundingType.OBB );
        surfaceType = type;
    }
    /**
     * Builds a box around the points given as consecutive x, y, z values.
     * @param n
     * @param p
     * @param type
     */
    public OrientedBox( String n, float[] p, SurfaceType type ) {
        super( n, BoundingType.OBB );
        surfaceType = type;
        // A null array yields a box with null geometry, which clone uses by passing (float[])
        // null.
        if (p == null) {
            return;
        }
        // Integer division drops a trailing partial triple: 7 floats give 2 points and the seventh
        // value is ignored.
        AcsVector3f[] v = new AcsVector3f[p.length/3];
        for(int i=0;i<v.length;i++) {
            v[i] = new AcsVector3f( p[i*3 ], p[i*3+1 ], p[i*3+2 ]);
        }
        fitToVertices( v );
    }

    public OrientedBox( String n, AcsVector3f[] p, SurfaceType type  ) {
        super( n, BoundingType.OBB );
        surfaceType = type;
        if (p == null) {
            return;
        }
        fitToVertices( p );
    }


    /**
     * @return the unit normal of one of three box faces, or null for another index
     */
    private AcsVector3f faceNormal(int face)
    {
        // Each case crosses two corner differences. From the corner layout, case 0 crosses corners
        // 1-0 (2X) with 2-0 (2Y), case 1 crosses 5-1 (-2Z) with 3-1 (2Y), and case 2 crosses 0-1
        // (-2X) with 5-1 (-2Z). The three normals therefore lie along the local Z, X and Y axes in
        // that order. Corners are rebuilt on every call.
        AcsVector3f left2  = null;
        AcsVector3f right2 = null;
        AcsVector3f center2= null;

        AcsVector3f[] corners = getCorners();

        switch (face)
        {
            case 0:
                left2  = corners[1].minus(corners[0]);
                right2 = corners[2];
                center2= corners[0];
                break;

            case 1:
                left2  = corners[5].minus(corners[1]);
                right2 = corners[3];
                center2= corners[1];
                break;

            case 2:
                left2  = corners[0].minus(corners[1]);
                right2 = corners[5];
                center2= corners[1];
                break;
            default:
                return null;  // Too big of an index
        }

        AcsVector3f out = VectorMath.cross( left2, right2.minus(center2) );
        out.normalize();
        return out;
    }

    /**
     * Projects all corners of a box onto an axis.
     *
     * @param rhs
     * @param axis
     * @param c will be filled with the min and max project info on the axis.
     */
    private void projectOntoAxis( OrientedBox rhs, AcsVector3f axis, AcsVector2f c )
    {
        // Seeds both ends of c with corner 0 and widens them over corners 1 to 7, so c ends as
        // (min, max). Only rhs's corners are read, which is why intersects calls this on this box
        // for either box.
        AcsVector3f[] boxCorners = rhs.getCorners();

        // With arguments in this order dotProjection returns corner·axis times the axis length.
        // That factor is the same for both boxes on one axis, so the overlap comparison is
        // unchanged, and a zero axis gives [0, 0] for both.
        float min = dotProjection(axis, boxCorners[0]);

        c.setX(min);
        c.setY(min);

        for (int i=1; i < 8; i++)
        {
            float projection = dotProjection(axis, boxCorners[i]);

            // Keep track of min and max
            c.setX(VectorMath.min(c.getX(), projection));
            c.setY(VectorMath.max(c.getY(), projection));
        }
    }

    /**
     * @return the 12 edges of the box
     */
    private List<LineSegment> buildEdges() {
        // Copies the corners to Point3D and joins them using the getCorners numbering: the first
        // four segments ring the -Y face (0, 1, 5, 4), the next four the +Y face (2, 3, 7, 6), and
        // the last four join matching corners of those faces along the local Y axis.
        AcsVector3f[] v = getCorners();
        Point3D[] p = new Point3D[v.length];
        for(int i=0;i<p.length;i++) {
            if ( v[ i ] == null ) {
                break;
            }
            p[i] = new Point3D( v[i].x, v[i].y, v[i].z );
        }
        List<LineSegment> t = new ArrayList<LineSegment>();
        t.add( new LineSegment( p[0], p[1]) );
        t.add( new LineSegment( p[1], p[5]) );
        t.add( new LineSegment( p[5], p[4]) );
        t.add( new LineSegment( p[4], p[0]) );

        t.add( new LineSegment( p[2], p[3]) );
        t.add( new LineSegment( p[3], p[7]) );
        t.add( new LineSegment( p[7], p[6]) );
        t.add( new LineSegment( p[6], p[2]) );

        t.add( new LineSegment( p[1], p[3]) );
        t.add( new LineSegment( p[5], p[7]) );
        t.add( new LineSegment( p[4], p[6]) );
        t.add( new LineSegment( p[0], p[2]) );

        return t;
    }

    /**
     * axis.dot(vector) multiplied by the length of vector, not a plain dot product;
     * projectOntoAxis passes the axis as the first argument.
     */
    private float dotProjection(AcsVector3f vector, AcsVector3f axis)
    {
        return axis.dot(vector) * vector.module();
    }


    // COVARIANCE MATRIX ROUTINES
    /**
     * Performs a single rotation step of the Jacobi eigenvalue routine
     *
     * @param a the matrix we wish to perform the sweep on
     * @param p row index to transform
     * @param q column index to transform
     * @param r row index to transform
     * @param s column index to transform
     * @param c tau value
     * @param ss sine value
     */
    static void rotateJacobi(Matrix4f a, int p, int q, int r, int s, double c, double ss) {
        // Updates the element pair at array indices p + 4q and r + 4s from their saved old values,
        // so the second update does not read the first one's result. With ss the sine and c the
        // tau value, the new values are g - s(h + g·tau) and h + s(g - h·tau).
        float[] m = a.getArray();
        int pp = p + 4 * q;
        int rr = r + 4 * s;
        float temp1 = m[pp];
        float temp2 = m[rr];
        m[pp] = (float)(temp1 - ss * (temp2 + temp1 * c));
        m[rr] = (float)(temp2 + ss * (temp1 - temp2 * c));
    }


    /**
     * Create a covariance matrix from a set of pts in 3d
     */
    static Matrix4f covarianceMatrix( AcsVector3f pts[], int npts ) {
        // calculate the covariance matrix
        double simpleMean[] = {0, 0, 0}; // the multivariant mean of all the pts
        // One pass accumulates per-axis sums and the six distinct product sums in double. Each
        // entry is then (sum of products - sumA·sumB / n) / n, the population covariance. Example:
        // x values 0 and 2 give sum 2 and sum of squares 4, so (4 - 4/2) / 2 = 1.
        double second[][] = new double[3][3]; // pt sums to compute variance
        second[0][0] = second[1][0] = second[2][0] = 0;
        second[0][1] = second[1][1] = second[2][1] = 0;
        second[0][2] = second[1][2] = second[2][2] = 0;

        // compute the sums
        for (int i = 0; i < npts; i++) {
            simpleMean[0] += pts[i].x;
            simpleMean[1] += pts[i].y;
            simpleMean[2] += pts[i].z;

            second[0][0] += ( pts[i].x * pts[i].x ); // xx
            second[1][1] += ( pts[i].y * pts[i].y ); // yy
            second[2][2] += ( pts[i].z * pts[i].z ); // zz

            second[0][1] += ( pts[i].x * pts[i].y ); // xy
            second[0][2] += ( pts[i].x * pts[i].z ); // xz
            second[1][2] += ( pts[i].y * pts[i].z ); // yz
        }


        float f = npts;

        // Android's Matrix4f constructor starts as identity, so only the upper 3x3 block is
        // written and the last row and column keep identity values.
        Matrix4f cyn = new Matrix4f();
        float m[] = cyn.getArray();

        m[ 0 ] = (float)( second[ 0 ][ 0 ] - ( simpleMean[ 0 ] * simpleMean[ 0 ] / (double)f ) ) / f;
        m[ 5 ] = (float)( second[ 1 ][ 1 ] - ( simpleMean[ 1 ] * simpleMean[ 1 ] / (double)f ) ) / f;
        m[ 10] = (float)( second[ 2 ][ 2 ] - ( simpleMean[ 2 ] * simpleMean[ 2 ] / (double)f ) ) / f;

        m[ 4 ] = (float)( second[ 0 ][ 1 ] - ( simpleMean[ 0 ] * simpleMean[ 1 ] / (double)f ) ) / f;
        m[ 9 ] = (float)( second[ 1 ][ 2 ] - ( simpleMean[ 1 ] * simpleMean[ 2 ] / (double)f ) ) / f;
        m[ 8 ] = (float)( second[ 0 ][ 2 ] - ( simpleMean[ 0 ] * simpleMean[ 2 ] / (double)f ) ) / f;

        // The lower triangle is mirrored from the upper, giving the symmetric matrix the Jacobi
        // routine works on.
        m[ 1 ] = m[ 4 ];
        m[ 2 ] = m[ 8 ];
        m[ 6 ] = m[ 9 ];

        return cyn;
    }


    /**
     * Jacobi eigenvalue decomposition of a symmetric 3x3 matrix; the input matrix is modified.
     * @param m
     * @return the transposed eigenvector matrix
     */
    static Matrix4f eigenDecompose( Matrix4f m ) {
        // Cyclic Jacobi. Each sweep visits the off-diagonal pairs (0,1), (0,2) and (1,2), rotates
        // each element to zero and applies every rotation to vt, which accumulates the
        // eigenvectors. b holds the running diagonal within a sweep, z the shift gathered during
        // it, and v the diagonal at sweep start. v and b are refreshed from z after each sweep.
        AcsVector3f v = new AcsVector3f();
        AcsVector3f z = new AcsVector3f();

        Matrix4f vt = new Matrix4f(new float[]{
                1,0,0,0,
                0,1,0,0,
                0,0,1,0,
                0,0,0,1,
        });

        AcsVector3f b = new AcsVector3f();

        float[] values = m.getArray();

        for (int i=0; i < 3; i++)
        {
            // diag selects array indices 0, 5 and 10, the diagonal of the 4x4 backing array.
            int diag = i * 4 + i;
            setComponent(v, i, values[diag] );
            setComponent(b, i, values[diag] );
            setComponent(z, i, 0 );
        }

        // At most 50 sweeps; if the off-diagonal sum never drops below the limit, the vt reached
        // by then is returned.
        for (int i=0; i < 50; i++)
        {
            double sm = 0.0;
            for (int j=0; j < 3; j++)
            {
                for (int k=j+1; k < 3; k++)
                {
                    // values[k*4 + j] with k > j addresses the same off-diagonal slots as iq = p +
                    // 4q below.
                    sm += Math.abs(values[k * 4 + j]);
                }
            }

            // Once the summed absolute off-diagonal is under the float epsilon, the matrix is
            // treated as diagonal and vt is returned transposed, as after the last sweep.
            if (Math.abs( sm) < 1.1920928955078125e-07) // float epsilon
            {
                vt.transpose();
                return vt;
            }

            // In the first three sweeps only elements above 0.2·sm/9 are rotated. From the fourth
            // sweep on, the threshold is zero, so every non-zero element is rotated.
            double tresh = 0.0;
            if (i < 3)
            {
                tresh = 0.2 * sm/(3*3);
            }


            for (int p=0; p < 3; p++)
            {
                for (int q=p+1; q < 3; q++)
                {
                    int iq = p + 4 * q;

                    double g = Math.abs(values[iq]) * 100.0;

                    float dp = getComponent( b, p);
                    float dq = getComponent( b, q);

                    // From the fifth sweep (i > 3), an element whose hundredfold value does not
                    // change either diagonal entry in floating point is zeroed without a rotation.
                    if ((i > 3) && (Math.abs(dp) + g == Math.abs(dp)) && (Math.abs(dq) + g == Math.abs(dq)))
                    {
                        // set to precise zero
                        values[iq] = 0.0f;
                    }
                    else if (Math.abs( values[iq]) > tresh)
                    {
                        // h is the diagonal difference. The tangent t below is the smaller root,
                        // so |t| is at most 1 and the rotation angle is at most 45 degrees.
                        double h = dq - dp;
                        double t = 0.0;

                        // When 100 times the element is too small to change the diagonal difference
                        // in floating point, the tangent is the element over that difference
                        // rather than derived from theta.
                        if (Math.abs(h) + g == Math.abs(h))
                        {
                            t = values[iq] / h;
                        }
                        else
                        {
                            double theta = 0.5 * h / values[iq];
                            t = 1.0/(Math.abs(theta) + Math.sqrt(1.0 + theta*theta));
                            if (theta < 0)
                            {
                                t = -t;
                            }
                        }

                        // Cosine and sine from the tangent; tau = s / (1 + c) is the form
                        // rotateJacobi takes. Example: t = 1 gives c ≈ 0.7071, s ≈ 0.7071, tau ≈
                        // 0.4142.
                        double c = 1.0/Math.sqrt(1.0 + t*t);
                        double s = t*c;
                        double tau = s/(1.0 + c);

                        // The shift t·a_pq lowers diagonal p and raises q. It goes into b, for
                        // later pairs in this sweep, and into z, added to v at sweep end.
                        h = t*values[iq];
                        float hf = (float) h;

                        float zp = getComponent( z, p);
                        setComponent( z, p, zp - hf);

                        float zq = getComponent( z, q);
                        setComponent( z, q, zq + hf);

                        float vp = getComponent( b, p);
                        setComponent( b, p, vp - hf);

                        float vq = getComponent( b, q);
                        setComponent( b, q, vq + hf);


                        // The rotated element is zero by construction, so it is written exactly
                        // rather than computed.
                        values[iq] = 0.0f;

                        // Do the rotations now using the current p & q
                        for (int j=0; j < p; j++) {
                            rotateJacobi(m, j, p, j, q, tau, s);
                        }

                        for (int j=p+1; j < q; j++) {
                            rotateJacobi(m, p, j, j, q, tau, s);
                        }

                        for (int j=q+1; j < 3; j++)
                        {
                            rotateJacobi(m, p, j, q, j, tau, s);
                        }


                        // Every row of vt gets this rotation, so vt accumulates the product of all
                        // rotations applied.
                        for (int j=0; j < 3; j++)
                        {
                            rotateJacobi(vt, j, p, j, q, tau, s);
                        }
                    }
                }
            }


            // Add the accumulated z values to the eigenvalues
            for (int j=0; j < 3; j++)
            {
                setComponent( v, j, getComponent( v, j) + getComponent( z, j) );
                setComponent( b, j, getComponent( v, j) );

                setComponent( z, j, 0 );
            }
        }
        vt.transpose();
        return vt;
    }

    /**
     * @param r
     * @param k
     * @return the component at index k, x for an unknown index
     */
    static float getComponent(AcsVector3f r, int k) {
        // Maps 0, 1, 2 to x, y, z so the Jacobi loops can index a vector by number.
        if(k==0){
            return r.x;
        }
        if(k==1){
            return r.y;
        }
        if(k==2){
            return r.z;
        }
        return r.x;
    }

    /**
     * Rotates the vector by a quarter turn around the Y axis.
     *
     * @param original
     */
    private void rotateVectorQuarter( AcsVector3f original ) {
        // Null is ignored. The swap maps (x, y, z) to (z, y, -x): (1, 0, 0) becomes (0, 0, -1). x
        // is saved first because setX overwrites it.
        if ( original == null ) {
            return;
        }
        float x = original.getX();
        original.setX( original.getZ() );
        original.setZ( -x );
    }

    /**
     * Returns null when there are no points; otherwise transposes eigenDecompose's result, undoing
     * the transpose made there.
     */
    private static Matrix4f principalAxes( AcsVector3f[] pts, int npts ) {
        if ( npts <= 0 ) {
            return null;
        }
        Matrix4f pm = covarianceMatrix( pts, npts );
        Matrix4f m = eigenDecompose( pm );

        m.transpose();

        return m;
    }


    /**
     * set the slot off of a vector 3
     * @param k slot to transfer the value, x for an unknown index
     * @param val value to insert
     */
    static void setComponent(AcsVector3f r, int k, float val) {
        if(k==0){
            r.x = val;
            return;
        }
        if(k==1){
            r.y = val;
            return;
        }

        if(k==2){
            r.z = val;
            return;
        }
        r.x = val;
    }


    /**
     * Rebuilds the vectors getCorners reads from the unit axes and half extents; the corners
     * follow a change to either only after this runs.
     */
    private void updateScaledAxes() {
        scaledAxisX = axisX.multiK(halfExtents.x);
        scaledAxisY = axisY.multiK(halfExtents.y);
        scaledAxisZ = axisZ.multiK(halfExtents.z);
    }


    /**
     * @param i
     * @return the unit direction of one of three box edges, or null for another index
     */
    private AcsVector3f edgeDirection(int i)
    {
        // From the corner layout, corners 5-4 give 2X, 7-5 give 2Y and 2-6 give 2Z, so indices 0,
        // 1 and 2 yield the normalised local X, Y and Z directions.
        AcsVector3f left;
        AcsVector3f right;

        AcsVector3f[] corners = getCorners();

        switch (i)
        {
            case 0:
                left = corners[5];
                right = corners[4];
                break;
            case 1:
                left = corners[7];
                right = corners[5];
                break;

            case 2:
                left = corners[2];
                right = corners[6];
                break;
            default:
                return null;
        }

        AcsVector3f dir = left.minus(right);
        dir.normalize();
        return dir;
    }


    /**
     * Mirror everything around Z.
     */
    public void mirrorZ() {
        // Negates the z component of the centre and of every direction vector, half extents
        // included. getCorners then yields the box reflected through the plane z = 0.
        center.setZ( -center.getZ() );

        axisX.setZ( -axisX.getZ() );
        axisY.setZ( -axisY.getZ() );
        axisZ.setZ( -axisZ.getZ() );

        scaledAxisX.setZ( -scaledAxisX.getZ() );
        scaledAxisY.setZ( -scaledAxisY.getZ() );
        scaledAxisZ.setZ( -scaledAxisZ.getZ() );

        halfExtents.setZ( -halfExtents.getZ() );
    }

    /**
     * Corners 0 and 3 average to center + scaledAxisZ, the centre of the +Z face.
     */
    public AcsVector3f getFaceCenterFront() {
        AcsVector3f corners[] = getCorners();
        return corners[0].add( corners[3]).multiK( 0.5f );
    }

    /**
     * Multiplies the x component of the centre and of every vector by factor, so corners scale
     * about the world origin, not the box centre. Unit axes are not renormalised, so after a
     * factor other than ±1 they may no longer have length 1.
     */
    public void scaleX( float factor ) {
        center.setX( ( center.getX()) *factor );

        axisX.setX( ( axisX.getX()) *factor );
        axisY.setX( ( axisY.getX()) *factor );
        axisZ.setX( ( axisZ.getX()) *factor );

        scaledAxisX.setX( ( scaledAxisX.getX()) *factor );
        scaledAxisY.setX( ( scaledAxisY.getX()) *factor );
        scaledAxisZ.setX( ( scaledAxisZ.getX()) *factor );

        halfExtents.setX( ( halfExtents.getX()) *factor );
    }


    /**
     * Copies of the four +Z-face corners in perimeter order 0, 1, 3, 2, so consecutive entries
     * share an edge.
     */
    public AcsVector3f[] getFaceCorners() {
        AcsVector3f corners[] = getCorners();
        AcsVector3f[] out = new AcsVector3f[]{
                corners[0].clone(),
                corners[1].clone(),
                corners[3].clone(),
                corners[2].clone()
        };
        return out;
    }


    /**
     * Same as scaleX, for y components.
     */
    public void scaleY( float factor ) {
        center.setY( ( center.getY()) *factor );

        axisX.setY( ( axisX.getY()) *factor );
        axisY.setY( ( axisY.getY()) *factor );
        axisZ.setY( ( axisZ.getY()) *factor );

        scaledAxisX.setY( ( scaledAxisX.getY()) *factor );
        scaledAxisY.setY( ( scaledAxisY.getY()) *factor );
        scaledAxisZ.setY( ( scaledAxisZ.getY()) *factor );

        halfExtents.setY( ( halfExtents.getY()) *factor );
    }

    /**
     * a, b and c are corners 0, 1 and 2, all on the +Z face. The sign of the helper's normal
     * follows its winding of a, b, c.
     */
    public AcsVector3f getFrontFaceNormal() {
        AcsVector3f a = center.minus( scaledAxisX ).minus(scaledAxisY ).add( scaledAxisZ );

        AcsVector3f b = center.add( scaledAxisX ).minus(scaledAxisY ).add( scaledAxisZ );

        AcsVector3f c = center.minus( scaledAxisX ).add(scaledAxisY ).add( scaledAxisZ );

        AcsVector3f n = GeometryHelper.getInstance().computeTriangleNormal( a, b, c);
        return n;
    }

    /**
     * Same as scaleX, for z components.
     */
    public void scaleZ( float factor ) {
        center.setZ( ( center.getZ()) *factor );

        axisX.setZ( ( axisX.getZ()) *factor );
        axisY.setZ( ( axisY.getZ()) *factor );
        axisZ.setZ( ( axisZ.getZ()) *factor );

        scaledAxisX.setZ( ( scaledAxisX.getZ()) *factor );
        scaledAxisY.setZ( ( scaledAxisY.getZ()) *factor );
        scaledAxisZ.setZ( ( scaledAxisZ.getZ()) *factor );

        halfExtents.setZ( ( halfExtents.getZ()) *factor );
    }

    /**
     * @return the height of the cube
     */
    public float getHeight() {
        // Corners 2 and 0 differ by 2·scaledAxisY, so this is the world-y part of that vector. It
        // equals the full height only when the local Y axis is vertical.
        return getCorners()[2].y - getCorners()[0].y;
    }

    /**
     * Intersects the line through eye and clickPoint with the plane given by the centre and the plane normal.
     *
     * @return the intersection, or null without plane normal or intersection
     */
    public Point3D intersectRay(AcsVector3f eye, AcsVector3f clickPoint) {
        // The plane passes through the current centre, so it moves with translate and the
        // rotations.
        if ( planeNormal == null ) {
            return null;
        }
        AcsVector3f intersectionPoint = GeometryHelper.getInstance().linePlaneIntersection( center, planeNormal, eye, clickPoint);
        if (intersectionPoint == null) return null;

        return new Point3D( intersectionPoint );
    }

    /**
     * @return the full size along each local axis
     */
    public AcsVector3f getFullExtents() {
        // h - (-h) is 2h per component: half extents (1, 2, 3) give (2, 4, 6).
        return halfExtents.minus( halfExtents.multiK( -1.0f ));
    }

    /**
     * Corners 0 and 6 average to center - scaledAxisX.
     */
    public AcsVector3f getFaceCenterLeft() {
        AcsVector3f corners[] = getCorners();
        return corners[0].add( corners[6]).multiK( 0.5f );
    }

    /**
     * @return the width of the cube
     */
    public float getWidth() {
        // Corners 0 and 1 differ by 2·scaledAxisX, and only its x and z parts are used. Example:
        // scaledAxisX (1.5, 0, 2) gives dx 3, dz 4, width 5.
        float dz = getCorners()[1].z - getCorners()[0].z;
        float dx = getCorners()[1].x - getCorners()[0].x;
        return (float) Math.sqrt( dx*dx+dz*dz );
    }


    public FloatBuffer getLampDirectionBuffer() {
        // Until setLamps runs, each call builds a new buffer from an empty list. The same
        // holds for the other buffer getters.
        if ( buffers == null ) {
            return LampRegistry.getInstance().getEdgeVectors(new ArrayList<FurnitureModel>());
        }
        return buffers.getLampDirectionBuffer();
    }

    public FloatBuffer getMirroredLampDirectionBuffer() {
        if ( buffers == null ) {
            return LampRegistry.getInstance().getMirroredEdgeVectors( new ArrayList<FurnitureModel>());
        }
        return buffers.getMirroredLampDirectionBuffer();
    }


    public FloatBuffer getLampStartBuffer() {
        if ( buffers == null ) {
            return LampRegistry.getInstance().getStartPoints( new ArrayList<FurnitureModel>());
        }
        return buffers.getLampStartBuffer();
    }

    public FloatBuffer getMirroredLampStartBuffer() {
        if ( buffers == null ) {
            return LampRegistry.getInstance().getNegatedStartPoints( new ArrayList<FurnitureModel>());
        }
        return buffers.getMirroredLampStartBuffer();
    }

    public SurfaceType getSurfaceType() {
        return surfaceType;
    }


    /**
     * Corners 1 and 7 average to center + scaledAxisX.
     */
    public AcsVector3f getFaceCenterRight() {
        AcsVector3f corners[] = getCorners();
        return corners[1].add( corners[7]).multiK( 0.5f );
    }


    public IntBuffer getLampCountBuffer() {
        if ( buffers == null ) {
            return LampRegistry.getInstance().getCountBuffer(new ArrayList<FurnitureModel>());
        }
        return buffers.getLampCountBuffer();
    }

    /**
     * Without setLamps this is a new empty list on each call, so anything added to it is not kept.
     */
    public List<FurnitureModel> getLamps() {
        if ( buffers == null ) {
            return new ArrayList<FurnitureModel>();
        }
        return buffers.getLamps();
    }

    /**
     * Corners 3 and 6 average to center + scaledAxisY.
     */
    public AcsVector3f getFaceCenterBottom() {
        AcsVector3f corners[] = getCorners();
        return corners[3].add( corners[6]).multiK( 0.5f );
    }

    /**
     * a, b and c are corners 2, 3 and 6, all on the +Y face, so the helper returns that face's
     * normal.
     */
    public AcsVector3f getBottomFaceNormal() {
        AcsVector3f a = center.minus( scaledAxisX ).add(scaledAxisY ).add( scaledAxisZ );

        AcsVector3f b = center.add( scaledAxisX ).add(scaledAxisY ).add( scaledAxisZ );

        AcsVector3f c = center.minus( scaledAxisX ).add(scaledAxisY ).minus( scaledAxisZ );

        AcsVector3f n = GeometryHelper.getInstance().computeTriangleNormal( a, b, c);
        return n;
    }

    /**
     * @return the depth of the cube
     */
    public float getDepth() {
        // Corners 0 and 4 differ by 2·scaledAxisZ; its y part is dropped, as in getWidth.
        float dz = getCorners()[4].z - getCorners()[0].z;
        float dx = getCorners()[4].x - getCorners()[0].x;
        return (float) Math.sqrt( dx*dx+dz*dz );
    }

    /**
     * Mirror everything around X.
     */
    public void mirrorX() {
        // Like mirrorZ for x; getCorners then yields the box reflected through the plane x = 0.
        center.setX( -center.getX() );

        axisX.setX( -axisX.getX() );
        axisY.setX( -axisY.getX() );
        axisZ.setX( -axisZ.getX() );

        scaledAxisX.setX( -scaledAxisX.getX() );
        scaledAxisY.setX( -scaledAxisY.getX() );
        scaledAxisZ.setX( -scaledAxisZ.getX() );

        halfExtents.setX( -halfExtents.getX() );
    }


    /**
     * visible and highlighted come from the base class. Either flag selects the wire colour;
     * otherwise the solid colour is returned. Both are the shared static buffers, so writing into
     * one affects every box.
     */
    public FloatBuffer getColorBuffer() {
        if(  visible ) {
            return wireColorBuffer;
        }
        if ( highlighted ) {
            return wireColorBuffer;
        }
        return solidColorBuffer;
    }


    /**
     * Store the lamps and build their render buffers.
     *
     * @param lamps
     */
    public void setLamps( List<FurnitureModel> lamps ) {
        // Replaces any earlier buffers with a new set built now from lamps.
        buffers = new RenderBuffers( lamps );
    }


    /**
     * Render buffers built from a list of lamps.
     */
    public static class RenderBuffers {

        /**
         * The empty initial list is always replaced by the constructor argument.
         */
        private List<FurnitureModel> lamps = new ArrayList<FurnitureModel>();
        private IntBuffer 		 lampCountBuffer = null;
        private FloatBuffer         lampStartBuffer = null;
        private FloatBuffer         lampDirectionBuffer = null;
        private FloatBuffer         mirroredLampStartBuffer = null;
        private FloatBuffer			mirroredLampDirectionBuffer = null;

        /**
         * All five buffers are built once, here, and the getters only return them. A new lamp list
         * therefore needs a new RenderBuffers, through setLamps.
         */
        public RenderBuffers( List<FurnitureModel> models ) {
            lamps  = models;
            lampCountBuffer = LampRegistry.getInstance().getCountBuffer( models );
            lampStartBuffer = LampRegistry.getInstance().getStartPoints( models );
            lampDirectionBuffer = LampRegistry.getInstance().getEdgeVectors( models );
            mirroredLampStartBuffer = LampRegistry.getInstance().getNegatedStartPoints( models );
            mirroredLampDirectionBuffer = LampRegistry.getInstance().getMirroredEdgeVectors( models );
        }

        public FloatBuffer getLampDirectionBuffer() {
            return lampDirectionBuffer;
        }

        public FloatBuffer getMirroredLampDirectionBuffer() {
            return mirroredLampDirectionBuffer;
        }

        public FloatBuffer getLampStartBuffer() {
            return lampStartBuffer;
        }

        public FloatBuffer getMirroredLampStartBuffer() {
            return mirroredLampStartBuffer;
        }

        public IntBuffer getLampCountBuffer() {
            return lampCountBuffer;
        }

        public List<FurnitureModel> getLamps() {
            return lamps;
        }
    }

    /**
     * Fits the box to the points along their principal axes.
     * @param v
     */
    public void fitToVertices( AcsVector3f v[] ) {
        // Transforms every point into the principal frame and tracks per-axis min and max there.
        // It then transposes back to read the axes from array slots 0-2, 4-6 and 8-10 and to map
        // the frame-space midpoint to world space. Half extents are half of max - min in the
        // frame: frame x from -1 to 3 gives centre x 1 and half extent 2.
        if(v == null) {
            return;
        }
        int npts = v.length;
        Matrix4f m = principalAxes( v, npts );
        // Points are transformed with the transposed matrix here and the centre with the
        // untransposed one below. For the orthonormal eigenvector matrix, each is the inverse of
        // the other.
        m.transpose();

        // find the minimal and maximal extents in the principal frame
        AcsVector3f a = VectorMath.transform( m, v[ 0 ], 0 );

        // Min and max start at the first point, so later points only widen them. The first point
        // is read unchecked, so the array needs at least one point.
        AcsVector3f minPt = new AcsVector3f( a.x, a.y, a.z );
        AcsVector3f maxPt = new AcsVector3f( a.x, a.y, a.z );

        for ( int i = 1; i < npts; i++ )
        {
            AcsVector3f p = VectorMath.transform( m, v[ i ], 0 );
            maxPt.x = ( maxPt.x > p.x ) ? maxPt.x : p.x;
            maxPt.y = ( maxPt.y > p.y ) ? maxPt.y : p.y;
            maxPt.z = ( maxPt.z > p.z ) ? maxPt.z : p.z;

            minPt.x = ( minPt.x < p.x ) ? minPt.x : p.x;
            minPt.y = ( minPt.y < p.y ) ? minPt.y : p.y;
            minPt.z = ( minPt.z < p.z ) ? minPt.z : p.z;
        }
        m.transpose();
        float[] values = m.getArray();

        axisX = new AcsVector3f(values[0],values[1],values[2]);
        axisY = new AcsVector3f(values[4],values[5],values[6]);
        axisZ = new AcsVector3f(values[8],values[9],values[10]);

        // centre of the extents, transformed back to model space
        center = maxPt.add(minPt);
        center = center.multiK( 0.5f );
        center = VectorMath.transform( m, center, 0 );


        // Axes are normalised after being read, so updateScaledAxes pairs unit axes with half
        // extents measured in the frame.
        axisX.normalize();
        axisY.normalize();
        axisZ.normalize();

        halfExtents = maxPt.minus(minPt);
        halfExtents = halfExtents.multiK( 0.5f );
        updateScaledAxes();
    }


    /**
     * Each index encodes the signs of its corner. Bit 0 set means +X, bit 1 set means +Y, bit 2
     * set means -Z; clear bits mean -X, -Y, +Z. Example: corner 5, binary 101, is center + X - Y -
     * Z. The face, edge and size methods depend on this numbering.
     */
    public AcsVector3f[] getCorners() {
        AcsVector3f[]   corners = new AcsVector3f[] {
                center.minus(scaledAxisX ).minus(scaledAxisY ).add( scaledAxisZ),	// 0
                center.add(	scaledAxisX ).minus(scaledAxisY ).add( scaledAxisZ),	// 1
                center.minus( scaledAxisX ).add(scaledAxisY ).add( scaledAxisZ),		// 2
                center.add(	scaledAxisX ).add(scaledAxisY ).add( scaledAxisZ),	// 3

                center.minus(scaledAxisX ).minus(scaledAxisY ).minus(scaledAxisZ),	// 4
                center.add(	scaledAxisX ).minus( scaledAxisY).minus( scaledAxisZ  ),	// 5
                center.minus(scaledAxisX ).add( scaledAxisY ).minus( scaledAxisZ),	// 6
                center.add( scaledAxisX  ).add(scaledAxisY  ).minus( scaledAxisZ),		// 7
        };
        return corners;
    }

    /**
     * Moves the centre by v.
     *
     * @param v
     */
    public void translate(AcsVector3f v) {
        // A null offset is ignored. Only the centre moves; the axes are directions.
        if(v == null) {
            return;
        }
        center = center.add(v);
    }

    /**
     * @param v
     */
    public void setCenter(AcsVector3f v) {
        // Stores the given object itself, so later changes to v move the box.
        center = v;
    }

    /**
     * @return a copy of the centre, or null
     */
    public AcsVector3f getCenter() {
        // Returns a clone, so changing the returned vector does not move the box.
        if ( center == null ) {
            return null;
        }
        return center.clone();
    }


    /**
     * Refits this box to the corners of the given box.
     *
     * @param m
     */
    public void setGeometry( AxisAlignedBox m  ) {
        // A null box is ignored.
        if ( m == null ) {
            return;
        }
        // The temporary box is fitted to the given corners. Only its geometry is taken over;
        // flags, plane normal and buffers stay as they are.
        OrientedBox inside = new OrientedBox( getName(), m.getCorners(), getSurfaceType());

        center = inside.center;
        axisX = inside.axisX;
        axisY = inside.axisY;
        axisZ = inside.axisZ;
        scaledAxisX = inside.scaledAxisX;
        scaledAxisY = inside.scaledAxisY;
        scaledAxisZ = inside.scaledAxisZ;
        halfExtents = inside.halfExtents;

    }

    /**
     * @return an exact clone for storage
     */
    @Override
    public OrientedBox clone() {
        // A null point array makes the constructor skip fitting. The geometry is then copied field
        // by field, with each vector cloned rather than shared.
        OrientedBox m = new OrientedBox( getName(), (float[])null, surfaceType);


        m.center = center.clone();
        m.axisX = axisX.clone();
        m.axisY = axisY.clone();
        m.axisZ = axisZ.clone();
        m.scaledAxisX = scaledAxisX.clone();
        m.scaledAxisY = scaledAxisY.clone();
        m.scaledAxisZ = scaledAxisZ.clone();
        m.halfExtents = halfExtents.clone();

        // Of the flags, only animated is copied. Selection, plane normal and render buffers start fresh.
        m.animated = animated;

        return m;
    }


    /**
     * @return the selected
     */
    public boolean isSelected() {
        return selected;
    }

    /**
     * @param selected the selected to set
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHighlighted2() {
        return highlighted2;
    }

    public void setHighlighted2(boolean selected) {
        this.highlighted2 = selected;
    }

    public boolean isMarked() {

        return marked;
    }

    public void setMarked(boolean b) {
        marked = b;
    }

    /**
     * Draws the twelve edges as solid lines; drawFaces draws the same segments dotted.
     */
    public void drawEdges(ColorRgba color) {
        List<LineSegment> t = buildEdges();
        NodeRenderer.getInstance().drawLine(t, color);
    }

    /**
     * @return the passable
     */
    public boolean isPassable() {
        return passable;
    }

    public void drawFaces(ColorRgba color) {
        List<LineSegment> t = buildEdges();
        NodeRenderer.getInstance().drawDotLine(t, color);
    }

    /**
     * @param passable the passable to set
     */
    public void setPassable(boolean passable) {
        this.passable = passable;
    }

    /**
     * @return the blocking
     */
    public boolean isBlocking() {
        return blocking;
    }

    /**
     * @param blocking the blocking to set
     */
    public void setBlocking(boolean blocking) {
        this.blocking = blocking;
    }

    /**
     * True for the same instance, or for another OrientedBox with an equal name. A null name on
     * this box gives false unless both references are the same object. Unlike equals, geometry is
     * ignored.
     */
    public boolean matchesName(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof OrientedBox))
            return false;
        OrientedBox other = (OrientedBox) obj;

        if (name == null) {
            return false;
        }

        if (name.equals(other.getName())) {
            return true;
        }

        return false;
    }

    /**
     * @return the fixed
     */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean b) {
        fixed = b;
    }

    /**
     * Corners 4 and 7 average to center - scaledAxisZ.
     */
    public AcsVector3f getFaceCenterBack() {
        AcsVector3f corners[] = getCorners();
        return corners[4].add( corners[7]).multiK( 0.5f );
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean b) {
        enabled = b;
    }

    public void setRegistered(boolean b) {
        registered = b;
    }


    /**
     * Copies of the four -Z-face corners in perimeter order 4, 5, 7, 6.
     */
    public AcsVector3f[] getTopFaceCorners() {
        AcsVector3f corners[] = getCorners();
        AcsVector3f[] out = new AcsVector3f[]{
                corners[4].clone(),
                corners[5].clone(),
                corners[7].clone(),
                corners[6].clone()
        };
        return out;
    }


    /**
     * @param planeNormal the planeNormal to set
     */
    public void setPlaneNormal(AcsVector3f planeNormal) {
        this.planeNormal = planeNormal;
    }


    /**
     * Corners 1 and 4 average to center - scaledAxisY.
     */
    public AcsVector3f getFaceCenterTop() {
        AcsVector3f corners[] = getCorners();
        return corners[1].add( corners[4]).multiK( 0.5f );
    }


    /**
     * @return the animated
     */
    public boolean isAnimated() {
        return animated;
    }

    public void setAnimated(boolean b) {
        animated = b;
    }

    /**
     * Separating axis test against another box.
     *
     * @return false if a separating axis was found
     */
    public boolean intersects(OrientedBox other) {
        // Separating axis test over 15 candidate axes: this box's three face normals, the other's
        // three, and the nine cross products of their edge directions. Both boxes' corner
        // projections form intervals on each axis. The first axis with non-overlapping intervals
        // returns false; touching ends count as overlap. A zero cross product from parallel edges
        // gives [0, 0] for both boxes and never separates them.
        AcsVector2f range = new AcsVector2f();
        AcsVector2f otherRange = new AcsVector2f();

        for (int i = 0; i < 3; i++) {
            projectOntoAxis(this, faceNormal(i), range);
            projectOntoAxis(other, faceNormal(i), otherRange);
            if (range.getY() < otherRange.getX() || otherRange.getY() < range.getX()) {
                return false;
            }
        }

        for (int i = 0; i < 3; i++) {
            projectOntoAxis(this, other.faceNormal(i), range);
            projectOntoAxis(other, other.faceNormal(i), otherRange);
            if (range.getY() < otherRange.getX() || otherRange.getY() < range.getX()) {
                return false;
            }
        }

        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                AcsVector3f axis = VectorMath.cross(edgeDirection(i), other.edgeDirection(j));
                projectOntoAxis(this, axis, range);
                projectOntoAxis(other, axis, otherRange);
                if (range.getY() < otherRange.getX() || otherRange.getY() < range.getX()) {
                    return false;
                }
            }
        }
        return true;
    }

    // Rotates the box around the vertical axis through its centre
    public void rotateY(float angle) {
        // Whole multiples of 360 return early: -360 and 720 both leave remainder zero. The centre
        // is replaced by (0, y, 0) during the rotation and restored after it. Because getCorners
        // reads the rotated scaled axes, the corners turn about the vertical line through the
        // unchanged centre.
        if ( angle % 360.f == 0) {
            return;
        }

        AcsVector3f pos = center;
        AcsVector3f centerCopy = new AcsVector3f( 0, pos.y, 0 );
        setCenter(centerCopy);
        scaledAxisX = VectorMath.rotatedY(scaledAxisX, angle);
        scaledAxisY = VectorMath.rotatedY(scaledAxisY, angle);
        scaledAxisZ = VectorMath.rotatedY(scaledAxisZ, angle);
        halfExtents = VectorMath.rotatedY(halfExtents, angle);
        this.center = pos;
    }


    /**
     * Only the centre is hashed. Boxes equal under equals have equal centres, so the hash agrees
     * with equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((center == null) ? 0 : center.hashCode());
        return result;
    }

    /**
     * Compares centre, unit axes and half extents, each null-safely. Scaled axes, name, surface
     * type and flags are not compared, so boxes differing only in those are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof OrientedBox))
            return false;
        OrientedBox other = (OrientedBox) obj;
        if (center == null) {
            if (other.center != null)
                return false;
        } else if (!center.equals(other.center))
            return false;
        if (axisX == null) {
            if (other.axisX != null)
                return false;
        } else if (!axisX.equals(other.axisX))
            return false;
        if (axisY == null) {
            if (other.axisY != null)
                return false;
        } else if (!axisY.equals(other.axisY))
            return false;
        if (axisZ == null) {
            if (other.axisZ != null)
                return false;
        } else if (!axisZ.equals(other.axisZ))
            return false;
        if (halfExtents == null) {
            if (other.halfExtents != null)
                return false;
        } else if (!halfExtents.equals(other.halfExtents))
            return false;
        return true;
    }

    /**
     * Rotates the box around the vertical axis through a point.
     *
     * @param rotary
     * @param passedPivotPoint the point to rotate around
     */
    public void rotateAroundPoint(float rotary, AcsVector3f passedPivotPoint) {
        // For inputs above -360 the angle is brought into [0, 360): -90 becomes 270, 450 becomes
        // 90, and 360 becomes 0 and returns early. For each corner, the pivot's x and z are added,
        // the point is rotated about the world Y axis with y left out, and the pivot is subtracted
        // again, so corner y values are kept.
        if ( passedPivotPoint == null ) {
            return;
        }
        rotary = ( rotary + 360.f )%360.f;
        if ( rotary  == 0) {
            return;
        }

        AcsVector3f[] corners = getCorners();
        for (int i = 0; i < corners.length; i++) {
            AcsVector3f p = corners[i];
            p.x += passedPivotPoint.x;
            p.z += passedPivotPoint.z;
            AcsVector3f outVector = new AcsVector3f( p.x, 0, p.z );
            VectorMath.rotateYInPlace( outVector, rotary );
            corners[i].x = outVector.x - passedPivotPoint.x;
            corners[i].z = outVector.z - passedPivotPoint.z;
        }

        // rotateY turns the axes by the same angle. The new centre is the midpoint of corners 0
        // and 7, which are diagonally opposite; the other six rotated corners do not feed the
        // result.
        rotateY(rotary);

        center = corners[0].add(corners[7]).multiK( 0.5f );
    }

    /**
     * Rotates all vectors of the box by a quarter turn around the Y axis.
     */
    public void rotateCorners() {
        // Every stored vector, centre included, takes the same quarter turn, so the box turns
        // about the world Y axis through the origin rather than its own centre. Four calls restore
        // the original values.
        rotateVectorQuarter( center );
        rotateVectorQuarter( axisX );
        rotateVectorQuarter( axisY );
        rotateVectorQuarter( axisZ );
        rotateVectorQuarter( scaledAxisX );
        rotateVectorQuarter( scaledAxisY );
        rotateVectorQuarter( scaledAxisZ );
        rotateVectorQuarter( halfExtents );
    }

    /**
     * Moves the centre around the pivot and rotates the box axes.
     *
     * @param rotary the degree to rotate
     * @param passedPivotPoint the point to rotate around
     */
    public void rotateInPlace(float rotary, AcsVector3f passedPivotPoint) {
        // p2p is the negated pivot in x and z with y zeroed: pivot (1, 5, 0) gives (-1, 0, 0). The
        // centre is shifted so the pivot lies on the Y axis, rotated, then shifted back, turning
        // it around the vertical line through the pivot. Example, 180 degrees: centre (2, 0, 0)
        // with pivot (1, 0, 0) shifts to (1, 0, 0), rotates to (-1, 0, 0) and ends at (0, 0, 0).
        AcsVector3f p2p = new AcsVector3f( 0, passedPivotPoint.y, 0 ).minus(passedPivotPoint);
        center.x += p2p.x;
        center.z += p2p.z;
        AcsVector3f outVector = new AcsVector3f( center.x, passedPivotPoint.y, center.z );
        VectorMath.rotateYInPlace( outVector, rotary );
        center.x = outVector.x - p2p.x;
        center.z = outVector.z - p2p.z;

        // The scaled axes and half extents then turn by the same angle, as in rotateY but without
        // its early return for multiples of 360.
        AcsVector3f pos = center;
        setCenter( new AcsVector3f( 0, pos.y, 0 ));
        scaledAxisX = VectorMath.rotatedY( scaledAxisX, rotary);
        scaledAxisY = VectorMath.rotatedY( scaledAxisY, rotary);
        scaledAxisZ = VectorMath.rotatedY( scaledAxisZ, rotary);
        halfExtents = VectorMath.rotatedY( halfExtents, rotary);
        this.center = pos;
    }

}
