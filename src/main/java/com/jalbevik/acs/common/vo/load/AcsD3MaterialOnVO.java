/*
 * Holds one placed mesh: vertex, normal and texture-coordinate float arrays plus the material used
 * to draw them. It can be built from JSON or from arrays. clone copies every array and the
 * material, so editing the copy's arrays leaves the original unchanged.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.GeometryHelper;

/**摆放的家居
 * 
 *
 */
public class AcsD3MaterialOnVO {
	
	/**
	 * Starts as a default material, so the no-argument and three-array constructors still give a
	 * non-null material.
	 */
	private AcsD3MaterialVO material = new AcsD3MaterialVO();
	private float[] vertices = null;
    private float[] normals = null;
    private float[] texCoors = null;
	
	public AcsD3MaterialOnVO() {
		super();
	}

	public AcsD3MaterialOnVO(JSONObject jsonObject) {
		try {
			// getJSONObject and getJSONArray throw on a missing key, so fields are filled in this
			// order and a failure stops the rest. For example, a missing "normals" key leaves
			// vertices set but normals and texCoors null, and the error is reported.
			JSONObject jObj1 = jsonObject.getJSONObject("material");
			material = new AcsD3MaterialVO(jObj1);

			JSONArray jArr1 = jsonObject.getJSONArray("vertices");
			vertices = GeometryHelper.getInstance().jsonToFloatArray(jArr1);

			JSONArray jArr2 = jsonObject.getJSONArray("normals");
			normals = GeometryHelper.getInstance().jsonToFloatArray(jArr2);

			JSONArray jArr3 = jsonObject.getJSONArray("texCoors");
			texCoors = GeometryHelper.getInstance().jsonToFloatArray(jArr3);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
	
	public AcsD3MaterialOnVO(float[] vertices, float[] normals, float[] texCoors) {
		super();
		this.vertices = vertices;
		this.normals = normals;
		this.texCoors = texCoors;
	}
	
	public AcsD3MaterialOnVO(float[] vertices, float[] normals,
			float[] texCoors, AcsD3MaterialVO material) {
		super();
		this.vertices = vertices;
		this.normals = normals;
		this.texCoors = texCoors;
		this.material = material;
	}

	@Override
	public AcsD3MaterialOnVO clone() {
		
		float[] newVertices = null;
		if( vertices != null ) newVertices = vertices.clone();
		
		float[] newNormals = null;
		if( normals != null ) newNormals = normals.clone();

		float[] newTexCoors = null;
		if( texCoors != null ) newTexCoors = texCoors.clone();

		// A null material stays null in the copy instead of being replaced by a default.
		AcsD3MaterialVO newMaterial = null;
		if( material != null ) newMaterial = material.clone();
		AcsD3MaterialOnVO newObj = new AcsD3MaterialOnVO(newVertices, newNormals, newTexCoors, newMaterial);
		return newObj;
	}

	public AcsD3MaterialVO getMaterial() {
		return material;
	}

	public float[] getNormals() {
		return normals;
	}

	public float[] getTexCoors() {
		return texCoors;
	}

	public float[] getVertices() {
		return vertices;
	}

	public void setMaterial(AcsD3MaterialVO material) {
		this.material = material;
	}

	public void setNormals(float[] normals) {
		this.normals = normals;
	}

	public void setTexCoors(float[] texCoors) {
		this.texCoors = texCoors;
	}

	public void setVertices(float[] vertices) {
		this.vertices = vertices;
	}

	

}
