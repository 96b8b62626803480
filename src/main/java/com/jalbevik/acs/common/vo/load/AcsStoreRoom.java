/*
 * Top-level layout document: three wall dimensions, a list of outlines (AcsStoreFlat), a list of
 * standalone lines (AcsStoreLine) and a list of AcsStoreWall entries, on top of the inherited
 * version. A JSON string or object goes through set, which fills each list by building the element
 * types from their JSON. toJsonObject starts from the base object and adds the same keys, so
 * output can be parsed back by the string constructor. Errors are reported through ErrorReporter,
 * and parsing may leave the lists partly filled.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.StringUtils2;

public class AcsStoreRoom extends AcsStoreObjectBase {
	private int wallOutWidth = 0;
	private int wallInWidth = 0;
	private int wallHeight = 0;
	private List<AcsStoreFlat> rooms = new ArrayList<AcsStoreFlat>();
	private List<AcsStoreLine> wallAlones = new ArrayList<AcsStoreLine>();
	private List<AcsStoreWall> wallInfos = new ArrayList<AcsStoreWall>();

	public AcsStoreRoom() {
		super();
	}

	/**
	 * A blank string returns before parsing, leaving every list empty. Leading and trailing
	 * whitespace is trimmed before the text goes to JSONObject, and a parse error is reported,
	 * leaving the object at its defaults.
	 */
	public AcsStoreRoom(String encodeString) {
		super();

		try {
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

	public AcsStoreRoom(JSONObject jo) {
		super();

		try {
			set(jo);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public List<AcsStoreFlat> getRooms() {
		return rooms;
	}

	@Override
	public int getVersion() {
		return super.getVersion();
	}

	public List<AcsStoreLine> getWallAloneLst() {
		return wallAlones;
	}

	public int getWallHeight() {
		return wallHeight;
	}

	public int getWallInWidth() {
		return wallInWidth;
	}

	public List<AcsStoreWall> getWallInfos() {
		return wallInfos;
	}

	public int getWallOutWidth() {
		return wallOutWidth;
	}

	@Override
	protected void set(JSONObject jo) throws JSONException {
		if (null == jo) {
			return;
		}

		super.set(jo);

		// Missing dimension keys become 0 through optInt.
		wallOutWidth = jo.optInt("wallOutWidth");
		wallInWidth = jo.optInt("wallInWidth");
		wallHeight = jo.optInt("wallHeight");

		JSONArray roomArray = jo.optJSONArray("rooms");
		if (null != roomArray) {
			int length = roomArray.length();
			for (int i = 0; i < length; i++) {
				// getJSONObject throws on an element that is not an object. That ends set at that
				// point, so the remaining entries and any later arrays are not read, and the
				// constructor reports the exception.
				JSONObject roomJo = roomArray.getJSONObject(i);
				AcsStoreFlat room = new AcsStoreFlat(roomJo);
				rooms.add(room);
			}
		}

		JSONArray wallAloneArray = jo.optJSONArray("wallAlones");
		if (null != wallAloneArray) {
			int length = wallAloneArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject wallJo = wallAloneArray.getJSONObject(i);
				AcsStoreLine wall = new AcsStoreLine(wallJo);
				wallAlones.add(wall);
			}
		}

		JSONArray wallArray = jo.optJSONArray("wallInfos");
		if (null != wallArray) {
			int length = wallArray.length();
			for (int i = 0; i < length; i++) {
				JSONObject wallJo = wallArray.getJSONObject(i);
				AcsStoreWall wall = new AcsStoreWall(wallJo);
				wallInfos.add(wall);
			}
		}
	}

	public void setRooms(List<AcsStoreFlat> rooms) {
		this.rooms = rooms;
	}

	@Override
	public void setVersion(int version) {
		super.setVersion(version);
	}

	public void setWallAlones(List<AcsStoreLine> wallAlones) {
		this.wallAlones = wallAlones;
	}

	public void setWallHeight(int wallHeight) {
		this.wallHeight = wallHeight;
	}

	public void setWallInWidth(int wallInWidth) {
		this.wallInWidth = wallInWidth;
	}

	public void setWallInfos(List<AcsStoreWall> wallInfos) {
		this.wallInfos = wallInfos;
	}

	public void setWallOutWidth(int wallOutWidth) {
		this.wallOutWidth = wallOutWidth;
	}

	@Override
	public JSONObject toJsonObject() {
		try {
			JSONObject retValue = null;
			JSONObject jo = super.toJsonObject();

			if (null == jo) {
				return retValue;
			}

			jo.put("wallOutWidth", wallOutWidth);
			jo.put("wallInWidth", wallInWidth);
			jo.put("wallHeight", wallHeight);

			JSONArray roomArray = new JSONArray();
			for (AcsStoreFlat room : rooms) {
				JSONObject roomJo = room.toJsonObject();
				roomArray.put(roomJo);
			}
			jo.put("rooms", roomArray);

			JSONArray wallAloneArray = new JSONArray();
			for (AcsStoreLine wall : wallAlones) {
				JSONObject wallJo = wall.toJsonObject();
				wallAloneArray.put(wallJo);
			}
			jo.put("wallAlones", wallAloneArray);

			JSONArray wallArray = new JSONArray();
			for (AcsStoreWall wall : wallInfos) {
				JSONObject wallJo = wall.toJsonObject();
				wallArray.put(wallJo);
			}
			jo.put("wallInfos", wallArray);

			retValue = jo;
			return retValue;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
