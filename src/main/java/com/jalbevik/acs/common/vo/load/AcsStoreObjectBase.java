/*
 * Base for stored JSON objects that carry a "version" number. Subclasses call set to read it and
 * extend toJsonObject to add their own keys on top of it.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AcsStoreObjectBase {
    protected int version = 1;

    public AcsStoreObjectBase() {
	super();
    }

    public int getVersion() {
	return version;
    }

    protected void set(JSONObject jo) throws JSONException {
	if (jo == null) {
	    return;
	}

	// optInt has no default here, so a JSON object without "version" sets it to 0, not the field's
	// starting value of 1.
	version = jo.optInt("version");
    }

    public void setVersion(int version) {
	this.version = version;
    }

    public JSONObject toJsonObject() {
	try {
	    JSONObject jo = new JSONObject();

	    jo.put("version", version);

	    return jo;
	} catch (Exception e) {
	    ErrorReporter.getInstance().report(e);

	    return null;
	}
    }
}
