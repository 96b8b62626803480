/*
 * Two-float vector kept in public fields, with getters and setters, that is read from and written
 * to a JSON object with "x" and "y" keys.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsVector2f {
	public float x = 0;
	public float y = 0;

	public AcsVector2f() {
		super();
	}

	public AcsVector2f(float x, float y) {
		super();

		this.x = x;
		this.y = y;
	}

	/**
	 * A null object leaves the origin; a missing coordinate is NaN.
	 */
	public AcsVector2f(JSONObject jsonObject) {
		super();

		if (jsonObject == null) {
			return;
		}

		x = (float) jsonObject.optDouble("x");
		y = (float) jsonObject.optDouble("y");
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("x", x);
			jsonObject.put("y", y);

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
