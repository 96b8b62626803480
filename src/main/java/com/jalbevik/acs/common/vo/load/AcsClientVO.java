/*
 * Describes a client by platform, version and house id, and turns it into JSON where the platform
 * is written as its code.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.floorplan.Platform;

/**客户端
 * 
 *
 */
public class AcsClientVO {
	
	protected Platform type = Platform.ANDROID;//客户端系统类型
	protected String   version = null;//客户端操作系统版本
	/**
	 * Boxed, and -1 unless the two-argument constructor sets it.
	 */
	protected Long     houseId = -1l;//当前房型ID
	
	public AcsClientVO() {
	}

	public AcsClientVO(String version, long houseId) {
		super();
		this.version = version;
		this.houseId = houseId;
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
		    jsonObject.put("type", type.getCode());
		    // With org.json a null value removes the key, so an unset version is left out of the
		    // output.
		    jsonObject.put("version", version);
		    jsonObject.put("houseId", houseId);
		    return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		    return null;
		}
	}

}
