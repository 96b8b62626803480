/*
 * Collects device details (platform, OS version and model, brand, IMEI), the product version, a
 * log text and a user account, and flattens them into one JSON object. Each field is set through
 * its own setter, and only the log text can be passed at construction.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.floorplan.Platform;

/**日志LogVO
 * 
 *
 */
public class AcsLogVO {
	
	/**
	 * Defaults to Android and is written to JSON as its code.
	 */
	private Platform systemType = Platform.ANDROID;//操作系统
	private String   systemVersion = null;//操作系统版本
	private String   systemModel = null;//操作系统型号
	private String   deviceBrand = null;//设备品牌
	private String   imei = null;//设备IMEI码
	private String   productVersion = null;//产品软件版本号
	private String   log = null;//日志文本
	private String   userName = null;//用户帐号

	public AcsLogVO() {
		log = null;
		userName = null;
	}

	public AcsLogVO(String log) {
		super();
		this.log = log;
		this.userName = null;
	}

	public String getDeviceBrand() {
		return deviceBrand;
	}

	public String getImei() {
		return imei;
	}

	public String getLog() {
		return log;
	}

	public String getProductVersion() {
		return productVersion;
	}

	public String getSystemModel() {
		return systemModel;
	}

	public Platform getSystemType() {
		return systemType;
	}

	public String getSystemVersion() {
		return systemVersion;
	}

	public String getUserName() {
		return userName;
	}

	public void setDeviceBrand(String deviceBrand) {
		this.deviceBrand = deviceBrand;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setLog(String log) {
		this.log = log;
	}

	public void setProductVersion(String productVersion) {
		this.productVersion = productVersion;
	}

	public void setSystemModel(String systemModel) {
		this.systemModel = systemModel;
	}

	public void setSystemType(Platform systemType) {
		this.systemType = systemType;
	}

	public void setSystemVersion(String systemVersion) {
		this.systemVersion = systemVersion;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public JSONObject toJsonObject() {
		
		try {
			JSONObject jsonObject = new JSONObject();
			// If systemType was set to null, getCode throws here. The exception is reported and
			// the method returns null instead of a partial object.
			jsonObject.put("systemType", systemType.getCode());
		    // org.json drops keys whose value is null, so any unset string field is absent from
		    // the output rather than written as null.
		    jsonObject.put("systemVersion", systemVersion);
		    jsonObject.put("systemModel", systemModel);
		    jsonObject.put("deviceBrand", deviceBrand);
		    jsonObject.put("imei", imei);
		    jsonObject.put("productVersion", productVersion);
		    jsonObject.put("log", log);
		    jsonObject.put("userName", userName);
		    return jsonObject ;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
}
