package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 用户注册请求VO
 * 
 *
 */
public class AcsReqUserRegisterVO {
	/** 用户名。 */
	private String userName = null;

	/** 用户密码。 */
	private String password = null;

	/** 用户类型 0 个人 1 公司。 */
	private int userType = 0;
	
	/** 验证码。 */
	protected String verificationCode = null;

	/**
	 * 构造函数。
	 */
	public AcsReqUserRegisterVO() {

	}

	/**
	 * 构造函数。
	 * 
	 * @param json
	 */
	public AcsReqUserRegisterVO(JSONObject json) {

		try {
			set(json);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 构造函数 - 
	 * @param json
	 * 				json串
	 */
	public AcsReqUserRegisterVO(String json) {
		try {
			// Null or blank text skips parsing and keeps the defaults, including userType 0.
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}

			// Malformed text throws here; the error is reported and every field keeps its default.
			JSONObject jsonObj = new JSONObject(json);
			set(jsonObj);

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 设置VO。
	 * 
	 * @param json
	 */
	private void set(JSONObject json) {
		if (null == json) {
			return;
		}

		// Absent strings stay null rather than "", matching the field defaults.
		userName = json.optString("userName", null);
		password = json.optString("password", null);
		// An absent userType gives -1, which differs from both the field default 0 and the value
		// 1.
		userType = json.optInt("userType", -1);
		verificationCode = json.optString("verificationCode", null);

	}

	/**
	 * 获得用户密码。
	 * 
	 * @return password
	 * 				用户密码。
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 获得用户名。
	 * 
	 * @return userName
	 * 				用户名。
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 获得用户类型 0 个人 1 公司。
	 * 
	 * @return userType
	 * 				用户类型 0 个人 1 公司。
	 */
	public int getUserType() {
		return userType;
	}

	/**
	 * 获得验证码。
	 * 
	 * @return verificationCode
	 * 				验证码。
	 */
	public String getVerificationCode() {
		return verificationCode;
	}

	/**
	 * 设置用户密码。
	 * 
	 * @param password
	 * 				用户密码。
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 设置用户名。
	 * 
	 * @param userName
	 * 				用户名。
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * 设置用户类型 0 个人 1 公司。
	 * 
	 * @param userType
	 * 				用户类型 0 个人 1 公司。
	 */
	public void setUserType(int userType) {
		this.userType = userType;
	}

	/**
	 * 设置验证码。
	 * 
	 * @param verificationCode
	 * 				验证码。
	 */
	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}
	
	/**
	 * 生成JSON串值
	 * @return
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			// A null string removes its key, so a null userName or password is left out of the
			// output rather than written as null.
			json.put("userName", userName);
			json.put("password", password);
			json.put("userType", userType);
			json.put("verificationCode", verificationCode);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}

		return null;
	}
}
