/*
 * Base for objects filled one text line at a time, with each line split into colon-separated
 * pieces.
 */
package com.jalbevik.acs.common.vo.load;

public abstract class AcsD3RspBase {

	public abstract void setValue(String strLine);
	
	public String[] getKeyAndValue(String strLine) {
		if( strLine == null ) return new String[0];
		String [] keyAndValueArr = strLine.split(":");
		return keyAndValueArr;
	}

}
