package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.floorplan.SurfaceType;

/**
 * 屏幕截图保存。
 * 
 *
 */
public class AcsReqStoreBmp {

	/** 待保存房屋的标识。 */
	private long houseId = -1;

	/** 屏幕截图的保存路径。 */
	private String pathBmp = null;

	/** 待保存物品的类型。 */
	private SurfaceType objectType = SurfaceType.UNKNOWN;

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreBmp() {

	}

	/**
	 * 构造函数 - 
	 * @param houseId
	 * @param pathBmp
	 * @param objectType
	 */
	public AcsReqStoreBmp(long houseId, String pathBmp, SurfaceType objectType) {
		this.houseId = houseId;
		this.pathBmp = pathBmp;
		this.objectType = objectType;
	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsReqStoreBmp(JSONObject json) {
		// A null object leaves the defaults: houseId -1, pathBmp null, objectType UNKNOWN.
		if (null == json) {
			return;
		}

		// Absent keys read as 0 and "", not as the field defaults. A missing houseId gives 0
		// rather than -1, and objectType is looked up from code 0.
		houseId = json.optLong("houseId");
		pathBmp = json.optString("pathBmp");
		objectType = SurfaceType.fromCode(json.optInt("objectType"));
	}

	/**
	 * 获得待保存房屋的标识。
	 * 
	 * @return
	 * 				待保存房屋的标识。
	 */
	public long getHouseId() {
		return houseId;
	}

	/**
	 * 获得待保存物品的类型。
	 *
	 *@return
	 *				待保存物品的类型。
	 */
	public SurfaceType getObjectType() {
		return objectType;
	}

	/**
	 * 获得屏幕截图的保存路径。
	 * 
	 * @return
	 * 				屏幕截图的保存路径。
	 */
	public String getPathBmp() {
		return pathBmp;
	}

	/**
	 * 设置待保存房屋的标识。
	 * 
	 * @param houseId
	 * 				待保存房屋的标识。
	 */
	public void setHouseId(long houseId) {
		this.houseId = houseId;
	}

	/**
	 * 设置待保存物品的类型。
	 * 
	 * @param objectType
	 *					待保存物品的类型。
	 */
	public void setObjectType(SurfaceType objectType) {
		this.objectType = objectType;
	}

	/**
	 * 设置屏幕截图的保存路径。
	 * 
	 * @param pathBmp
	 * 				屏幕截图的保存路径。
	 */
	public void setPathBmp(String pathBmp) {
		this.pathBmp = pathBmp;
	}

	/**
	 * 转换为JSON对象。
	 * @return
	 * 			{houseId:待保存房屋的标识,pathBmp:屏幕截图的保存路径,objectType:物品类型}
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			// A null path removes the key, so anyone reading this JSON back gets "" for pathBmp.
			json.put("pathBmp", pathBmp);
			// objectType must be non-null, or this call throws, the error is reported and null is
			// returned.
			json.put("objectType", objectType.getCode());
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
