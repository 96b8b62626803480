/*
 * Represents a flat picture placed on a wall, floor or roof surface: it has no height of its own
 * and is drawn as one upright quad, while its size, offset and rotation live in the
 * RotatableTexture from getModelInfo(). Each setter or texture change edits that texture and then
 * pushes sourceInfo back to the attached surface through one three-way dispatch on its
 * SurfaceType: a Wall gets setModel, a floor goes to its owning ShadowFloor, and any other type is
 * looked up by name in RoofGroup. Nothing reaches a surface while attachedItem is null.
 */
package app.furniture;

import android.graphics.Bitmap;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;
import com.jalbevik.acs.common.vo.load.AcsVector3f;

import java.util.ArrayList;
import java.util.List;

import app.ceiling.ModelObject;
import app.ceiling.RoofGroup;
import app.ceiling.ShadowFloor;
import app.ceiling.Wall;
import app.collision.OrientedBox;
import app.crop.MeshData;
import app.crop.PictureItem;
import app.crop.RotatableTexture;
import app.floorplan.NamedImage;
import app.floorplan.SurfaceType;

public class ImageItem extends AbstractFurnitureNode
{
	public ImageItem(PictureItem source)
	{
		super(source, (OrientedBox) null);
		// Both constructors clear the hidden flag after super, so a new image is not hidden.
		setHidden(false);
	}

	public ImageItem(String itemName, PictureItem source)
	{
		super(itemName, source, null);
		setHidden(false);
	}

	@Override
	protected List<MeshData> createNodes(
		float[] bounds,
		float height,
		SurfaceType boxType)
	{
		// Builds one quad from the floor corners at bounds[6..7] and bounds[9..10] (x, then z
		// negated) up to height; bounds[3..4] is read only for the top corner kept as maxCorner.
		// The mesh has no normals, UVs or texture.
		List<MeshData> nodes = new ArrayList<MeshData>();

		// calculating quadruple points
		float[] quadPoint1 = new float[]{bounds[6], 0f, -bounds[7]};
		float[] quadPoint2 = new float[]{bounds[9], 0f, -bounds[10]};

		float[] topPoint1 = new float[]{bounds[3], height, -bounds[4]};
		float[] topPoint2 = new float[]{bounds[6], height, -bounds[7]};
		float[] topPoint3 = new float[]{bounds[9], height, -bounds[10]};

		minCorner = new AcsVector3f(topPoint3);
		maxCorner = new AcsVector3f(topPoint1);

		float[] vertices = new float[18];
		copyVertex3(vertices, 0, quadPoint2);
		copyVertex3(vertices, 1, quadPoint1);
		copyVertex3(vertices, 2, topPoint3);

		copyVertex3(vertices, 3, topPoint3);
		copyVertex3(vertices, 4, quadPoint1);
		copyVertex3(vertices, 5, topPoint2);

		MeshData newItem = new MeshData(vertices, null, null, null);
		nodes.add(newItem);

		return nodes;
	}

	@Override
	public void rotateTextureTo(int angle)
	{
		// The rotation is set before dispatching, so a floor without an owning ShadowFloor, or a
		// name RoofGroup does not know, keeps the new rotation on the texture without pushing it
		// to a surface.
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return;
		}
		if (attachedItem == null)
			return;

		SurfaceType boxType = attachedItem.getSurfaceType();
		if (boxType == SurfaceType.WALL)
		{
			model.rotateTo(angle);
			((Wall) attachedItem).setModel(sourceInfo);
		}
		else if (boxType == SurfaceType.FLOOR)
		{
			model.rotateTo(angle);
			ShadowFloor floorObj = attachedItem.getOwner();
			if (floorObj == null)
				return;
			floorObj.setSettings(sourceInfo);
		}
		else
		{
			model.rotateTo(angle);
			ModelObject object = RoofGroup.getInstance().getNode(
				attachedItem.getName());
			if (object == null)
				return;
			object.setSettings(sourceInfo);
		}
	}

	/**
	 * Same dispatch as rotateTextureTo without touching rotation; callers pass sourceInfo after
	 * changing the bitmap, size or offset.
	 */
	private void applyTexture(PictureItem source)
	{
		if (source == null)
			return;
		if (attachedItem == null)
			return;

		SurfaceType boxType = attachedItem.getSurfaceType();
		if (boxType == SurfaceType.WALL)
		{
			Wall wallObj = (Wall) attachedItem;
			wallObj.setModel(source);
		}
		else if (boxType == SurfaceType.FLOOR)
		{
			// lookup for Shadow object that stores this floor object
			ShadowFloor floorObj = attachedItem.getOwner();
			if (floorObj == null)
				return;
			// passing original picture item to the floor
			floorObj.setSettings(source);
		}
		else
		{
			ModelObject object = RoofGroup.getInstance().getNode(
				attachedItem.getName());
			if (object == null)
				return;
			// passing original picture item to the roof object
			object.setSettings(source);
		}
	}

	@Override
	public boolean isMovable()
	{
		return true;
	}

	@Override
	public boolean isTouchable()
	{
		return false;
	}

	@Override
	public List<NamedImage> getBounds()
	{
		// Single-entry list of the texture's name and original bitmap, or empty without a texture;
		// collectFaces reads back the first entry of such a list.
		List<NamedImage> result = new ArrayList<NamedImage>();
		RotatableTexture texture = getModelInfo();
		if (texture == null)
		{
			return result;
		}
		result.add(new NamedImage(texture.getName(), texture.getOriginalBitmap()));
		return result;
	}

	@Override
	public void collectFaces(List<NamedImage> tex)
	{
		if (tex.size() <= 0)
		{
			return;
		}

		NamedImage item = tex.get(0);
		if (item == null)
		{
			return;
		}

		RotatableTexture textureHolder = getModelInfo();
		if (textureHolder == null)
		{
			return;
		}

		Bitmap sourceBitmap = item.getBitmap();
		// Reference comparison: the same Bitmap object leaves the texture alone, while any other
		// bitmap replaces it after the old one is recycled.
		if (sourceBitmap == textureHolder.getOriginalBitmap())
		{
			// ничего не изменилось
			return;
		}
		textureHolder.recycle();
		textureHolder.setBitmap(sourceBitmap);
		applyTexture(sourceInfo);
	}

	@Override
	public void refresh()
	{
		// Calls rotate with 90 on walls and any other non-floor surface and with 270 on floors
		// before pushing the texture.
		RotatableTexture texture = getModelInfo();
		if (texture == null)
		{
			return;
		}
		// Applying texture rotation angle depending on the surface
		if (attachedItem == null)
			return;

		SurfaceType boxType = attachedItem.getSurfaceType();
		if (boxType == SurfaceType.WALL)
		{
			texture.rotate(90);
			Wall wallObj = (Wall) attachedItem;
			wallObj.setModel(sourceInfo);
		}
		else if (boxType == SurfaceType.FLOOR)
		{
			texture.rotate(270);
			// lookup for Shadow object that stores this floor object
			ShadowFloor floorObj = attachedItem.getOwner();
			if (floorObj == null)
				return;
			// passing original picture item to the floor
			floorObj.setSettings(sourceInfo);
		}
		else
		{
			texture.rotate(90);
			ModelObject object = RoofGroup.getInstance().getNode(
				attachedItem.getName());
			if (object == null)
				return;
			// passing original picture item to the roof object
			object.setSettings(sourceInfo);
		}
	}

	@Override
	public int getHeight()
	{
		// The picture is flat, so height is 0 and setHeight ignores its argument.
		return 0;
	}

	@Override
	public int getLength()
	{
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return 0;
		}
		// Length maps to the texture's width and width to its height; the setters write the same
		// pairs.
		return model.getWidth();
	}

	@Override
	public int getWidth()
	{
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return 0;
		}
		return model.getHeight();
	}

	@Override
	public AcsObjectProperty toObjectProperty()
	{
		AcsObjectProperty override = super.toObjectProperty();
		if (override == null)
		{
			return null;
		}

		// The property is renamed after the OBB and typed by the attached surface, replacing what
		// super filled in.
		override.setName(getObbName());
		override.setObjectType(getAttachedSurfaceType());
		return override;
	}

	@Override
	public void setHeight(int height)
	{
		// dummy
	}

	@Override
	public void setLength(int length)
	{
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return;
		}
		model.setWidth(length);
		applyTexture(sourceInfo);
	}

	@Override
	public void setWidth(int width)
	{
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return;
		}
		model.setHeight(width);
		applyTexture(sourceInfo);
	}

	@Override
	public void setPosition(float x, float y, float z)
	{
		// On a roof both offsets are negated: a move of (5, 0, 3) shifts the texture by -5 and -3.
		// y is never used; z drives the texture's Y offset.
		if (getAttachedSurfaceType() == SurfaceType.ROOF)
		{
			// Change direction
			x *= -1;
			z *= -1;
		}
		RotatableTexture model = getModelInfo();
		if (model == null)
		{
			return;
		}
		model.shiftOffsetX(x);
		model.shiftOffsetY(z);
		applyTexture(sourceInfo);
	}
}
