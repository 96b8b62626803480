/*
 * Wraps one int under the key "value" for JSON reading and writing.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**基本类型数据JSON包装对象
 * 
 *
 */
public class AcsJsonInt {
	
	/**
	 * -1 is kept when the input is null, blank or fails to parse.
	 */
	private int value = -1;

	public AcsJsonInt() {
	}

	public AcsJsonInt(int value) {
		super();
		this.value = value;
	}
	
	public AcsJsonInt(JSONObject jsonObject) {
		if( jsonObject == null ) return;
		try {
			// optInt yields 0 when the key is missing or not numeric, so a parsed object without
			// "value" gives 0, not -1.
			value = jsonObject.optInt("value");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public AcsJsonInt(String strJson) {
		
		if( StringUtils2.getInstance().isBlank(strJson) ) return;
		
		try {
			JSONObject jsonObject = new JSONObject(strJson);
			value = jsonObject.optInt("value");
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("value", value);
			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
		return null;
	}
	

}
