/*
 * Three-dimensional ruler holding only a float scale. It is read from a JSON string or object and
 * written back with the single key "scale".
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 标尺-三维
 * 
 */
public class AcsStoreRulerD3 {


	/**
	 * 1.0 is the scale for the no-argument constructor and for a blank string.
	 */
	private float scale = 1.0f;

	public AcsStoreRulerD3() {
		super();
	}

	public AcsStoreRulerD3(float scale) {
		super();			
	
		this.scale = scale;
	}

	public AcsStoreRulerD3(String encodeString) {
		super();		

		try {
			if (StringUtils2.getInstance().isBlank(encodeString)) {
				return;
			}

			encodeString = encodeString.trim();
			JSONObject jo = new JSONObject(encodeString);
			
			set(jo);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public AcsStoreRulerD3(JSONObject jo) {
		super();

		set(jo);
	}

	private void set(JSONObject jo) {
		if (jo == null) {
			return;
		}
		// optDouble has no default here, so a JSON object without "scale" sets it to NaN, not 1.0.
		scale = (float) jo.optDouble("scale");
	}
	

	public float getScale() {
		return scale;
	}
	
	
	public void setScale(float scale) {
		this.scale =scale;
	}
	
	

	/**
	 * Any exception from building the object is reported and gives null.
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("scale", scale);
			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
