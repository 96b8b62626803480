/*
 * Collects lists of AcsStoreFlat rooms and walls plus optional start and end vectors. It
 * serializes them into one JSON object whose "rooms" and "walls" arrays are built, in list order,
 * from each item's own toJsonObject.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AcsReqRoomVO {

	protected List<AcsStoreFlat> rooms = new ArrayList<AcsStoreFlat>();
	protected List<AcsStoreFlat> walls = new ArrayList<AcsStoreFlat>();
	protected AcsVector3f nodeStart = null;
	protected AcsVector3f nodeEnd = null;
	
	public AcsReqRoomVO() {
	}

	public AcsVector3f getNodeEnd() {
		return nodeEnd;
	}

	public AcsVector3f getNodeStart() {
		return nodeStart;
	}

	public List<AcsStoreFlat> getRooms() {
		return rooms;
	}

	public List<AcsStoreFlat> getWalls() {
		return walls;
	}

	public void setNodeEnd(AcsVector3f nodeEnd) {
		this.nodeEnd = nodeEnd;
	}

	public void setNodeStart(AcsVector3f nodeStart) {
		this.nodeStart = nodeStart;
	}

	public void setRooms(List<AcsStoreFlat> rooms) {
		this.rooms = rooms;
	}

	public void setWalls(List<AcsStoreFlat> walls) {
		this.walls = walls;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();			

			JSONArray array = new JSONArray();
			// Empty lists still yield empty arrays; a null list or null item throws here, and the
			// error is reported and null returned.
			for (AcsStoreFlat item : this.rooms) {
				array.put(item.toJsonObject());
			}
			json.put("rooms", array);
			
			array = new JSONArray();
			for (AcsStoreFlat item : this.walls) {
				array.put(item.toJsonObject());
			}
			json.put("walls", array);
			
			//nodeStart
			if (this.nodeStart != null) {
				json.put("nodeStart", this.nodeStart.toJsonObject());
			}
			
			//nodeEnd
			if (this.nodeEnd != null) {
				json.put("nodeEnd", this.nodeEnd.toJsonObject());
			}
			
			return json;
			
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}

}
