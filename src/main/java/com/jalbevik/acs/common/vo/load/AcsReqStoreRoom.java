package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * 空间保存。
 * 
 *
 */
public class AcsReqStoreRoom {
	
	/** 待保存房屋的标识。 */
	private long houseId = -1;
	
	/** 空间信息。 */
	private AcsStoreRoom room = null;

	/**
	 * 构造函数 - 
	 */
	public AcsReqStoreRoom() {
		
	}

	/**
	 * 构造函数 - 
	 * @param houseId
	 * @param room
	 */
	public AcsReqStoreRoom(long houseId, AcsStoreRoom room) {
		this.houseId = houseId;
		this.room = room;
	}

	/**
	 * 获得待保存房屋的标识。
	 * 
	 * @return
	 * 				待保存房屋的标识。
	 */
	public long getHouseId() {
		return houseId;
	}

	/**
	 * 获得空间信息。
	 * 
	 * @return
	 * 				空间信息。
	 */
	public AcsStoreRoom getRoom() {
		return room;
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
	 * 设置空间信息。
	 * 
	 * @param room
	 * 				空间信息。
	 */
	public void setRoom(AcsStoreRoom room) {
		this.room = room;
	}

	/**
	 * 转换为JSON对象。
	 * 
	 * @return
	 * 			{houseId:空间所属房屋的标识,room:空间详情}
	 */
	public JSONObject toJsonObject() {
		// Returns null only when building the object throws, and the error is reported first.
		try {
			JSONObject json = new JSONObject();
			json.put("houseId", houseId);
			// A null room omits the key, so the output can hold only houseId.
			if (null != room) {
				json.put("room", room.toJsonObject());
			}
			
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
}
