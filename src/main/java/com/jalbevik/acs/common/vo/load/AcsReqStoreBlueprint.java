/*
 * Pairs a house id with an AcsStoreBlueprint and serializes both into one JSON object, nesting the
 * blueprint's own JSON under "blueprint".
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsReqStoreBlueprint {

	private long houseId = -1;
	private AcsStoreBlueprint  blueprint = null;

	public AcsReqStoreBlueprint() {}
	
	public AcsReqStoreBlueprint(long houseId, AcsStoreBlueprint blueprint) {
		this.houseId = houseId;
		this.blueprint = blueprint;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			
			json.put("houseId", this.houseId);
			// A null blueprint, as left by the no-argument constructor, throws here; the error is
			// reported and null is returned.
			json.put("blueprint", this.blueprint.toJsonObject());
			
			return json;
		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return null;
	}
	
}
