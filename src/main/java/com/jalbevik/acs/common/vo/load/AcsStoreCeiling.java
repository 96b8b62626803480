/*
 * Ceiling data built on AcsStoreObjectBase, adding a list of AcsStoreFlat entries under the key
 * ceilings. Reading and writing both start with the base class and then handle the list, so the
 * base fields and the list share one JSON object.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

/**
 * 天花板信息。
 * 
 *
 */
public class AcsStoreCeiling extends AcsStoreObjectBase {

	/** 天花板的具体实现列表。 */
	private List<AcsStoreFlat> ceilings = new ArrayList<AcsStoreFlat>();

	/**
	 * 构造函数 - 
	 */
	public AcsStoreCeiling() {

	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreCeiling(JSONObject json) {
		try {
			set(json);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreCeiling(String json) {
		try {
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}

			JSONObject jsonObj = new JSONObject(json.trim());
			set(jsonObj);

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获得天花板的具体实现列表。
	 * 
	 * @return
	 * 				天花板的具体实现列表。
	 */
	public List<AcsStoreFlat> getCeilings() {
		// Returns the live list, so changes made by the caller show up in later serialization.
		return ceilings;
	}

	/**
	 * 从JSON对象读取天花板信息。
	 * @param json
	 * @throws JSONException
	 */
	@Override
	protected void set(JSONObject json) throws JSONException {
		if (null == json) {
			return;
		}

		super.set(json);

		// Entries are appended to the current list without clearing it, and if an element is not
		// an object, getJSONObject throws while the entries read before it stay in the list.
		JSONArray jsonArray = json.optJSONArray("ceilings");
		if (null != jsonArray) {
			int len = jsonArray.length();
			for (int i = 0; i < len; i++) {
				JSONObject jsonNode = jsonArray.getJSONObject(i);
				AcsStoreFlat ceiling = new AcsStoreFlat(jsonNode);
				ceilings.add(ceiling);
			}
		}
	}

	/**
	 * 设置天花板的具体实现列表。
	 * @param ceilings
	 * 				天花板的具体实现列表。
	 */
	public void setCeilings(List<AcsStoreFlat> ceilings) {
		this.ceilings = ceilings;
	}

	/**
	 * 实体类转json
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		try {
			JSONObject json = super.toJsonObject();
			if (null == json) {
				return null;
			}

			// The ceilings key is always written, as an empty array when the list is empty.
			JSONArray jsonArray = new JSONArray();
			for (AcsStoreFlat ceiling : ceilings) {
				jsonArray.put(ceiling.toJsonObject());
			}

			json.put("ceilings", jsonArray);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
}
