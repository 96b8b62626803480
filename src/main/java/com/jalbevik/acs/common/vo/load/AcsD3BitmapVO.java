/*
 * Pairs a name with raw image bytes, which travel in JSON as a Base64 string. Equality and hashing
 * use the name only, so two objects with the same name and different bytes are equal.
 */
package com.jalbevik.acs.common.vo.load;

import android.util.Base64;

import app.error.ErrorReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class AcsD3BitmapVO implements Cloneable {
	
	private String name = null;
    private byte[] bitmap = null;
    
	public AcsD3BitmapVO() {
	}

	public AcsD3BitmapVO(String name, byte[] bitmap) {
		super();
		this.name = name;
		this.bitmap = bitmap;
	}
    
	public AcsD3BitmapVO(JSONObject jsonObject) {

		try {
			name = jsonObject.optString("name");
			// A missing "bitmap" key passes an empty string to the decoder. A decode failure is
			// reported and leaves bitmap null.
			String strBitmap = jsonObject.optString("bitmap");
			bitmap = Base64.decode(strBitmap, Base64.DEFAULT);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AcsD3BitmapVO other = (AcsD3BitmapVO) obj;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		return true;
	}

	public byte[] getBitmap() {
		return bitmap;
	}

	public String getName() {
		return name;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Matches equals, which compares only name, so equal objects share a hash.
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		return result;
	}

	public void setBitmap(byte[] bitmap) {
		this.bitmap = bitmap;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JSONObject toJsonObject() {
	    JSONObject jsonObject = new JSONObject();
		try {
		    jsonObject.put("name", name);
		    // A null bitmap leaves out the "bitmap" key instead of writing an empty string.
		    if( bitmap != null ) {
			    String strBitmap = Base64.encodeToString(bitmap, Base64.DEFAULT);
		        jsonObject.put("bitmap", strBitmap);
		    }
		} catch (JSONException e) {
			ErrorReporter.getInstance().report(e);
		}
		return jsonObject;
	}

}
