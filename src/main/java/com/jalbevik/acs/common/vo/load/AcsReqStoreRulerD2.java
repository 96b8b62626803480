/*
 * Wraps a house id and a two-dimensional ruler for a save request, and serializes both into one
 * JSON object.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * 二维尺寸保存。
 * 
 *
 */
public class AcsReqStoreRulerD2 {
	
	/** 待保存房屋的标识。 */
	private long houseId = -1;
	
	/** 待保存二维尺寸信息。 */
	private AcsStoreRulerD2 ruler = null;

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreRulerD2() {
		
	}

	/**
	 * 构造函数 - 
	 * @param houseId
	 * @param ruler
	 */
	public AcsReqStoreRulerD2(long houseId, AcsStoreRulerD2 ruler) {
		this.houseId = houseId;
		this.ruler = ruler;
	}

	/**
	 * 转换为JSON对象。
	 * 
	 * @return
	 * 			{houseId:待保存房屋的标识,ruler:待保存尺寸详情}
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			// The ruler must be set: a null ruler throws here, and the method reports the
			// exception and returns null.
			json.put("ruler", ruler.toJsonObject());
			
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
}
