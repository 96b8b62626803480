/*
 * Keeps one image, loaded from a content URI or a stored blueprint, as a textured quad in 3D space
 * and draws it with the shared display matrix. The box given by minNode and maxNode comes either
 * from two screen anchors made by initLayout or from a saved blueprint. layoutNodes fits the
 * image's aspect ratio inside that box and writes four corner points in perimeter order. draw
 * uploads the bitmap as a texture once after each change, then sends the corners, reordered by the
 * quarter-turn direction, to the native texture shader. Moves, scales, flips and rotations edit
 * the box, corners, direction or bitmap; initLayout must run before setBitmap.
 */
package app.geometry;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.opengl.GLES20;

import com.jalbevik.acs.common.vo.load.AcsStoreBlueprint;
import com.jalbevik.acs.jni.d2.JniD2ShaderFactory;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

import app.collision.ViewportPoint;
import app.selsalio.SelsaLioFactory;
import app.display.DisplayConfig;
import app.floorplan.Point3D;
import app.overlay2.MainOverlayActivity;
import app.error.ErrorReporter;
import app.util.GeometryHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageQuadManager
{
    /**
     * Created eagerly and shared through getInstance; the constructor is private.
     */
    private static ImageQuadManager  instance = new ImageQuadManager();
    
    /**
     * Image being shown; while it is null, draw does nothing.
     */
    private Bitmap                   bitmap   = null;
    
    /**
     * Pixel size of the image before subsampling in loadFromUri; mapToImage divides by these to
     * turn source pixel positions into fractions of the quad.
     */
    private int                      sourceWidth   = 0;
    private int                      sourceHeight  = 0;
    /**
     * Opposite corners of the box that layoutNodes fits the image into.
     */
    private Point3D                  minNode       = null;
    private Point3D                  maxNode       = null;
    /**
     * Quarter turns, kept in 0 to 3 by rotate90; odd values swap the image's width and height in
     * layoutNodes and shift the corner order in drawQuad.
     */
    private int                      direction     = 0;
    
    /**
     * Screen points set by initLayout; setBitmap unprojects them to get the box, so it throws a
     * NullPointerException if initLayout has not run.
     */
    private ViewportPoint            leftAnchor    = null;
    private ViewportPoint            rightAnchor   = null;
    
    /**
     * Nothing in this class changes it from 1, so the test in layoutNodes only asks whether the
     * image is wider than tall.
     */
    private float                    aspectRatio   = 1f;
    
    /**
     * Four corners in perimeter order (top or min-y pair first, then the other pair reversed),
     * rebuilt by layoutNodes and edited in place by moves and flips.
     */
    List<Point3D>                    nodes         = new ArrayList<Point3D>();
    
    /**
     * Scratch buffer of four xyz corners, refilled on every draw.
     */
    private float[]                  quadVertices           = new float[12];
    /**
     * Six UV pairs, one per vertex of the two triangles.
     */
    private float[]                  texCoords         = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};
    
    private boolean                  textureUploaded     = false;
    /**
     * GL texture name for the bitmap; 0 means no name is held.
     */
    private int[]                    textureIds          = {0};
    
    /**
     * When false, draw returns at once.
     */
    private boolean drawEnabled = true;
    
    private void drawQuad ()
    {
        
        // The corner order is rotated by the current direction
        Point3D a1 = nodes.get((0 + direction) % 4);
        Point3D b = nodes.get((1 + direction) % 4);
        Point3D b1 = nodes.get((3 + direction) % 4);
        Point3D a = nodes.get((2 + direction) % 4);
        
        // Vertices go out as b1, a, a1, b; for direction 0 that is nodes 3, 2, 0, 1, and for
        // direction 1 it is nodes 0, 3, 1, 2, so each turn moves which corner meets which texture
        // corner by one place.
        quadVertices[0] = b1.getX();
        quadVertices[1] = b1.getY();
        quadVertices[2] = b1.getZ();
        
        quadVertices[3] = a.getX();
        quadVertices[4] = a.getY();
        quadVertices[5] = a.getZ();
        
        quadVertices[6] = a1.getX();
        quadVertices[7] = a1.getY();
        quadVertices[8] = a1.getZ();
        
        quadVertices[9] = b.getX();
        quadVertices[10] = b.getY();
        quadVertices[11] = b.getZ();
        
        final float positions[] = GeometryHelper.getInstance ().toTriangleList(quadVertices);
        // Number of xyz triples the shader is told to draw, read from the triangle list rather
        // than fixed at four.
        final int nodeSize = positions.length / 3;
        
        final JniD2ShaderTextureVO vo = new JniD2ShaderTextureVO ();
        // The matrix is read on every call, so the quad follows the current view.
        vo.setFinalMatrix (DisplayConfig.matrixState.getFinalMatrix());
        vo.setPosition (positions);
        vo.setColor (new float[] {1.0f, 1.0f, 1.0f, 0.0f});
        vo.setTexture (texCoords);
        vo.setTextureId (textureIds[0]);
        vo.setNodeSize (nodeSize);
        JniD2ShaderFactory.drawTexture (vo);
        
    }
    
    private ImageQuadManager ()
    {
    }
    
    public static ImageQuadManager getInstance ()
    {
        return instance;
    }
    
    /**
     * Lazy upload called from draw; textureUploaded keeps it to one upload per bitmap change, and
     * the GL call needs the thread's current GL context.
     */
    private synchronized void uploadTexture (final Bitmap _bitmap)
    {
        
        if (_bitmap == null)
            return;
        if (this.textureUploaded)
            return;
        
        // Any earlier name is deleted first so a re-upload after a flip or new bitmap does not
        // leave the old texture allocated.
        if (textureIds[0] != 0)
        {
            GLES20.glDeleteTextures (1, textureIds, 0);
            textureIds[0] = 0;
        }
        
        TextTexture.upload (textureIds, _bitmap);
        
        this.textureUploaded = true;
        
    }
    
    /**
     * Rebuilds the four corners from minNode, maxNode, direction and the bitmap size, and expects
     * both nodes to be set whenever a bitmap is present.
     */
    private void layoutNodes ()
    {
        
        if (bitmap == null)
            return;
        
        final Point3D min = this.minNode;
        final Point3D max = this.maxNode;
        
        float width = bitmap.getWidth ();
        float height = bitmap.getHeight ();
        
        // For odd directions the image lies on its side, so its height is used as the width.
        if ((direction % 2) != 0)
        {
            width = bitmap.getHeight ();
            height = bitmap.getWidth ();
            
        }
        
        if ((direction % 2) != 0)
        {
            width = bitmap.getHeight ();
            height = bitmap.getWidth ();
        }
        
        // Example: a 200×100 image at direction 0 gives 2; at direction 1 it gives 0.5.
        float newAspectRatio = width / height;
        
        Point3D a = null;
        Point3D b = null;
        Point3D c = null;
        Point3D d = null;
        
        // Fit the image into the min/max box while keeping its aspect ratio
        if (newAspectRatio > this.aspectRatio)
        {
            
            // Wider image: full x span, centred height. With min (0,0) and max (4,4) and ratio 2,
            // height2 is 2, midy is 2, so the corners sit at y 3 and 1.
            float height2 = Math.abs ((max.getX () - min.getX ()) / newAspectRatio);
            
            // A zero-width box drops the bitmap so nothing is drawn; the corners are still
            // rebuilt.
            if (height2 <= 0)
                this.bitmap = null;
            
            float midy = (max.getY () + min.getY ()) / 2f;
            
            float top = midy + (height2 / 2f);
            float bottom = midy - (height2 / 2f);
            
            a = new Point3D (min.getX (), top, min.getZ ());
            b = new Point3D (max.getX (), top, min.getZ ());
            c = new Point3D (min.getX (), bottom, min.getZ ());
            d = new Point3D (max.getX (), bottom, min.getZ ());
        } else
        {
            // Taller or square image: full y span, centred width. Same box with ratio 0.5 gives
            // width2 2 and x from 1 to 3.
            float width2 = Math.abs ((max.getY () - min.getY ()) * newAspectRatio);
            
            if (width2 <= 0)
                this.bitmap = null;
            
            float midx = (max.getX () + min.getX ()) / 2f;
            
            float left = midx - (width2 / 2f);
            float right = midx + (width2 / 2f);
            
            a = new Point3D (left, min.getY (), min.getZ ());
            b = new Point3D (right, min.getY (), min.getZ ());
            c = new Point3D (left, max.getY (), min.getZ ());
            d = new Point3D (right, max.getY (), min.getZ ());
        }
        
        // Order a, b, d, c walks the rectangle's edge, which drawQuad and the flips rely on.
        nodes.clear ();
        
        nodes.add (a);
        nodes.add (b);
        nodes.add (d);
        nodes.add (c);
        
    }
    
    /**
     * Takes ownership of the new bitmap, recycling the old one unless it is the same object, then
     * re-derives the box from the screen anchors.
     */
    public void setBitmap (Bitmap _bitmap, final int _sourceWidth, final int _sourceHeight)
    {
        
        if (null == _bitmap)
            return;
        
        if (bitmap != null && !_bitmap.equals (bitmap))
        {
            bitmap.recycle ();
        }
        
        this.sourceWidth = _sourceWidth;
        this.sourceHeight = _sourceHeight;
        this.bitmap = _bitmap;
        
        // Cleared so the next draw uploads the new image.
        this.textureUploaded = false;
        
        // Both anchors are unprojected to the near plane with the current screen size, so the box
        // follows the screen layout at this moment.
        minNode = leftAnchor.unprojectNear (MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
        maxNode = rightAnchor.unprojectNear (MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
        
        layoutNodes ();
        
    }
    
    /**
     * Decodes in two passes: bounds only to read the size, then a subsampled decode, so large
     * images never load at full size.
     */
    public void loadFromUri (final MainOverlayActivity _activity, final Uri _uri)
    {
        
        if (_activity == null)
            return;
        if (_uri == null)
            return;
        
        try
        {
            final int MAX_IMAGE_WIDTH = 640;
            ContentResolver resolver = _activity.getContentResolver ();
            
            BitmapFactory.Options o = new BitmapFactory.Options ();
            o.inJustDecodeBounds = true;
            InputStream in = resolver.openInputStream (_uri);
            Bitmap bi = BitmapFactory.decodeStream (in, null, o);
            if (in != null)
                in.close ();
            
            int sourceWidth = o.outWidth;
            int sourceHeight = o.outHeight;
            
            // Integer division: a 2000-pixel-wide image gives scale 3, while anything up to 1279
            // wide stays at 1.
            int scale = 1;
            if (sourceWidth > MAX_IMAGE_WIDTH)
                scale = sourceWidth / MAX_IMAGE_WIDTH;
            
            o.inJustDecodeBounds = false;
            o.inSampleSize = scale;
            
            in = resolver.openInputStream (_uri);
            bi = BitmapFactory.decodeStream (in, null, o);
            if (in != null)
                in.close ();
            
            // A new image always starts unrotated.
            direction = 0;
            
            // The original size, not the decoded one, is stored so mapToImage works in source
            // pixels.
            this.setBitmap (bi, sourceWidth, sourceHeight);
            
        } catch (Exception _ex)
        {
            // Any failure, including an unreadable URI, is reported and the current image is left
            // as it was.
            ErrorReporter.getInstance ().report (_ex);
        }
        
    }
    
    /**
     * Frees the GL texture but keeps the bitmap, so the next draw uploads it again; must run where
     * the GL context is current.
     */
    public void releaseTexture ()
    {
        
        // With no bitmap and no held texture name there is nothing to release.
        if (this.bitmap == null && textureIds[0] == 0)
            return;
        
        if (textureIds[0] != 0)
        {
            // Release texture
            GLES20.glDeleteTextures (1, textureIds, 0);
            textureIds[0] = 0;
        }
        
        this.textureUploaded = false;
    }
    
    /**
     * Frees bitmap memory and stops drawing; the GL texture name is left for releaseTexture.
     */
    public void recycleBitmap ()
    {
        
        if (this.bitmap == null)
            return;
            
        // Free bitmap memory
        this.bitmap.recycle ();
        this.bitmap = null;
        
        this.textureUploaded = false;
    }
    
    /**
     * Exceptions from upload or drawing are reported rather than thrown to the render loop.
     */
    public void draw ()
    {
        
        try
        {
            
            if (!drawEnabled)
                return;
            
            if (this.bitmap == null)
                return;
            
            this.uploadTexture (this.bitmap);
            
            this.drawQuad ();
            
        } catch (Exception _ex)
        {
            ErrorReporter.getInstance ().report (_ex);
        }
        
    }
    
    /**
     * The same transform goes to the box and every corner so layoutNodes and drawing stay
     * consistent.
     */
    public void applyTransform (final float _xT, final float _yT, final float _zT)
    {
        
        ShapeAligner.getInstance ().transformPoint (minNode, _xT, _yT, _zT);
        ShapeAligner.getInstance ().transformPoint (maxNode, _xT, _yT, _zT);
        
        for (Point3D _nd : nodes)
        {
            ShapeAligner.getInstance ().transformPoint (_nd, _xT, _yT, _zT);
        }
        
    }
    
    public Bitmap getBitmap ()
    {
        return bitmap;
    }
    
    /**
     * Maps a point in source image pixels onto the quad; returns null without a bitmap, a point,
     * or at least three corners.
     */
    public Point3D mapToImage (final Point3D _pt)
    {
        if (bitmap == null)
            return null;
        if (_pt ==  null)
            return null;
        
        if (nodes.size() < 3){
          return null;
        }
              
        // Nodes 0 and 2 are diagonal corners, so interpolating between them covers both axes.
        Point3D a = nodes.get(0);
        if (a == null)
            return null;
        Point3D c = nodes.get(2);
        if (c == null)
            return null;
        
        // Example: with sourceWidth 1000 and x 250, xRatio is 0.25, a quarter of the way from node
        // 0 to node 2. Float division by a zero size gives infinity or NaN instead of throwing.
        float xRatio = _pt.getX () / ((float) sourceWidth);
        float yRatio = _pt.getY () / ((float) sourceHeight);
        
        float x = a.getX () + (xRatio * (c.getX () - a.getX ()));
        float y = a.getY () + (yRatio * (c.getY () - a.getY ()));
        
        return new Point3D (x, y, a.getZ ());
        
    }
    
    /**
     * Returns the live list, so callers' changes affect drawing directly.
     */
    public List<Point3D> getNodes ()
    {
        return nodes;
    }
    
    /**
     * Mirrors the geometry, swaps corners to match, then mirrors the pixels and marks the texture
     * for re-upload.
     */
    public void flipHorizontal ()
    {
        
        if (this.bitmap == null)
            return;
        
        ShapeAligner.getInstance ().mirrorPointHorizontal (this.minNode);
        ShapeAligner.getInstance ().mirrorPointHorizontal (this.maxNode);
        ShapeAligner.getInstance ().mirrorNodesHorizontal (nodes);
        
        // The corner swap needs all four corners; with fewer, only the points are mirrored.
        if (this.nodes.size () < 4)
            return;
        
        Point3D a = this.nodes.get (0);
        Point3D b = this.nodes.get (1);
        Point3D c = this.nodes.get (2);
        Point3D d = this.nodes.get (3);
        
        this.nodes.clear ();
        
        // a,b,c,d becomes b,a,d,c, swapping left and right in both pairs so the corner order stays
        // a walk around the edge.
        this.nodes.add (b);
        this.nodes.add (a);
        this.nodes.add (d);
        this.nodes.add (c);
        
        float xVal = -1.0f;
        float yVal = 1.0f;
        
        Matrix matrix = new Matrix ();
        matrix.postScale (xVal, yVal);
        
        // A scale of -1 on x gives a new mirrored bitmap that replaces the reference.
        this.bitmap = Bitmap.createBitmap (this.bitmap, 0, 0, this.bitmap.getWidth (), this.bitmap.getHeight (),
                matrix, true);
        
        this.markTextureDirty ();
        
    }
    
    /**
     * Anchors a centred square of 90% of the shorter screen side. Example: 1080×1920 gives a 972
     * side, x from 54 to 1026, y from 474 to 1446.
     */
    public void initLayout ()
    {
        float minDimension = (MainOverlayActivity.screenWidth < MainOverlayActivity.screenHeight) ? MainOverlayActivity.screenWidth : MainOverlayActivity.screenHeight;
        minDimension = minDimension * 0.9f;
        
        float minX = ((float) MainOverlayActivity.screenWidth - minDimension) * 0.5f;
        float maxX = minX + minDimension;
        
        float minY = ((float) MainOverlayActivity.screenHeight - minDimension) * 0.5f;
        float maxY = minY + minDimension;
        
        leftAnchor = new ViewportPoint (minX, minY);
        rightAnchor = new ViewportPoint (maxX, maxY);
    }
    
    public void loadBlueprint ()
    {
        
        try
        {
            
            // Cleared first so a missing blueprint leaves nothing to draw.
            this.bitmap = null;
            
            final AcsStoreBlueprint blueprint = SelsaLioFactory.getInstance ().getBlueprint ();
            
            if (blueprint == null)
                return;
            
            this.bitmap = blueprint.getBmpBlueprint ();
            this.textureUploaded = false;
            this.minNode = new Point3D (blueprint.getMinNode ());
            this.maxNode = new Point3D (blueprint.getMaxNode ());
            this.direction = blueprint.getDirection ();
            
            // Corners are not stored in the blueprint; they are rebuilt here from the box and
            // direction.
            layoutNodes ();
            
        } catch (Exception e)
        {
            ErrorReporter.getInstance ().report (e);
        }
        
    }
    
    /**
     * Forces a re-upload on the next draw; with no bitmap there is nothing to upload.
     */
    public void markTextureDirty ()
    {
        if (this.bitmap == null)
            return;
        
        this.textureUploaded = false;
    }
    
    /**
     * Passes the box and every corner to the aligner together so they stay in step.
     */
    public void syncToStore ()
    {
        ShapeAligner.getInstance ().syncPoint (this.minNode);
        ShapeAligner.getInstance ().syncPoint (this.maxNode);
        ShapeAligner.getInstance ().syncNodes (nodes);
    }
    
    /**
     * Steps 0→1→2→3→0 and re-lays out, since odd steps swap the image's width and height; the
     * texture itself is unchanged.
     */
    public void rotate90 ()
    {
        direction++;
        direction = (direction) % 4;
        layoutNodes ();
    }
    
    /**
     * Stores the bitmap, box and direction; failures are reported, not thrown.
     */
    public void saveBlueprint ()
    {
        try
        {
            
            final AcsStoreBlueprint blueprint = new AcsStoreBlueprint ();
            blueprint.setBmpBlueprint (this.bitmap);
            
            if (minNode != null)
                blueprint.setMinNode (minNode.toVector3f ());
            if (maxNode != null)
                blueprint.setMaxNode (maxNode.toVector3f ());
            blueprint.setDirection (this.direction);
            
            SelsaLioFactory.getInstance ().saveBlueprint (blueprint);

        } catch (Exception _ex)
        {
            ErrorReporter.getInstance ().report (_ex);
        }
    }
    
    /**
     * Shifts x and y only, keeping z; null corners are skipped.
     */
    public void translate (final float _x, final float _y)
    {
        
        if (minNode == null)
            return;
        if (maxNode == null)
            return;
        
        minNode.setX (minNode.getX () + _x);
        minNode.setY (minNode.getY () + _y);
        
        maxNode.setX (maxNode.getX () + _x);
        maxNode.setY (maxNode.getY () + _y);
        
        for (Point3D node : nodes)
        {
            if (null == node)
                continue;
                
            node.setX (node.getX () + _x);
            node.setY (node.getY () + _y);
        }
        
    }
    
    /**
     * Same steps as flipHorizontal on the y axis.
     */
    public void flipVertical ()
    {
        
        if (this.bitmap == null)
            return;
        
        ShapeAligner.getInstance ().mirrorPointVertical (this.minNode);
        ShapeAligner.getInstance ().mirrorPointVertical (this.maxNode);
        ShapeAligner.getInstance ().mirrorNodesVertical (nodes);
        
        if (nodes.size () < 4)
            return;
        
        Point3D a = this.nodes.get (0);
        Point3D b = this.nodes.get (1);
        Point3D c = this.nodes.get (2);
        Point3D d = this.nodes.get (3);
        
        this.nodes.clear ();
        
        // a,b,c,d becomes d,c,b,a, swapping the top and bottom pairs.
        this.nodes.add (d);
        this.nodes.add (c);
        this.nodes.add (b);
        this.nodes.add (a);
        
        float xVal = 1.0f;
        float yVal = -1.0f;
        
        Matrix matrix = new Matrix ();
        matrix.postScale (xVal, yVal);
        
        this.bitmap = Bitmap.createBitmap (this.bitmap, 0, 0, this.bitmap.getWidth (), this.bitmap.getHeight (),
                matrix, true);
        
        this.markTextureDirty ();
        
    }
    
    /**
     * Multiplies x and y, so scaling is about the origin, not the box centre: factor 2 takes (1,3)
     * to (2,6).
     */
    public void scale (final float _zoomFactor)
    {
        
        if (minNode == null)
            return;
        if (maxNode == null)
            return;
        
        minNode.setX (minNode.getX () * _zoomFactor);
        minNode.setY (minNode.getY () * _zoomFactor);
        
        maxNode.setX (maxNode.getX () * _zoomFactor);
        maxNode.setY (maxNode.getY () * _zoomFactor);
        
        for (Point3D node : nodes)
        {
            if (null == node)
                continue;
                
            node.setX (node.getX () * _zoomFactor);
            node.setY (node.getY () * _zoomFactor);
            
        }
        
    }
    
    
}
