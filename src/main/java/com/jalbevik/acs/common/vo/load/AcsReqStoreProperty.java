/*
 * Holds a house id and an item surface type for a property-screenshot save request, and maps them
 * to and from JSON with the type stored as its integer code.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.floorplan.SurfaceType;

/**
 * 属性截图保存。
 * 
 *
 */
public class AcsReqStoreProperty {

	/** 待保存房屋的标识。 */
	private long houseId = -1;

	/** 待保存物品的类型。 */
	private SurfaceType objectType = SurfaceType.UNKNOWN;

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreProperty() {

	}

	/**
	 * 构造函数 - 
	 * @param houseId
	 * @param objectType
	 */
	public AcsReqStoreProperty(long houseId, SurfaceType objectType) {
		this.houseId = houseId;
		this.objectType = objectType;
	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsReqStoreProperty(JSONObject json) {
		if (null == json) {
			return;
		}

		// A missing houseId key reads as 0 through optLong, not as the field's -1 default, which
		// survives only the no-arg constructor or a null JSON.
		houseId = json.optLong("houseId");
		objectType = SurfaceType.fromCode(json.optInt("objectType"));
	}

	/**
	 * 转换为JSON对象。
	 * @return
	 * 			{houseId:待保存房屋的标识,objectType:待保存物品的类型}
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			json.put("objectType", objectType.getCode());
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
