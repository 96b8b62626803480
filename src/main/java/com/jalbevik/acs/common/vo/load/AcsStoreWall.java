/*
 * Extends a plan line with three integer sizes. They are read from and written to JSON alongside
 * the parent's fields, under the keys length, width and height.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * A wall line of the plan with its length, thickness and height (cm).
 */
public class AcsStoreWall extends AcsStoreLine {
	protected int length = 0;
	protected int width = 0;
	protected int height = 0;

	public AcsStoreWall() {
		super();
	}

	public AcsStoreWall(JSONObject jsonObject) {
		super(jsonObject);

		// The parent constructor runs first; a null object then leaves all three sizes at 0.
		if (jsonObject == null) {
			return;
		}

		// Missing or non-numeric keys read as 0.
		length = jsonObject.optInt("length");
		width = jsonObject.optInt("width");
		height = jsonObject.optInt("height");
	}

	public int getHeight() {
		return height;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	@Override
	public JSONObject toJsonObject() {
		try {
			// The three sizes are added to the parent's object. If the parent returns null, the
			// exception is reported and null is returned.
			JSONObject jsonObject = super.toJsonObject();

			jsonObject.put("length", length);
			jsonObject.put("width", width);
			jsonObject.put("height", height);

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
