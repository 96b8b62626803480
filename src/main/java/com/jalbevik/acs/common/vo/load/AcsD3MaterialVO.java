/*
 * Holds four lighting float arrays (ambient, diffuse, speculer, shininess) and a bitmap name,
 * built from JSON, from arrays, or by clone. clone copies each array, so editing a copy leaves the
 * original untouched. The name string is shared because strings are immutable.
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.GeometryHelper;

/**家居材质
 * 
 *
 */
public class AcsD3MaterialVO {
	
    /**
     * Default sizes are 4 for ambient, diffuse and speculer and 1 for shininess, all zero-filled
     * until set.
     */
    private float[] ambient = new float[4];
    private float[] diffuse = new float[4];
    private float[] speculer = new float[4];
    private float[] shininess = new float[1];
    
    private String bmpName = null;
    
	public AcsD3MaterialVO() {
	}

	public AcsD3MaterialVO(JSONObject jsonObject) {
		
		try {
			// getJSONArray throws on a missing key, so arrays are read in this order and a failure
			// keeps the defaults for the rest. For example, without "diffuse", ambient comes from
			// JSON, diffuse, speculer and shininess stay zeroed, bmpName stays null, and the error
			// is reported.
			JSONArray jArr1 = jsonObject.getJSONArray("ambient");
			ambient = GeometryHelper.getInstance().jsonToFloatArray(jArr1);

			JSONArray jArr2 = jsonObject.getJSONArray("diffuse");
			diffuse = GeometryHelper.getInstance().jsonToFloatArray(jArr2);

			JSONArray jArr3 = jsonObject.getJSONArray("speculer");
			speculer = GeometryHelper.getInstance().jsonToFloatArray(jArr3);

			JSONArray jArr4 = jsonObject.getJSONArray("shininess");
			shininess = GeometryHelper.getInstance().jsonToFloatArray(jArr4);
			
			// A missing bmpName gives an empty string, while the no-argument constructor leaves it
			// null.
			bmpName = jsonObject.optString("bmpName");
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public AcsD3MaterialVO(float[] ambient, float[] diffuse, float[] speculer,
			float[] shininess, String bmpName) {
		super();
		this.ambient = ambient;
		this.diffuse = diffuse;
		this.speculer = speculer;
		this.shininess = shininess;
		this.bmpName = bmpName;
	}

	@Override
	public AcsD3MaterialVO clone() {
		
		float[] newAmbient = null;
		if( ambient != null ) newAmbient = ambient.clone();
		
		float[] newDiffuse = null;
		if( diffuse != null ) newDiffuse = diffuse.clone();

		float[] newSpeculer = null;
		if( speculer != null ) newSpeculer = speculer.clone();

		float[] newShininess = null;
		if( shininess != null ) newShininess = shininess.clone();

		AcsD3MaterialVO newObj = new AcsD3MaterialVO(newAmbient, newDiffuse, newSpeculer, newShininess, bmpName);
		return newObj;
	}

	public float[] getAmbient() {
		return ambient;
	}

	public String getBmpName() {
		return bmpName;
	}

	public float[] getDiffuse() {
		return diffuse;
	}

	public float[] getShininess() {
		return shininess;
	}

	public float[] getSpeculer() {
		return speculer;
	}

	public void setAmbient(float[] ambient) {
		this.ambient = ambient;
	}

	public void setBmpName(String bmpName) {
		this.bmpName = bmpName;
	}

	public void setDiffuse(float[] diffuse) {
		this.diffuse = diffuse;
	}

	public void setShininess(float[] shininess) {
		this.shininess = shininess;
	}

	public void setSpeculer(float[] speculer) {
		this.speculer = speculer;
	}
	
}
