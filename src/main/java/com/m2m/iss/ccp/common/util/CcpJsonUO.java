package com.m2m.iss.ccp.common.util;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

/**
 * Singleton over json-lib conversions. Null input, and blank input for strings, yield null.
 */
public class CcpJsonUO {
	
	private static CcpJsonUO instance = new CcpJsonUO();
	
	private CcpJsonUO() {
		super();
	}
	
	// ///////////////////////////////////
	/**
	 * get instance
	 * 
	 * @param None
	 * @return instance CcpJsonUO object
	 * */
	// ///////////////////////////////////
	public static CcpJsonUO getInstance() {
		return instance;
	}
	
	/**
	 * set instance
	 * 
	 * @param instance CcpJsonUO object
	 * @return None
	 * */
	public static void setInstance(CcpJsonUO instance) {
		CcpJsonUO.instance = instance;
	}
	
	// ///////////////////////////////////
	/**
	 * convert json array to float array
	 * 
	 * @param data JSONArray
	 * @return float[]
	 * */
	// ///////////////////////////////////
	public float[] toFloatArray(JSONArray data) {
		if (data == null) {
			return null;
		}
		int size = data.size();
		// An empty JSON array gives a zero-length array, not null.
		float[] floatData = new float[size];
		
		for (int i = 0; i < size; i++) {
			// Each element is read as a double and narrowed to float, so precision beyond float is
			// lost. A non-numeric element makes getDouble throw.
			floatData[i] = (float)data.getDouble(i);
		}
		
		return floatData;
	}
	
	// ///////////////////////////////////
	/**
	 * convert string to json array
	 * 
	 * @param data String
	 * @return JSONArray
	 * */
	// ///////////////////////////////////
	public JSONArray toJsonArray(String data) {
		// Null, empty or whitespace-only text returns null instead of reaching the parser.
		if (StringUtils.isBlank(data)) {
			return null;
		}
		// The text must be a JSON array.
		return JSONArray.fromObject(data);
	}
	
	// ///////////////////////////////////
	/**
	 * convert float array to json array
	 * 
	 * @param data float []
	 * @return JSONArray
	 * */
	// ///////////////////////////////////
	public JSONArray toJsonArray(float[] data) {
		if (data == null) {
			return null;
		}
		return JSONArray.fromObject(data);
	}
	
	
	// ///////////////////////////////////
	/**
	 * convert string to json object
	 * 
	 * @param data String
	 * @return JSONObject
	 * */
	// ///////////////////////////////////
	public JSONObject toJsonObject(String data) {
		if (StringUtils.isBlank(data)) {
			return null;
		}
		return JSONObject.fromObject(data);
	}
	
}
