/*
 * Extends AcsObjectProperty with an elevation and a copy constructor that reads each listed field
 * of a source property through its getters.
 */
package app.floorplan;

import com.jalbevik.acs.common.vo.load.AcsObjectProperty;

/**
 * Subtype of {@link AcsObjectProperty}, suitable for use as a node in trees.
 * Child {@link FurnitureObject}s are contained in an {@link ObjectNode}.
 */
public class FurnitureObject extends AcsObjectProperty {
	/**
	 * Never copied from a source property, so it stays 0 until setElevation is called; no getter
	 * reads it here.
	 */
	private float elevation = 0.f;

	public FurnitureObject(AcsObjectProperty property) {
		super();
		// A null source leaves every field as the no-argument superclass constructor set it.
		if (property == null) {
			return;
		}
		// Only the fields assigned below are taken over; any other field of AcsObjectProperty
		// stays at its default unless it is assigned here.
		this.name = property.getName();
		this.objectType = property.getObjectType();
		this.lightType = property.getLightType();
		this.fixType = property.getFixType();
		this.furnitureType = property.getFurnitureType();
		this.isEmbed = property.isEmbed();
		this.isControlled = property.isControlled(); 
		this.isEscape = property.isEscape();
		this.isPenetrated = property.isPenetrated();
		this.isMirrored = property.isMirrored();
		this.productId = property.getProductId();
		this.description = property.getDescription();
		this.length = property.getLength();
		this.width = property.getWidth();
		this.height = property.getHeight();
		this.rotateOrientation = property.getRotateOrientation();
		this.position = property.getPosition();
		this.angle = property.getAngle();
		this.floorName = property.getFloorName();
		this.onObbName = property.getOnObbName();
		this.fatherName = property.getFatherName();
		this.urlControl = property.getUrlControl();
		this.wallPaveType = property.getWallPaveType();
		this.textureLength = property.getTextureLength();
		this.textureWidth = property.getTextureWidth();
		this.textureHeight = property.getTextureHeight();
		this.texturePosition = property.getTexturePosition();
		this.textureAngle = property.getTextureAngle();
	}

	public FurnitureObject() {
		super();
	}

	public void setElevation(float elevation) {
		this.elevation = elevation;
	}
}
