/*
 * Keeps an ordered list of named images with no duplicate or blank names. The first image added
 * under a name wins, and later ones with that name are dropped.
 */
package com.jalbevik.acs.common.vo.load;

import java.util.ArrayList;
import java.util.List;

import app.util.StringUtils2;

import app.floorplan.NamedImage;

/**家居贴图关联
 * 
 *
 */
public class AcsD3Bitmaps {
	
	private List<NamedImage> bitmapLst = new ArrayList<NamedImage>();
    
	public AcsD3Bitmaps() {
	}
	public AcsD3Bitmaps(List<NamedImage> bitmapLst) {
		addBitmaps(bitmapLst);
	}
	private void addBitmaps(List<NamedImage> bitmapLst) {
		for (NamedImage namedImage : bitmapLst) {
			addBitmap(namedImage);
		}
	}
	
	public void addBitmap(NamedImage namedImage) {
		
		if( namedImage == null ) return;
		
		String bitmapName = namedImage.getName();
		// Images with blank names are skipped and so can never be looked up.
		if( StringUtils2.getInstance().isBlank(bitmapName) ) return;
		
		if( getBitmap(bitmapName) != null ) {
			return;
		}
		else {
			bitmapLst.add(namedImage);
		}
	}

	/**
	 * Scans in insertion order and returns null for a null or unknown name.
	 */
	public NamedImage getBitmap(String bitmapName) {
		if( bitmapName == null ) return null;
		for (NamedImage b : bitmapLst) {
			// Exact match: stored "wood" is not returned for a request of "wood_dark".
			if( bitmapName.equals(b.getName()) ) return b;
		}
		return null;
	}

	/**
	 * Returns the live list, so changes made through it bypass the blank and duplicate checks in
	 * addBitmap.
	 */
	public List<NamedImage> getBitmaps() {
		return bitmapLst;
	}

	/**
	 * Appends to the current list rather than replacing it.
	 */
	public void setBitmaps(List<NamedImage> namedImages) {
		addBitmaps(namedImages);
	}



}
