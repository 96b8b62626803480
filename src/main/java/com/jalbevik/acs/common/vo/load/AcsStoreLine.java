/*
 * Holds a named segment between two 3D points, nodeFrom and nodeEnd. It can be read from a
 * JSONObject or built directly, and written back with toJsonObject, which leaves out either
 * endpoint that is null.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AcsStoreLine {
	protected String name = null;
	protected AcsVector3f nodeFrom = null;
	protected AcsVector3f nodeEnd = null;

	public AcsStoreLine() {
		super();
	}

	public AcsStoreLine(JSONObject jsonObject) {
		super();

		if (jsonObject == null) {
			return;
		}

		try {
			// A missing "nodeFrom" or "nodeEnd" gives a null JSONObject, which AcsVector3f turns
			// into a zero vector. As a result, a parsed line never has null endpoints: a line
			// saved without nodeFrom reads back with nodeFrom at the origin.
			name = jsonObject.optString("name");

			JSONObject fromJsonObject = jsonObject.optJSONObject("nodeFrom");
			nodeFrom = new AcsVector3f(fromJsonObject);

			JSONObject endJsonObject = jsonObject.optJSONObject("nodeEnd");
			nodeEnd = new AcsVector3f(endJsonObject);

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public AcsStoreLine(String name, AcsVector3f nodeFrom, AcsVector3f nodeEnd) {
		super();
		this.name = name;
		this.nodeFrom = nodeFrom;
		this.nodeEnd = nodeEnd;
	}

	public String getName() {
		return name;
	}

	public AcsVector3f getNodeEnd() {
		return nodeEnd;
	}

	public AcsVector3f getNodeFrom() {
		return nodeFrom;
	}

	/**
	 * Returns a new list of zero to two points, always in from-then-end order, with null endpoints
	 * skipped.
	 */
	public List<AcsVector3f> getNodes() {
		List<AcsVector3f> nodes = new ArrayList<AcsVector3f>();

		if (null != nodeFrom) {
			nodes.add(nodeFrom);
		}
		if (null != nodeEnd) {
			nodes.add(nodeEnd);
		}

		return nodes;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNodeEnd(AcsVector3f nodeEnd) {
		this.nodeEnd = nodeEnd;
	}

	public void setNodeFrom(AcsVector3f nodeFrom) {
		this.nodeFrom = nodeFrom;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("name", name);

			if (null != nodeFrom) {
				JSONObject fromJsonObject = nodeFrom.toJsonObject();
				jsonObject.put("nodeFrom", fromJsonObject);
			}

			if (null != nodeEnd) {
				JSONObject endJsonObject = nodeEnd.toJsonObject();
				jsonObject.put("nodeEnd", endJsonObject);
			}

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
