/*
 * Wraps a single version string that can be read from a JSON object or JSON text and written back
 * with toJsonObject.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsApk {
	
	private String version = null;

	public AcsApk() {
	}
	
	public AcsApk(JSONObject jsonObject) {
		set(jsonObject);
	}
	
	public AcsApk(String strJson) {
		if( strJson == null ) return;
		try {
			// Blank text keeps version null, and malformed JSON is reported and also leaves it
			// null.
			if( strJson.trim().equals("") == true ) return;
			JSONObject jsonObject = new JSONObject(strJson);
			set(jsonObject);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	private void set(JSONObject jsonObject) {
		if( jsonObject == null ) return;
		// A missing key gives an empty string, not null.
		version = jsonObject.optString("version");
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("version", version);
			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		// Reached only when building the object failed and the error was reported.
		return null;
	}

}
