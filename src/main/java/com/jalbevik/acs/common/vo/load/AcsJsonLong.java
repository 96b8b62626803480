/*
 * Wraps one long under the key "value" for JSON reading and writing.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**基本类型数据JSON包装对象
 * 
 *
 */
public class AcsJsonLong {
	
	/**
	 * -1 remains when the input is null, blank or malformed JSON.
	 */
	private long value = -1l;

	public AcsJsonLong() {
	}

	public AcsJsonLong(long value) {
		super();
		this.value = value;
	}
	public AcsJsonLong(JSONObject jsonObject) {
		
		if( jsonObject == null ) return;
		
		try {
			// optLong gives 0 for a missing or non-numeric key, so an object lacking "value"
			// yields 0 rather than -1.
			value = jsonObject.optLong("value");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AcsJsonLong(String strJson) {
		
		if( StringUtils2.getInstance().isBlank(strJson) ) return;
		
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			value = jsonObject.optLong("value");
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public long getValue() {
		return value;
	}

	public void setValue(long value) {
		this.value = value;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("value", value);
			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			// Returned only after the failure has been reported.
			return null;
		}
	}
}
