/*
 * Wraps one string under the key "value" for JSON reading and writing.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**字符串JSON包装对象
 * 
 *
 */
public class AcsJsonString {
	
	private String value = null;

	public AcsJsonString() {
	}

	public AcsJsonString(JSONObject jsonObject) {
		
		if( jsonObject == null ) return;
		
		try {
			// A missing key yields an empty string, so a null object and an object without "value"
			// give different results.
			value = jsonObject.optString("value");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AcsJsonString(String strJson) {
		
		try {
			// Blank text leaves value null, and malformed JSON is reported and leaves it null too.
			if( StringUtils2.getInstance().isBlank(strJson) ) return;
			JSONObject jsonObject = new JSONObject(strJson);
			value = jsonObject.optString("value");
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public JSONObject toJsonObject() {
		
		try {
			JSONObject jsonObject = new JSONObject();
			// With org.json a null value removes the key, so an unset value writes an empty
			// object.
			jsonObject.put("value", value);
			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
