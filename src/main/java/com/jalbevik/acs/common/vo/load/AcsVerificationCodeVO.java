/*
 * Outgoing payload for a verification code: user name, user type, the code and a scene type. It is
 * built by constructor and setters and serialized only through toJsonObject, with any error
 * reported and null returned.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsVerificationCodeVO {
	protected String userName = null;
	/**
	 * -1 is the starting value for both integer codes when nothing sets them.
	 */
	protected int userType = -1;
	protected String verificationCode = null;
	protected int senceType = -1;

	public AcsVerificationCodeVO() {
		super();
	}

	/**
	 * Leaves senceType at -1, so callers that need it must call setSenceType before serializing.
	 */
	public AcsVerificationCodeVO(String userName, String verificationCode, int userType) {
		super();

		this.userName = userName;
		this.verificationCode = verificationCode;
		this.userType = userType;
	}

	public int getSenceType() {
		return senceType;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserType() {
		return userType;
	}

	public String getVerificationCode() {
		return verificationCode;
	}

	public void setSenceType(int senceType) {
		this.senceType = senceType;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public void setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userType", userType);
			// With org.json, putting a null value removes the key, so a null userName or
			// verificationCode is left out of the output instead of being written as null.
			jsonObject.put("userName", userName);
			jsonObject.put("senceType", senceType);
			jsonObject.put("verificationCode", verificationCode);

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
