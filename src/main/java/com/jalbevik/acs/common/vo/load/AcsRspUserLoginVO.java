package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * 用户登陆返回信息VO
 * 
 *
 */
public class AcsRspUserLoginVO {

	/** 错误代码。 */
	private int errorCode = 0;

	/** 用户标识。 */
	private String useId = null;
	
	/** 用户房屋路径标识。*/
	private String housePath=null;

	/**
	 * 构造函数。
	 */
	public AcsRspUserLoginVO() {

	}

	/**
	 * 构造函数。
	 * 
	 * @param errorCode
	 * 					错误代码。
	 * @param useId
	 * 					用户标识。
	 * @param housePath
	 * 					用户房屋路径标识。
	 */
	public AcsRspUserLoginVO(int errorCode, String useId,String housePath) {
		this.errorCode = errorCode;
		this.useId = useId;
		this.housePath=housePath;
	}

	/**
	 * 构造函数。
	 * 
	 * @param json
	 */
	public AcsRspUserLoginVO(JSONObject json) {
		// Null input keeps errorCode 0 and null strings.
		if (null == json) {
			return;
		}

		// Absent keys give errorCode 0 and "" for useId and housePath.
		errorCode = json.optInt("errorCode");
		useId = json.optString("useId");
		housePath=json.optString("housePath");
	}

	/**
	 * 获得错误代码。
	 * 
	 * @return errorCode
	 * 				错误代码。
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * 获得用户房屋路径标识。
	 * @return housePath
	 */
	public String getHousePath() {
		return housePath;
	}

	/**
	 * 获得用户标识。
	 * 
	 * @return useId
	 * 				用户标识。
	 */
	public String getUseId() {
		return useId;
	}

	/**
	 * 设置错误代码。
	 * 
	 * @param errorCode
	 * 				错误代码。
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	/**
	 * 设置 housePath 属性值。
	 * @param housePath 要设置的 housePath 属性值。
	 */
	public void setHousePath(String housePath) {
		this.housePath = housePath;
	}

	/**
	 * 设置用户标识。
	 * 
	 * @param useId
	 * 				用户标识。
	 */
	public void setUseId(String useId) {
		this.useId = useId;
	}

	/**
	 * 生成JSON串值
	 * 
	 * @return
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			// errorCode, useId and housePath are written, and a null useId or housePath removes its key.
			json.put("errorCode", errorCode);
			json.put("useId", useId);
			json.put("housePath", housePath);
			

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return null;
	}
}
