/*
 * Holds an endpoint, key id, key secret, security token and duration read from a JSON object, with
 * getters and setters for each.
 */
package com.jalbevik.acs.common.vo.load;

import org.json.JSONObject;

/**加载健
 * 
 *
 */
public class AcsAliStsKeyVO {

	private String endpoint = null;
	private String keyId = null;
	private String keySecret = null;
	private String securityToken = null;
	private long   duration = 0;
	public AcsAliStsKeyVO(JSONObject jsonObject) {
		
		// A null object leaves every string field null and the duration 0.
		if( jsonObject == null ) return;
		
		try {
			// optString yields an empty string for a missing key, so with a non-null object the
			// string fields are not null after construction. A missing or non-numeric duration
			// falls back to 0.
			endpoint = jsonObject.optString("endpoint");
			keyId = jsonObject.optString("keyId");
			keySecret = jsonObject.optString("keySecret");
			securityToken = jsonObject.optString("securityToken");
			duration = jsonObject.optLong("duration", 0L);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public long getDuration() {
		return duration;
	}

	public String getEndpoint() {
		return endpoint;
	}

	public String getKeyId() {
		return keyId;
	}


	public String getKeySecret() {
		return keySecret;
	}

	public String getSecurityToken() {
		return securityToken;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	public void setKeyId(String keyId) {
		this.keyId = keyId;
	}



	public void setKeySecret(String keySecret) {
		this.keySecret = keySecret;
	}

	public void setSecurityToken(String securityToken) {
		this.securityToken = securityToken;
	}

}
