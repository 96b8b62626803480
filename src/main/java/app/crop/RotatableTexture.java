/*
 * Keeps a pattern bitmap in three forms: the original, a tiled copy turned by ROTATION_STEP
 * degrees that is built whenever the bitmap is set, and a display bitmap picked or drawn from
 * those two for the current rotation. rotate and rotateTo track an accumulated angle and call
 * createRotated, which stores its result as the display bitmap. computeUvs and computePolarUvs
 * size the pattern in world units from width, height and the RulerManager ratio, scaled by how
 * much larger the display bitmap is than the original, then shift it by the offsets. updateCache
 * hands the display bitmap to a TextureHolder, so it should follow any rotation.
 */
package app.crop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import app.floorplan.PlacementType;
import app.util.GeometryHelper;
import app.error.ErrorReporter;

import java.nio.FloatBuffer;

public class RotatableTexture implements Cloneable {
	/**
	 * Not final, so changing it alters both the angle used for the tiled bitmap and the multiples
	 * that rotate accepts.
	 */
	public static int ROTATION_STEP = 45;
	
	private Bitmap originalBitmap = null;
	private Bitmap tiledBitmap = null;
	/**
	 * Can be the same object as originalBitmap or tiledBitmap (angles 0 and 45) or a separately
	 * drawn bitmap.
	 */
	private Bitmap displayBitmap = null;
	private TextureHolder cache = null;
	private String name;
    private PlacementType placementType;
	private int width, height;
	private boolean locked = false;
	private int rotation = 0;
	private float offsetX = 0f;
	private float offsetY = 0f;

    public RotatableTexture(String name, Bitmap bitmap, int width, int height, PlacementType placementType) {
    	this.name = name;
    	this.width = width;
    	this.height = height;
        this.placementType = placementType;
        setBitmap(bitmap);
    }
    
    /**
     * Does the same work as setBitmap inline and also records whether rotation is locked.
     */
    public RotatableTexture(String name, Bitmap bitmap, int width, int height, PlacementType placementType, boolean locked) {
    	this.name = name;
    	this.originalBitmap = bitmap;
    	this.width = width;
    	this.height = height;
        this.placementType = placementType;
        this.locked = locked;
        this.tiledBitmap = tileAndRotate(this.originalBitmap, ROTATION_STEP);
        this.displayBitmap = originalBitmap;
    }
    
    /**
     * Fills a canvas twice the source size with copies of the bitmap, rotates that onto a larger
     * canvas, and crops the middle so rotation leaves no empty corners. For a 100x50 source:
     * width=141.42, height=70.71, bitmap1 is 282x141, and the rectangle (70,35)-(212,106) is drawn
     * into a 141x70 result.
     */
    private Bitmap tileAndRotate(Bitmap bitmap, int angle) {
        if (bitmap == null) {
			return null;
		}
        
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        
        Bitmap tiledBitmap = Bitmap.createBitmap(bitmap.getWidth() * 2, bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
        Canvas tiledCanvas = new Canvas(tiledBitmap);
        for (int j = 0; j <= 2; j++) {
			for (int i = 0; i <= 2; i++) {
				tiledCanvas.drawBitmap(bitmap, new Rect(0, 0, originalWidth, originalHeight),
						new Rect(i * originalWidth, j * originalHeight, (i + 1) * originalWidth, (j + 1) * originalHeight),
						null);
			}
		}
        
        Matrix matrix = new Matrix();
        float width = (float) (originalWidth * Math.sqrt(2));
        float height = (float) (originalHeight * Math.sqrt(2));
        matrix.setRotate(angle);
        // Rotating clockwise about the origin pushes the left edge into negative x; the shift
        // right brings it back onto the canvas.
        matrix.postTranslate(width, 0);
        
        Bitmap bitmap1 = Bitmap.createBitmap((int) (width * 2), (int) (height * 2), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(bitmap1);
        canvas1.drawBitmap(tiledBitmap, matrix, null);
        
        Bitmap bitmap2 = Bitmap.createBitmap((int) width, (int) height, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmap2);
        canvas2.drawBitmap(bitmap1,
				new Rect((int) (width * 0.5), (int) (height * 0.5), (int) (width * 1.5), (int) (height * 1.5)),
				new Rect(0, 0, (int) width, (int) height),
				null);
        
    	return bitmap2;
	}

    public void setWidth(int width) {
		this.width = width;
	}
    
    public void setOffsetX(float offsetX) {
		this.offsetX = offsetX;
	}
    
    public void setOffsetY(float offsetY) {
		this.offsetY = offsetY;
	}
    
	public void setHeight(int height) {
		this.height = height;
	}
    
    public void shiftOffsetX(float delta) {
    	this.offsetX += delta;
    }
    
    public void shiftOffsetY(float delta) {
    	this.offsetY += delta;
    }

    @Override
    public RotatableTexture clone() {
    	Bitmap bitmap = null;
    	if (null != originalBitmap) {
			bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
		}
    	
        // The constructor builds a tiled bitmap from the copied original, which is then replaced
        // by a copy of this one's tiled bitmap. Offsets and the rotation angle are not carried
        // over, and the display bitmap starts as the copied original.
        RotatableTexture texture = new RotatableTexture(name, bitmap, width, height, placementType, locked);
        if (null != tiledBitmap) {
        	Bitmap tiledBitmap = this.tiledBitmap.copy(this.tiledBitmap.getConfig(), true);
        	texture.setTiledBitmap(tiledBitmap);
        }
        return texture;
    }
    
    public RotatableTexture copyWithOffset() {
    	RotatableTexture clonedTexture = clone();
    	if (clonedTexture == null) {
			return null;
		}
    	
    	// Adds the offsets that clone leaves at zero, so the copy's pattern stays aligned.
    	clonedTexture.offsetX = this.offsetX;
    	clonedTexture.offsetY = this.offsetY;
    	return clonedTexture;
    }
    
    public Bitmap createRotated(float rotation) {
    	Bitmap displayBitmap = null;
    	try {
    		// A zero ratio or size returns early without changing displayBitmap.
    		float ratio = RulerManager.getInstance().getRatio();
            float realWidth = this.width * ratio / 100f;
            float realHeight = this.height * ratio / 100f;
            if (realWidth == 0 || realHeight == 0) {
    			return originalBitmap;
    		}
			
			// Folds any angle into 0..359, e.g. -90 becomes (-90+360)%360 = 270, 405 becomes 45,
			// and -45.5 becomes 315.
			int angle = ((int) (rotation % 360) + 360) % 360;
			if (angle == 0) {
				displayBitmap = originalBitmap;
			} else if (angle == 45) {
				displayBitmap = tiledBitmap;
			} else if (angle == 90) {
				int originalWidth = originalBitmap.getWidth();
				int originalHeight = originalBitmap.getHeight();
				Matrix matrix = new Matrix();
		        matrix.setRotate(angle);
		        // After a 90 degree turn the image lies in negative x, so it is shifted right by
		        // its height onto an h-by-w canvas.
		        matrix.postTranslate(originalHeight, 0);
		        
		        displayBitmap = Bitmap.createBitmap(originalHeight, originalWidth, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(originalBitmap, matrix, null);
			} else if (angle == 180) {
				int originalWidth = originalBitmap.getWidth();
				int originalHeight = originalBitmap.getHeight();
				Matrix matrix = new Matrix();
		        matrix.setRotate(angle);
		        matrix.postTranslate(originalWidth, originalHeight);
		        
		        displayBitmap = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(originalBitmap, matrix, null);
			} else if (angle == 270) {
				int originalWidth = originalBitmap.getWidth();
				int originalHeight = originalBitmap.getHeight();
				Matrix matrix = new Matrix();
		        matrix.setRotate(angle);
		        matrix.postTranslate(0, originalWidth);
		        
		        displayBitmap = Bitmap.createBitmap(originalHeight, originalWidth, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(originalBitmap, matrix, null);
			} else if (angle == 135) {
				int bitmapWidth = tiledBitmap.getWidth();
				int bitmapHeight = tiledBitmap.getHeight();
				Matrix matrix = new Matrix();
		        // The tiled bitmap is already turned 45 degrees, so only angle-45 more is applied;
		        // the 135 and 315 cases swap the canvas width and height.
		        matrix.setRotate(angle - 45);
		        matrix.postTranslate(bitmapHeight, 0);
		        
		        displayBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(tiledBitmap, matrix, null);
			} else if (angle == 225) {
				int bitmapWidth = tiledBitmap.getWidth();
				int bitmapHeight = tiledBitmap.getHeight();
				Matrix matrix = new Matrix();
		        matrix.setRotate(angle - 45);
		        matrix.postTranslate(bitmapWidth, bitmapHeight);
		        
		        displayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(tiledBitmap, matrix, null);
			} else if (angle == 315) {
				int bitmapWidth = tiledBitmap.getWidth();
				int bitmapHeight = tiledBitmap.getHeight();
				Matrix matrix = new Matrix();
		        matrix.setRotate(angle - 45);
		        matrix.postTranslate(0, bitmapWidth);
		        
		        displayBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, Bitmap.Config.ARGB_8888);
		        Canvas canvas = new Canvas(displayBitmap);
		        canvas.drawBitmap(tiledBitmap, matrix, null);
			} else {
				// Angles that are not multiples of 45 show the unrotated original.
				displayBitmap = originalBitmap;
			}
		}
    	catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			// On failure null is stored as the display bitmap, so computeUvs and updateCache then
			// do nothing until the next rotation.
			displayBitmap = null;
		}
    	
        this.displayBitmap = displayBitmap;
        return displayBitmap;
    }
    
    public FloatBuffer createUvBuffer(float[] vertices, AcsVector3f minBoundaries, AcsVector3f maxBoundaries) {
		float[] uvs = computeUvs(vertices, minBoundaries, maxBoundaries);

		return GeometryHelper.getInstance().toFloatBuffer(uvs);
	}
    
    public FloatBuffer createPolarUvBuffer(float[] vertices, AcsVector3f center, AcsVector3f bottomRightUp) {
		float[] uvs = computePolarUvs(vertices, center, bottomRightUp);

		return GeometryHelper.getInstance().toFloatBuffer(uvs);
	}
    
    public float[] computeUvs(float[] vertices, AcsVector3f minBoundaries, AcsVector3f maxBoundaries) {
    	if (vertices == null) {
			return null;
		}
    	
    	if (this.originalBitmap == null) {
			return null;
		}
    	
    	if (this.displayBitmap == null) {
			return null;
		}
    	
    	// Projects onto the X-Z plane and ignores Y. Bounds with zero width or depth make the
    	// float division give NaN or Infinity rather than throw.
    	float width = Math.abs(maxBoundaries.x - minBoundaries.x);
		float height = Math.abs(maxBoundaries.z - minBoundaries.z);
    	float ratio = RulerManager.getInstance().getRatio();
    	// For 90 or 270 degrees these ratios swap the sizes, and for the tiled bitmap they are
    	// about 1.41, so the pattern keeps its real size in world units after rotation.
    	float xRatio = (float) this.displayBitmap.getWidth() / this.originalBitmap.getWidth();
    	float zRatio = (float) this.displayBitmap.getHeight() / this.originalBitmap.getHeight();
    	float xPatternSize = this.width * ratio * xRatio / 100f;
		float zPatternSize = this.height * ratio * zRatio / 100f;
        float xScale = width / xPatternSize;
		float zScale = height / zPatternSize;
		// Example: width 100 and ratio 2 give xPatternSize 2; bounds 10 wide give xScale 5
		// repeats; offsetX 3 gives (3%2)/2 = 0.5; a vertex halfway across maps to 0.5*5+0.5 = 3.0.
		float xDelta = (this.offsetX % xPatternSize) / xPatternSize;
		float zDelta = (this.offsetY % zPatternSize) / zPatternSize;
    	
    	int vertexCount = vertices.length / 3;
	    float[] uvs = new float[vertexCount * 2];
	    for (int i = 0; i < vertexCount; i++) {
	    	int baseIndex = i * 3;
	    	float xUv = Math.abs(vertices[baseIndex + 0] - minBoundaries.x) / width;
	    	float zUv = Math.abs(vertices[baseIndex + 2] - minBoundaries.z) / height;
	    	int uvBaseIndex = i * 2;
	        uvs[uvBaseIndex + 0] = xUv * xScale + xDelta;
	        uvs[uvBaseIndex + 1] = zUv * zScale + zDelta;
	    }
	    return uvs;
    }
    
    public float[] computePolarUvs(float[] vertices, AcsVector3f center, AcsVector3f bottomRightUp) {
    	if (vertices == null) {
			return null;
		}
    	
    	if (this.originalBitmap == null) {
			return null;
		}
    	
    	if (this.displayBitmap == null) {
			return null;
		}
    	
    	// Horizontal distance from the centre to the corner sets the full U span, and the vertical
    	// gap sets the V span.
    	float radius = (float) Math.sqrt(Math.pow(bottomRightUp.x - center.x, 2d) + Math.pow(bottomRightUp.z - center.z, 2d));
		float height = Math.abs(bottomRightUp.y - center.y);
    	float ratio = RulerManager.getInstance().getRatio();
    	float xRatio = (float) this.displayBitmap.getWidth() / this.originalBitmap.getWidth();
    	float zRatio = (float) this.displayBitmap.getHeight() / this.originalBitmap.getHeight();
    	float xPatternSize = this.width * ratio * xRatio / 100f;
		float yPatternSize = this.height * ratio * zRatio / 100f;
        float xScale = radius / xPatternSize;
		float yScale = height / yPatternSize;
		float xDelta = (this.offsetX % xPatternSize) / xPatternSize;
		float yDelta = (this.offsetY % yPatternSize) / yPatternSize;
    	
    	int vertexCount = vertices.length / 3;
	    float[] uvs = new float[vertexCount * 2];
	    for (int i = 0; i < vertexCount; i++) {
	    	int baseIndex = i * 3;
	    	float radius0 = (float) Math.sqrt(Math.pow(vertices[baseIndex + 0] - center.x, 2d) + Math.pow(vertices[baseIndex + 2] - center.z, 2d));
			float height0 = Math.abs(vertices[baseIndex + 1] - center.y);
	    	float xUv = radius0 / radius;
	    	// V is 1 at the centre's height and falls to 0 at the corner's height, before scaling
	    	// and offset.
	    	float yUv = 1f - height0 / height;
	    	int uvBaseIndex = i * 2;
	        uvs[uvBaseIndex + 0] = xUv * xScale + xDelta;
	        uvs[uvBaseIndex + 1] = yUv * yScale + yDelta;
	    }
	    return uvs;
    }
    
    public void recycle() {
		if (null != this.cache) {
            this.cache.deleteTexture();
        }
		
		// Rotated bitmaps at angles 0 and 45 share the original or tiled objects, which are
		// recycled below, so only a separately drawn display bitmap is recycled here.
		if (null != this.displayBitmap && this.displayBitmap != this.originalBitmap && this.displayBitmap != this.tiledBitmap) {
			this.displayBitmap.recycle();
			this.displayBitmap = null;
		}
		
		if (null != this.originalBitmap) {
			this.originalBitmap.recycle();
			this.originalBitmap = null;
		}
		
		if (null != this.tiledBitmap) {
			this.tiledBitmap.recycle();
			this.tiledBitmap = null;
		}
    }
    
    public void clearCache() {
        if (null != this.cache) {
            this.cache.deleteTexture();
        }
    }
    
    public int getRotation() {
		return rotation;
	}
    
    public Bitmap getDisplayBitmap() {
		return displayBitmap;
	}
    
    public Bitmap getOriginalBitmap() {
		return originalBitmap;
	}
    
    public String getName() {
        return name;
    }
 
    public PlacementType getPlacementType() {
        return placementType;
    }
 
    public int getWidth() {
        return width;
    }
 
    public TextureHolder getCache() {
        return cache;
    }
 
    public float getOffsetX() {
		return offsetX;
	}
    
    public float getOffsetY() {
		return offsetY;
	}
    
    public int getHeight() {
        return height;
    }
    
    public void updateCache() {
		Bitmap displayBitmap = getDisplayBitmap();
    	if (null == displayBitmap) {
			return;
		}
    	
		if (null == this.cache) {
			// The first call creates the holder under this texture's name; later calls drop the
			// old texture and reuse the holder with the new bitmap.
			this.cache = new TextureHolder(name, displayBitmap);
		} else {
			cache.deleteTexture();
			cache.setBitmap(displayBitmap);
		}
	}
    
    public Bitmap rotate(int rotation) {
    	try {
			if (this.originalBitmap == null) {
				return null;
			}
			
			// A locked texture ignores rotation and leaves the stored angle unchanged.
			if (locked) {
				return this.originalBitmap;
			}
			
			// Java's remainder keeps the sign, so turning -45 from 0 stores -45; createRotated
			// then folds it to 315.
			this.rotation = (this.rotation + rotation) % 360;
			int angle = this.rotation;
			// The angle is stored even when it is not a multiple of the step, but the display
			// bitmap is left unchanged.
			if (angle % ROTATION_STEP != 0) {
				return this.originalBitmap;
			}
			
			float ratio = RulerManager.getInstance().getRatio();
            float realWidth = this.width * ratio / 100f;
            float realHeight = this.height * ratio / 100f;
            if (realWidth == 0 || realHeight == 0) {
    			return this.originalBitmap;
    		}
            
            this.displayBitmap = createRotated(angle);
            return displayBitmap;
		}
    	catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		// Reached only after an exception, which has already been reported.
		return null;
    }
    
    public Bitmap rotateTo(int angle) {
		// Turns the absolute target into a step from the current angle, e.g. current 90 and target
		// 45 give a step of -45.
		angle = angle - this.rotation;
		return rotate(angle);
	}
    
    public void setBitmap(Bitmap bitmap) {
    	this.originalBitmap = bitmap;
    	// Rebuilds the tiled bitmap and resets the display to the original without recycling the
    	// previous bitmaps.
    	this.tiledBitmap = tileAndRotate(this.originalBitmap, ROTATION_STEP);
    	this.displayBitmap = originalBitmap;
    }
    
    public void setTiledBitmap(Bitmap bitmap) {
    	this.tiledBitmap = bitmap;
    }
}
