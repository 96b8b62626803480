/*
 * Carries a house id and two bitmaps and turns them into JSON; each bitmap present is wrapped in
 * NamedImage, converted to bytes and Base64-encoded. toD2JsonObject and toD3JsonObject each write
 * the id with one image, and toJsonObject writes both. The JSON constructor restores only the id,
 * so the bitmaps must be supplied through the setters.
 */
package com.jalbevik.acs.common.vo.load;

import android.graphics.Bitmap;
import android.util.Base64;

import app.floorplan.NamedImage;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsReqHouseBmpVO {

	private Long	id		= null;
	private Bitmap houseD2  = null;
	private Bitmap houseD3  = null;
	
	public AcsReqHouseBmpVO() {}

	public AcsReqHouseBmpVO(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		try {
			// optLong yields 0 for an absent or non-numeric "id", so a parsed object never holds
			// null here.
			this.id = jsonObj.optLong("id");			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Bitmap getHouseD2() {
		return houseD2;
	}

	public Bitmap getHouseD3() {
		return houseD3;
	}

	public Long getId() {
		return id;
	}

	public void setHouseD2(Bitmap houseD2) {
		this.houseD2 = houseD2;
	}

	public void setHouseD3(Bitmap houseD3) {
		this.houseD3 = houseD3;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public JSONObject toD2JsonObject() {
		try {
			JSONObject json = new JSONObject();
			// A null id makes put drop the "id" key rather than write a JSON null.
			json.put("id", this.id);
			if (this.houseD2 != null) {
				NamedImage image = new NamedImage(this.houseD2);
				// Base64.DEFAULT wraps its output with line breaks; a missing image is left out
				// rather than encoded as empty.
				json.put("houseD2", Base64.encodeToString(image.toBytes(), Base64.DEFAULT));
			}
			return json;
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}

	public JSONObject toD3JsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", this.id);
			if (this.houseD3 != null) {
				NamedImage image = new NamedImage(this.houseD3);
				json.put("houseD3", Base64.encodeToString(image.toBytes(), Base64.DEFAULT));
			}
			return json;
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}
	
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", this.id);
			if (this.houseD2 != null) {
				NamedImage image = new NamedImage(this.houseD2);
				json.put("houseD2", Base64.encodeToString(image.toBytes(), Base64.DEFAULT));
			}
			if (this.houseD3 != null) {
				NamedImage image = new NamedImage(this.houseD3);
				json.put("houseD3", Base64.encodeToString(image.toBytes(), Base64.DEFAULT));
			}
			return json;
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}
	
}
