/*
 * Holds one named outline in a 3D layout: an ordered list of points, a list of child identifier
 * strings and a flag for whether its roof is shown. It can be built from parts or read from a
 * JSONObject, and toJsonObject writes back the same keys the JSON constructor reads, so the two
 * round-trip. Both JSON paths report any exception through ErrorReporter instead of throwing it.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 房间
 *
 */
public class AcsStoreFlat {
    private String name = null;
    private String alias = null;
    /**
     * Starts as true, and the JSON constructor keeps true when "isRoofShowed" is absent, so a
     * missing key means the roof is shown.
     */
    private boolean isRoofShowed = true;
    /**
     * The constructors and setters that take lists store the caller's list reference as given, so
     * later changes by the caller show up here.
     */
    private List<AcsVector3f> nodeLst = new ArrayList<AcsVector3f>();
    private List<String> children = new ArrayList<String>();

    public AcsStoreFlat() {
	super();
    }

    public AcsStoreFlat(String name, String alias, List<AcsVector3f> nodeLst, List<String> children) {
	super();
	this.name = name;
	this.alias = alias;
	this.nodeLst = nodeLst;
	this.children = children;
    }

    public AcsStoreFlat(String name, String alias, List<AcsVector3f> nodeLst) {
	super();
	this.name = name;
	this.alias = alias;
	this.nodeLst = nodeLst;
    }

    /**
     * A null argument leaves the defaults: null name and alias, roof shown, and empty lists.
     */
    public AcsStoreFlat(JSONObject jsonObject) {
	super();

	if (jsonObject == null) {
	    return;
	}

	// The whole read is one try block, so a bad entry stops it partway; for example, if the third
	// "nodeLst" element is not an object, nodeLst keeps two points and "children" is never read.
	try {
	    name = jsonObject.optString("name");
	    alias = jsonObject.optString("alias");
	    isRoofShowed = jsonObject.optBoolean("isRoofShowed", true);

	    JSONArray nodeJsonArray = jsonObject.optJSONArray("nodeLst");
	    if (nodeJsonArray != null) {
		int length = nodeJsonArray.length();
		for (int i = 0; i < length; i++) {
		    JSONObject subJsonObject = nodeJsonArray.getJSONObject(i);
		    AcsVector3f vector3f = new AcsVector3f(subJsonObject);
		    nodeLst.add(vector3f);
		}
	    }

	    JSONArray childrenJsonArray = jsonObject.optJSONArray("children");
	    if (childrenJsonArray != null) {
		int length = childrenJsonArray.length();
		for (int i = 0; i < length; i++) {
		    String id = childrenJsonArray.getString(i);
		    children.add(id);
		}
	    }

	} catch (Exception e) {
	    ErrorReporter.getInstance().report(e);
	}
    }

    public String getAlias() {
	return alias;
    }

    public List<String> getChildren() {
	return children;
    }

    public String getName() {
	return name;
    }

    public List<AcsVector3f> getNodeLst() {
	return nodeLst;
    }

    public boolean isRoofShowed() {
	return isRoofShowed;
    }

    public void setAlias(String alias) {
	this.alias = alias;
    }

    public void setChildren(List<String> children) {
	this.children = children;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setNodeLst(List<AcsVector3f> nodeLst) {
	this.nodeLst = nodeLst;
    }

    public void setRoofShowed(boolean isRoofShowed) {
	this.isRoofShowed = isRoofShowed;
    }

    /**
     * Any exception, such as one from a null list set through a setter, is reported and makes the
     * method return null, so callers must check for null.
     */
    public JSONObject toJsonObject() {
	try {
	    JSONObject jsonObject = new JSONObject();

	    jsonObject.put("name", name);
	    jsonObject.put("alias", alias);
	    jsonObject.put("isRoofShowed", isRoofShowed);

	    JSONArray nodeJsonArray = new JSONArray();
	    for (AcsVector3f vector3f : nodeLst) {
		JSONObject subJsonObject = vector3f.toJsonObject();
		nodeJsonArray.put(subJsonObject);
	    }
	    jsonObject.put("nodeLst", nodeJsonArray);

	    JSONArray childrenJsonArray = new JSONArray();
	    for (String id : children) {
		childrenJsonArray.put(id);
	    }
	    jsonObject.put("children", childrenJsonArray);

	    return jsonObject;
	} catch (Exception e) {
	    ErrorReporter.getInstance().report(e);

	    return null;
	}
    }
}
