/*
 * Builds a list of placed meshes from "key:value" text lines fed one at a time to setValue, and
 * also keeps every line received in strValue. A "lstMaterial" line starts a new mesh, and the
 * geometry and material lines after it fill the most recent mesh. Their values are decoded from
 * Base64 into float arrays.
 */
package com.jalbevik.acs.common.vo.load;

import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import app.util.ByteConverter;

public class AcsD3RspObject extends AcsD3RspBase {
	
	private List<AcsD3MaterialOnVO> lstMaterial = new ArrayList<AcsD3MaterialOnVO>();
	
	public StringBuffer strValue = new StringBuffer();
	private String separator = System.getProperty("line.separator");
	
	public AcsD3RspObject() {
	}

	public AcsD3RspObject(List<AcsD3MaterialOnVO> lstMaterial, List<AcsD3BitmapVO> lstBitmap) {
		super();
		this.lstMaterial = lstMaterial;
	}

	public List<AcsD3MaterialOnVO> getLstMaterial() {
		return lstMaterial;
	}
	
	public String getValue(){
		return strValue.toString();
	}
	
	public void setLstMaterial(List<AcsD3MaterialOnVO> lstMaterial) {
		this.lstMaterial = lstMaterial;
	}

	public void setValue(String strLine) {
		strValue.append(strLine).append(separator);
		String[] strArr = getKeyAndValue(strLine);
		// A line without a colon, or with nothing after it, is kept in strValue but changes no
		// mesh, so a bare "lstMaterial:" starts no mesh. Only the text between the first and
		// second colon is used as the value.
		if( strArr.length < 2 ) return;
		String key = strArr[0].trim();
		String value = strArr[1].trim();
		if( key.equals("lstMaterial") ) {
			lstMaterial.add(new AcsD3MaterialOnVO());
		}
		int size = lstMaterial.size();
		// Lines before the first "lstMaterial" line are ignored because there is no mesh to fill.
		if( size <= 0 ) return;
		AcsD3MaterialOnVO itemMaterialOn = lstMaterial.get(size-1);
		// For example, "lstMaterial:0" followed by "bmpName: wood" sets the trimmed name "wood" on
		// the new mesh's material.
		AcsD3MaterialVO materialVO = itemMaterialOn.getMaterial();
		if( key.equals("normals") ) {
			itemMaterialOn.setNormals(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("texCoors") ) {
			itemMaterialOn.setTexCoors(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("vertices") ) {
			itemMaterialOn.setVertices(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("ambient") ) {
			materialVO.setAmbient(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("diffuse") ) {
			materialVO.setDiffuse(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("speculer") ) {
			materialVO.setSpeculer(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("shininess") ) {
			materialVO.setShininess(ByteConverter.bytesToFloats(Base64.decode(value, Base64.DEFAULT)));
		}
		else if( key.equals("bmpName") ) {
			materialVO.setBmpName(value);
		}
	}
}
