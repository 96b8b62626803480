/*
 * Two-dimensional ruler: an integer value between two 2D screen points. It is read from a JSON
 * string or object through the private set, and written by toJsonObject, which leaves out null
 * endpoints.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 标尺-二维
 * 
 */
public class AcsStoreRulerD2 {
	private int value = 0;
	private AcsVector2f nodeScreenFrom = null;
	private AcsVector2f nodeScreenEnd = null;

	public AcsStoreRulerD2() {
		super();
	}

	public AcsStoreRulerD2(String encodeString) {
		super();

		try {
			// A blank string leaves value 0 and both endpoints null. Otherwise the string is
			// trimmed and parsed, and any parse error is reported rather than thrown.
			if (StringUtils2.getInstance().isBlank(encodeString)) {
				return;
			}

			encodeString = encodeString.trim();
			JSONObject jo = new JSONObject(encodeString);
			set(jo);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Unlike the string constructor, this calls set with no try block, because set only uses opt*
	 * lookups.
	 */
	public AcsStoreRulerD2(JSONObject jo) {
		super();
		set(jo);
	}

	private void set(JSONObject jo) {
		if (jo == null) {
			return;
		}

		// A missing "value" gives 0, and a missing endpoint key passes null to the AcsVector2f
		// constructor.
		value = jo.optInt("value");

		JSONObject joFrom = jo.optJSONObject("nodeScreenFrom");
		nodeScreenFrom = new AcsVector2f(joFrom);

		JSONObject joEnd = jo.optJSONObject("nodeScreenEnd");
		nodeScreenEnd = new AcsVector2f(joEnd);
	}

	public AcsVector2f getNodeScreenEnd() {
		return nodeScreenEnd;
	}

	public AcsVector2f getNodeScreenFrom() {
		return nodeScreenFrom;
	}

	public int getValue() {
		return value;
	}

	public void setNodeScreenEnd(AcsVector2f nodeScreenEnd) {
		this.nodeScreenEnd = nodeScreenEnd;
	}

	public void setNodeScreenFrom(AcsVector2f nodeScreenFrom) {
		this.nodeScreenFrom = nodeScreenFrom;
	}

	public void setValue(int value) {
		this.value = value;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("value", value);
			if (nodeScreenFrom != null) {
				JSONObject joFrom = nodeScreenFrom.toJsonObject();
				jsonObject.put("nodeScreenFrom", joFrom);
			}
			if (nodeScreenEnd != null) {
				JSONObject joEnd = nodeScreenEnd.toJsonObject();
				jsonObject.put("nodeScreenEnd", joEnd);
			}

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
