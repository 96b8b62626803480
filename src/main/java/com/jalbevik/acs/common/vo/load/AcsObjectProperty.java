/*
 * Holds the properties of one placed object as a mutable value that is read from and written back
 * to JSON. The properties are type codes, flags, a product id, size, position and angle, the names
 * floorName, onObbName and fatherName, and a texture layout. Both JSON constructors go through
 * set, which fills every field with org.json opt lookups, so an absent key falls back to a default
 * instead of throwing. Integer codes become enum values through each type's fromCode. toJsonObject
 * turns them back with getCode under the same keys, so its output can be read again by the
 * constructors.
 */
package com.jalbevik.acs.common.vo.load;

import app.floorplan.Direction;
import app.floorplan.LightType;
import app.floorplan.OpeningType;
import app.floorplan.PlacementType;
import app.floorplan.SurfaceType;
import app.util.StringUtils2;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsObjectProperty {

	protected String name = "";
	protected SurfaceType objectType = SurfaceType.UNKNOWN;
	protected LightType lightType = LightType.UNKNOWN;
	protected PlacementType fixType = PlacementType.UNKNOWN;
	/**
	 * Read from and written to the JSON key "onWallType", not "furnitureType"; renaming that key
	 * means changing both set and toJsonObject.
	 */
	protected OpeningType furnitureType = OpeningType.UNKNOWN;
	protected boolean isEmbed = false;
	protected boolean isControlled = false;
	protected boolean isEscape = false;
	protected boolean isPenetrated = false;
	protected boolean isMirrored = false;
	/**
	 * Stays -1 only on objects built without JSON; set reads it with optLong and no fallback, so
	 * input lacking "productId" gives 0.
	 */
	protected long productId = -1;
	protected String description = "";
	protected float length = 0;
	protected float width = 0;
	protected float height = 0;
	protected int rotateOrientation = 0;
	protected AcsVector3f position = new AcsVector3f();
	protected float angle = 0;
	/**
	 * Null only until set runs; optString without a fallback turns an absent key into "", so
	 * parsed objects hold "" here, as they do in onObbName and fatherName.
	 */
	protected String floorName = null;
	protected String onObbName = null;
	protected String fatherName = null;
	protected String urlControl = "";
	protected Direction wallPaveType = Direction.UNKNOWN;
	protected int textureLength = 0;
	protected int textureWidth = 0;
	protected int textureHeight = 0;
	protected AcsVector3f texturePosition = new AcsVector3f();
	protected float textureAngle = 0;
	
	public AcsObjectProperty() {
	}

	/**
	 * A null or blank string leaves every field at its declared default. A malformed string makes
	 * the JSONObject constructor throw; the error is reported and the defaults are kept, so
	 * callers get an object rather than an exception.
	 */
	public AcsObjectProperty(String json) {	
		try {
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}
			set(new JSONObject(json));
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	/**
	 * Unlike the String constructor, nothing is caught here, so any exception raised inside set
	 * reaches the caller; a null object just keeps the defaults.
	 */
	public AcsObjectProperty(JSONObject jsonObj) {	
		set(jsonObj);
	}

	/**
	 * Missing keys take the org.json fallbacks: "" for strings, 0 for ints and longs, false for
	 * booleans, and 0 is passed for doubles. The code-based types are resolved from 0 in that case.
	 */
	private void set(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		
		this.name = jsonObj.optString("name");
		this.objectType = SurfaceType.fromCode(jsonObj.optInt("objectType"));
		this.lightType = LightType.fromCode(jsonObj.optInt("lightType"));
		this.fixType = PlacementType.fromCode(jsonObj.optInt("fixType"));
		this.furnitureType = OpeningType.fromCode(jsonObj.optInt("onWallType"));
		this.isEmbed = jsonObj.optBoolean("isEmbed");
		this.isControlled = jsonObj.optBoolean("isControlled");
		this.isEscape = jsonObj.optBoolean("isEscape");
		this.isPenetrated = jsonObj.optBoolean("isPenetrated");
		this.isMirrored = jsonObj.optBoolean("isMirrored");
		this.productId = jsonObj.optLong("productId");
		this.description = jsonObj.optString("description");
		// optDouble is given 0 as fallback, so an absent length, width or height becomes 0
		// rather than NaN. The same goes for angle and textureAngle.
		this.length = (float)jsonObj.optDouble("length", 0);
		this.width = (float)jsonObj.optDouble("width", 0);
		this.height = (float)jsonObj.optDouble("height", 0);
		
		// optJSONObject gives null when "position" is absent or not an object, and that null goes
		// straight to the AcsVector3f constructor; the field is replaced on every call, so the
		// declared default vector never survives set.
		JSONObject positionO = jsonObj.optJSONObject("position");
		this.position = new  AcsVector3f(positionO);
		this.angle = (float)jsonObj.optDouble("angle", 0);
		this.floorName = jsonObj.optString("floorName");
		this.onObbName = jsonObj.optString("onObbName");
		this.fatherName = jsonObj.optString("fatherName");
		this.rotateOrientation = jsonObj.optInt("rotateOrientation");
		this.urlControl = jsonObj.optString("urlControl");
		this.wallPaveType = Direction.fromCode(jsonObj.optInt("wallPaveType"));
		// These texture sizes are ints, so optInt cuts a fractional JSON number to its integer
		// part, e.g. 12.8 becomes 12; length, width and height above keep fractions as floats.
		this.textureLength = jsonObj.optInt("textureLength");
		this.textureWidth = jsonObj.optInt("textureWidth");
		this.textureHeight = jsonObj.optInt("textureHeight");
		
		// Handled like position: the nested object may be null, and the field is always replaced
		// with a new vector built from it.
		JSONObject texturePositionO = jsonObj.optJSONObject("texturePosition");
		this.texturePosition = new AcsVector3f(texturePositionO);
		this.textureAngle = (float)jsonObj.optDouble("textureAngle", 0);
	}

	public float getAngle() {
		return angle;
	}

	public String getDescription() {
		return description;
	}

	public String getFatherName() {
		return fatherName;
	}

	public PlacementType getFixType() {
		return fixType;
	}

	public String getFloorName() {
		return floorName;
	}

	public OpeningType getFurnitureType() {
		return furnitureType;
	}

	public float getHeight() {
		return height;
	}

	public float getLength() {
		return length;
	}

	public LightType getLightType() {
		return lightType;
	}

	public String getName() {
		return name;
	}

	public SurfaceType getObjectType() {
		return objectType;
	}

	public String getOnObbName() {
		return onObbName;
	}

	/**
	 * Returns the held vector itself, not a copy, so changes made through it alter this object and
	 * what toJsonObject writes; the same holds for getTexturePosition.
	 */
	public AcsVector3f getPosition() {
		return position;
	}

	public long getProductId() {
		return productId;
	}

	public int getRotateOrientation() {
		return rotateOrientation;
	}

	public float getTextureAngle() {
		return textureAngle;
	}

	public int getTextureHeight() {
		return textureHeight;
	}

	public int getTextureLength() {
		return textureLength;
	}

	public AcsVector3f getTexturePosition() {
		return texturePosition;
	}

	public int getTextureWidth() {
		return textureWidth;
	}

	public String getUrlControl() {
		return urlControl;
	}

	public Direction getWallPaveType() {
		return wallPaveType;
	}

	public float getWidth() {
		return width;
	}

	public boolean isControlled() {
		return isControlled;
	}

	public boolean isEmbed() {
		return isEmbed;
	}

	public boolean isEscape() {
		return isEscape;
	}

	public boolean isMirrored() {
		return isMirrored;
	}

	public boolean isPenetrated() {
		return isPenetrated;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public void setControlled(boolean isControlled) {
		this.isControlled = isControlled;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmbed(boolean isEmbed) {
		this.isEmbed = isEmbed;
	}

	public void setEscape(boolean isEscape) {
		this.isEscape = isEscape;
	}

	public void setFatherName(String fatherName) {
		this.fatherName = fatherName;
	}

	public void setFixType(PlacementType fixType) {
		this.fixType = fixType;
	}

	public void setFloorName(String floorName) {
		this.floorName = floorName;
	}

	public void setFurnitureType(OpeningType furnitureType) {
		this.furnitureType = furnitureType;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setLength(float length) {
		this.length = length;
	}

	public void setLightType(LightType lightType) {
		this.lightType = lightType;
	}

	public void setMirrored(boolean isMirrored) {
		this.isMirrored = isMirrored;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setObjectType(SurfaceType objectType) {
		this.objectType = objectType;
	}

	public void setOnObbName(String onObbName) {
		this.onObbName = onObbName;
	}

	public void setPenetrated(boolean isPenetrated) {
		this.isPenetrated = isPenetrated;
	}

	/**
	 * The vector is stored as given; null is accepted and makes toJsonObject leave out "position".
	 */
	public void setPosition(AcsVector3f position) {
		this.position = position;
	}

	public void setProductId(long productId) {
		this.productId = productId;
	}

	public void setRotateOrientation(int rotateOrientation) {
		this.rotateOrientation = rotateOrientation;
	}

	public void setTextureAngle(float textureAngle) {
		this.textureAngle = textureAngle;
	}

	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
	}

	public void setTextureLength(int textureLength) {
		this.textureLength = textureLength;
	}

	public void setTexturePosition(AcsVector3f texturePosition) {
		this.texturePosition = texturePosition;
	}

	public void setTextureWidth(int textureWidth) {
		this.textureWidth = textureWidth;
	}

	public void setUrlControl(String urlControl) {
		this.urlControl = urlControl;
	}

	public void setWallPaveType(Direction wallPaveType) {
		this.wallPaveType = wallPaveType;
	}

	public void setWidth(float width) {
		this.width = width;
	}
	
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();

			json.put("name", this.name);
			// Setters can store null in the enum and vector fields, so each one is checked and its
			// key left out; on reading back, a missing code key resolves from 0 in set.
			if (this.objectType != null) {
				json.put("objectType", this.objectType.getCode());
			}
			if (this.lightType != null) {
				json.put("lightType", this.lightType.getCode());
			}
			if (this.fixType != null) {
				json.put("fixType", this.fixType.getCode());
			}
			if (this.furnitureType != null) {
				json.put("onWallType", this.furnitureType.getCode());
			}
			// Nested vectors are written as their own JSON objects, the shape set expects when it
			// calls optJSONObject.
			if (this.position != null) {
				json.put("position", this.position.toJsonObject());
			}
			if (this.texturePosition != null) {
				json.put("texturePosition", this.texturePosition.toJsonObject());
			}
			json.put("isEmbed", this.isEmbed);
			json.put("isControlled", this.isControlled);
			json.put("isEscape", this.isEscape);
			json.put("isPenetrated", this.isPenetrated);
			json.put("isMirrored", this.isMirrored);
			json.put("productId", this.productId);
			json.put("description", this.description);
			// org.json rejects NaN and infinite numbers. A NaN dimension makes put throw, and the
			// method then returns null.
			json.put("length", this.length);
			json.put("width", this.width);
			json.put("height", this.height);
			json.put("angle", this.angle);
			// org.json's put removes a key whose value is null, so a null floorName, onObbName or
			// fatherName, like a null name or description above, is absent from the output and
			// comes back as "" after a round trip.
			json.put("floorName", this.floorName);
			json.put("onObbName", this.onObbName);
			json.put("fatherName", this.fatherName);
			json.put("rotateOrientation", this.rotateOrientation);
			json.put("urlControl", this.urlControl);
			json.put("textureLength", this.textureLength);
			json.put("textureWidth", this.textureWidth);
			json.put("textureHeight", this.textureHeight);
			json.put("textureAngle", this.textureAngle);
			
			if (this.wallPaveType != null) {
				json.put("wallPaveType", this.wallPaveType.getCode());
			}

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return null;
	}
	

	@Override
	public String toString() {
		// Includes only the naming and type fields, with enums printed through their toString;
		// sizes, flags, positions and texture data are left out.
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(this.name);
		sb.append(", objectType=").append(this.objectType);
		sb.append(", furnitureType=").append(this.furnitureType);
		sb.append(", wallPaveType=").append(this.wallPaveType);
		sb.append(", floorName=").append(this.floorName);
		sb.append(", onObbName=").append(this.onObbName);
		sb.append(", fatherName=").append(this.fatherName);

		return sb.toString();
	}
}
