/*
 * Carries a furniture-save request made of a house id, the furniture properties and a list of
 * appearance bitmaps, and converts between this form and a JSONObject. The JSON constructor and
 * toJsonObject use the same three keys, houseId, object and bmpLst, so a request written by one
 * can be read back by the other.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家具保存。
 * 
 *
 */
public class AcsReqStoreObject {

	/** 待保存房屋的标识。 */
	private long houseId = -1;

	/** 需要保存家具文件的属性类。 */
	private AcsObjectProperty object = null;

	/** 家具外观截图。 */
	private List<AcsD3BitmapVO> bmpLst = new ArrayList<AcsD3BitmapVO>();

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreObject() {

	}
	
	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsReqStoreObject(JSONObject json) {
		if (null == json) {
			return;
		}
		
		// Parsing runs in order inside one try. When bmpLst is absent, optJSONArray yields null
		// and lst.length() throws, so the catch reports it while houseId and object keep the
		// values already read and bmpLst stays empty.
		try {
			houseId = json.optLong("houseId");
			object = new AcsObjectProperty(json.optJSONObject("object"));
			JSONArray lst = json.optJSONArray("bmpLst");
			int len = lst.length();
			for (int i = 0; i < len; i++) {
				AcsD3BitmapVO vo = new AcsD3BitmapVO(lst.getJSONObject(i));
				bmpLst.add(vo);
			}
		} catch (Exception e) {
			
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获得家具外观截图。
	 * 
	 * @return bmpLst
	 * 				家具外观截图。
	 */
	public List<AcsD3BitmapVO> getBmpLst() {
		return bmpLst;
	}

	/**
	 * 获得待保存房屋的标识。
	 * 
	 * @return houseId
	 * 				待保存房屋的标识。
	 */
	public long getHouseId() {
		return houseId;
	}

	/**
	 * 获得需要保存家具文件的属性类。
	 * 
	 * @return
	 * 				需要保存家具文件的属性类。
	 */
	public AcsObjectProperty getObject() {
		return object;
	}

	/**
	 * 设置家具外观截图。
	 * 
	 * @param bmpLst
	 * 				家具外观截图。
	 */
	public void setBmpLst(List<AcsD3BitmapVO> bmpLst) {
		this.bmpLst = bmpLst;
	}

	/**
	 * 设置待保存房屋的标识。
	 * 
	 * @param houseId
	 * 				待保存房屋的标识。
	 */
	public void setHouseId(long houseId) {
		this.houseId = houseId;
	}

	/**
	 * 设置需要保存家具文件的属性类。
	 * 
	 * @param object
	 * 				需要保存家具文件的属性类。
	 */
	public void setObject(AcsObjectProperty object) {
		this.object = object;
	}
	
	/**
	 * 转换为JSON对象。
	 * @return
	 * 			{houseId:待保存房屋的标识,object:需要保存家具文件的属性类,bmpLst:家具外观截图}
	 */
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			// A null object throws here, and the catch reports it, so the whole method returns
			// null rather than a partial JSON object.
			json.put("object", object.toJsonObject());
			JSONArray lst = new JSONArray();
			for (AcsD3BitmapVO vo : bmpLst) {
				lst.put(vo.toJsonObject());
			}
			
			json.put("bmpLst", lst);
			
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
