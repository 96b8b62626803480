/*
 * Holds the fields of a login request (id, user name, password and user type) and converts them to
 * and from JSON under the same four keys. Output of toJsonObject can therefore be fed back to the
 * string constructor. Parse and build errors are reported, not thrown.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 用户登录请求VO
 * 
 *
 */
public class AcsReqUserLoginVO {
	/** 用户ID。 */
	private long id = 0;

	/** 用户名。 */
	private String userName = null;

	/** 用户密码。 */
	private String password = null;

	/** 用户类型 0 个人 1 公司。 */
	private int userType = 0;

	/**
	 * 构造函数。
	 */
	public AcsReqUserLoginVO() {

	}

	/**
	 * 构造函数 - 
	 * @param json
	 * 				json串
	 */
	public AcsReqUserLoginVO(String json) {
		try {
			// Blank input leaves every field at its default: id 0, type 0 and null strings.
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}

			JSONObject jsonObj = new JSONObject(json);
			id = jsonObj.optLong("id");
			// The null fallback keeps an absent name or password as null instead of an empty
			// string.
			userName = jsonObj.optString("userName", null);
			password = jsonObj.optString("password", null);
			// A missing or non-numeric id or userType becomes 0.
			userType = jsonObj.optInt("userType");

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public long getId() {
		return id;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * 生成JSON串值
	 * @return
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("id", id);
			// A null name or password leaves that key out, because JSONObject.put with a null
			// value removes the mapping.
			json.put("userName", userName);
			json.put("password", password);
			json.put("userType", userType);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		// Reached only when building the object failed.
		return null;
	}
}
