package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * 天花板保存。
 * 
 *
 */
public class AcsReqStoreCeiling {
	
	/** 待保存房屋的标识。 */
	private long houseId = -1;
	
	/** 天花板信息。 */
	private AcsStoreCeiling ceiling = null;

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreCeiling() {
		
	}

	/**
	 * 构造函数 - 
	 * @param houseId
	 * @param ceiling
	 */
	public AcsReqStoreCeiling(long houseId, AcsStoreCeiling ceiling) {
		this.houseId = houseId;
		this.ceiling = ceiling;
	}

	/**
	 * 获得天花板信息。
	 * 
	 * @return
	 * 				天花板信息。
	 */
	public AcsStoreCeiling getCeiling() {
		return ceiling;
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
	 * 设置天花板信息。
	 * 
	 * @param ceiling
	 * 				天花板信息。
	 */
	public void setCeiling(AcsStoreCeiling ceiling) {
		this.ceiling = ceiling;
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
	 * 转换为JSON对象。
	 * 
	 * @return
	 * 			{houseId:待保存房屋的标识,ceiling:天花板详情}
	 */
	public JSONObject toJsonObject() {
		// Returns null only when building the object throws, and the error is reported first.
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			// A null ceiling omits the key instead of writing null, so houseId is always present
			// and ceiling is optional.
			if (null != ceiling) {
				json.put("ceiling", ceiling.toJsonObject());
			}
			
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
}
