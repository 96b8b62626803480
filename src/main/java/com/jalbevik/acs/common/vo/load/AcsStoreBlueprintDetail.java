/*
 * Holds a blueprint's minimum and maximum end points and its clockwise rotation, and reads and
 * writes them as JSON. Every constructor that takes JSON funnels into set, and every writer
 * funnels into putDetailJson, so these two methods fix the key names minNode, maxNode and
 * direction for this class and its subclass.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 蓝图详情。
 * 
 *
 */
public class AcsStoreBlueprintDetail {

	/** 蓝图的最小端点。 */
	protected AcsVector3f minNode = null;

	/** 蓝图的最大端点。 */
	protected AcsVector3f maxNode = null;

	/** 图纸顺时针旋转角。 */
	protected int direction = 0;

	/**
	 * 构造函数 - 
	 */
	public AcsStoreBlueprintDetail() {

	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreBlueprintDetail(JSONObject json) {
		set(json);
	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreBlueprintDetail(String json) {
		try {
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}

			// Blank input returns early and invalid JSON is reported, so in both cases the nodes
			// stay null and direction stays 0.
			JSONObject jsonObj = new JSONObject(json.trim());
			set(jsonObj);

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获得图纸顺时针旋转角。
	 * 
	 * @return
	 * 				图纸顺时针旋转角。
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * 获得蓝图的最大端点。
	 * 
	 * @return
	 * 				蓝图的最大端点。
	 */
	public AcsVector3f getMaxNode() {
		return maxNode;
	}

	/**
	 * 获得蓝图的最小端点。
	 * 
	 * @return
	 * 				蓝图的最小端点。
	 */
	public AcsVector3f getMinNode() {
		return minNode;
	}

	/**
	 * 将端点和旋转角写入JSON对象。
	 * @param json
	 * @throws JSONException
	 */
	protected void putDetailJson(JSONObject json) throws JSONException {

		if (null == json) {
			return;
		}

		// Null nodes are left out of the output, but direction is always written, so a default
		// object serializes as direction 0 alone.
		if (null != minNode) {
			json.put("minNode", minNode.toJsonObject());
		}

		if (null != maxNode) {
			json.put("maxNode", maxNode.toJsonObject());
		}

		json.put("direction", direction);
	}

	/**
	 * 设置蓝图详情。
	 * @param json
	 * 				蓝图详情。
	 */
	protected void set(JSONObject json) {
		if (null == json) {
			return;
		}

		// An absent or non-object node key leaves that node unchanged, so reading into an existing
		// object keeps its earlier value, whereas direction falls back to 0 when its key is
		// missing.
		JSONObject jsonNode = json.optJSONObject("minNode");
		if (null != jsonNode) {
			minNode = new AcsVector3f(jsonNode);
		}

		jsonNode = json.optJSONObject("maxNode");
		if (null != jsonNode) {
			maxNode = new AcsVector3f(jsonNode);
		}

		direction = json.optInt("direction");
	}

	/**
	 * 设置图纸顺时针旋转角。
	 * @param direction
	 * 				图纸顺时针旋转角。
	 */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/**
	 * 设置蓝图的最大端点。
	 * @param maxNode
	 * 				蓝图的最大端点。
	 */
	public void setMaxNode(AcsVector3f maxNode) {
		this.maxNode = maxNode;
	}

	/**
	 * 设置蓝图的最小端点。
	 * @param minNode
	 * 				蓝图的最小端点。
	 */
	public void setMinNode(AcsVector3f minNode) {
		this.minNode = minNode;
	}

	/**
	 * 实体类转json
	 * @return
	 */
	public JSONObject toDetailJsonObject() {
		try {
			JSONObject json = new JSONObject();
			putDetailJson(json);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

	/**
	 * 实体类转json
	 * @return
	 */
	public JSONObject toJsonObject() {
		// Produces the same output as toDetailJsonObject, and the subclass overrides this one to
		// add its bitmap.
		try {
			JSONObject json = new JSONObject();
			putDetailJson(json);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
