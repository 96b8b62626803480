/*
 * Wraps one optional string value and serializes it by adding a "value" key to the JSON built by
 * AcsStoreObjectBase, returning null whenever that base JSON is null or a put fails.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsReq extends AcsStoreObjectBase {

	private String value = null;
	
	public AcsReq() {
	}
	
	public AcsReq(String value) {
		this.value = value;
	}
	
	public AcsReq(Object value) {
		if (value == null) {
			return;			
		}
		// Any object is stored through its toString, so the number 5 becomes "5"; null leaves
		// value null.
		this.value = value.toString();
	}

	public AcsReq(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		try {
			this.value = jsonObj.optString("value");			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	@Override
	public JSONObject toJsonObject() {
		try {
			JSONObject json = super.toJsonObject();
			if (json == null) {
				return null;
			}
			json.put("value", this.value);
			
			return json;
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}
	
	
}
