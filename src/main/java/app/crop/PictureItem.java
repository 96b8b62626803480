package app.crop;

import android.graphics.Bitmap;

import app.floorplan.PlacementType;

/*******************************************************************************
* This class pairs a texture model with a bitmap.
* 
*  
*******************************************************************************/
public class PictureItem extends IdNamePair implements Cloneable {
	
    /** 
    * The texture model 
    */
	private RotatableTexture model = null;
	
    /** 
    * The bitmap of this item 
    */
	private Bitmap bitmap = null;
	
	/** The fixed flag */
	protected boolean fixed = false;

	/***************************************************************************
	 * This constructor stores the model and the bitmap.
	 * 
	 * @param id
	 *            The id of the item
	 * @param name
	 *            The name of the item
	 * @param model
	 *            The texture model
	 * @param bitmap
	 *            The bitmap to use
	 **************************************************************************/
	public PictureItem(long id, String name, RotatableTexture model, Bitmap bitmap) {
		super(id, name);
		this.model = model;
		this.bitmap = bitmap;
	}

	/***************************************************************************
	 * This constructor stores the model, the bitmap and the fixed flag.
	 * 
	 * @param id
	 *            The id of the item
	 * @param name
	 *            The name of the item
	 * @param model 
	 * 			  The model to add
	 * @param bitmap 
	 *            The bitmap to use
	 * @param fixed 
	 * 			  The fixed flag
	 **************************************************************************/
	public PictureItem(long id, String name, RotatableTexture model, Bitmap bitmap, boolean fixed) {
		super(id, name);
		this.model = model;
		this.bitmap = bitmap;
		this.fixed = fixed;
	}

	/***************************************************************************
	 *Make a deep clone of this item.
	 * 
	 * @return A deep clone of this item.
	 **************************************************************************/
	@Override
	public PictureItem clone() {
		// Texture and bitmap are both duplicated. The bitmap copy is always mutable ARGB_8888,
		// whatever the source config.
		RotatableTexture texture = model;
		if (texture != null) {
			texture = texture.clone();
		}
		Bitmap image2 = bitmap;
		if (image2 != null) {
			image2 = image2.copy(Bitmap.Config.ARGB_8888, true);
		}
		PictureItem item = new PictureItem(getId(), getName(), texture, image2, fixed);
		return item;
	}
	
	/***************************************************************************
	 * Create a copy with the offset 
	 * @return The model
	 **************************************************************************/
	public PictureItem deepCopy() {
		// Differs from clone only in using copyWithOffset for the texture.
		RotatableTexture texture = model;
		if (texture != null) {
			texture = texture.copyWithOffset();
		}
		Bitmap image2 = bitmap;
		if (image2 != null) {
			image2 = image2.copy(Bitmap.Config.ARGB_8888, true);
		}
		PictureItem item = new PictureItem(getId(), getName(), texture, image2, fixed);
		return item;
	}
	
	/**
	 * Only the texture model is recycled. The bitmap is left to the caller.
	 */
	public void recycle(){
		if(model!=null)model.recycle();
	}

	
	/***************************************************************************
	 * Get the kind of item to place
	 * @return The type of item
	 **************************************************************************/
	public PlacementType getKind() {
		// Null when there is no texture model.
		if (model == null) {
			return null;
		}
		return model.getPlacementType();
	}

	
	/********************************************************************
	 * Get the texture model of this item
	 * @return The texture
	 ********************************************************************/
	public RotatableTexture getModel() {
		return model;
	}

	
	/********************************************************************
	 * Get the bitmap image of this item
	 * @return The image
	 ********************************************************************/
	public Bitmap getBitmap() {
		return bitmap;
	}
	 
    /**
     * Get the fixed flag.
     * 
     * @return The fixed flag
     */
	public boolean isFixed() {
		return fixed;
	}

	/**
	 * Set the fixed flag
	 * 
	 * @param fixed The fixed flag
	 */
	public void setFixed(boolean fixed) {
		// This is the only mutable state, since id and name are fixed at construction.
		this.fixed = fixed;
	}
}
