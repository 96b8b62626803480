/*
 * Extends the blueprint detail, its end nodes and rotation, with a storage URL and an in-memory
 * bitmap. Both JSON constructors fill the inherited fields through the parent's set and then read
 * urlBlueprint from the same JSON. toJsonObject sends the bitmap as Base64 text plus the detail
 * fields, while toDetailJsonObject sends the detail fields only, and neither writes urlBlueprint.
 */
package com.jalbevik.acs.common.vo.load;

import android.graphics.Bitmap;
import android.util.Base64;

import app.error.ErrorReporter;

import org.json.JSONObject;

import app.util.StringUtils2;

import app.floorplan.NamedImage;

/**
 * 蓝图详情。
 * 
 *
 */
public class AcsStoreBlueprint extends AcsStoreBlueprintDetail {
	
	/** 蓝图的存储地址。 */
	protected String urlBlueprint = null;

	/** 蓝图详情。 */
	protected Bitmap bmpBlueprint = null;

	/**
	 * 构造函数 - 
	 */
	public AcsStoreBlueprint() {

	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreBlueprint(JSONObject json) {
		// The parent constructor reads minNode, maxNode and direction, so the null check after it
		// only skips reading the URL.
		super(json);
		if(null == json){
			return;
		}
		urlBlueprint=json.optString("urlBlueprint");
	}

	/**
	 * 构造函数 - 
	 * @param json
	 */
	public AcsStoreBlueprint(String json) {
		try {
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}

			// Whitespace around the text is trimmed before parsing, and a parse failure is
			// reported and leaves every field at its default.
			JSONObject jsonObj = new JSONObject(json.trim());
			set(jsonObj);
			
			urlBlueprint=jsonObj.optString("urlBlueprint");
			
		} catch (Exception e) {
			
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 获得蓝图详情。
	 * 
	 * @return 蓝图详情。
	 */
	public Bitmap getBmpBlueprint() {
		return bmpBlueprint;
	}

	/**
	 * These overrides read and write the inherited fields exactly as the parent methods do.
	 */
	@Override
	public int getDirection() {
		return direction;
	}

	@Override
	public AcsVector3f getMaxNode() {
		return maxNode;
	}

	@Override
	public AcsVector3f getMinNode() {
		return minNode;
	}

	/**
	 * 获得蓝图的存储地址。
	 * 
	 * @return 蓝图的存储地址。
	 */
	public String getUrlBlueprint() {
		return urlBlueprint;
	}

	/**
	 * 设置蓝图详情。
	 * @param bmpBlueprint
	 * 				蓝图详情。
	 */
	public void setBmpBlueprint(Bitmap bmpBlueprint) {
		this.bmpBlueprint = bmpBlueprint;
	}
	
	@Override
	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public void setMaxNode(AcsVector3f maxNode) {
		this.maxNode = maxNode;
	}

	@Override
	public void setMinNode(AcsVector3f minNode) {
		this.minNode = minNode;
	}

	/**
	 * 设置存储地址。
	 * @param urlBlueprint
	 *  			地址
	 */
	public void setUrlBlueprint(String urlBlueprint) {
		this.urlBlueprint = urlBlueprint;
	}

	@Override
	public JSONObject toDetailJsonObject() {
		try {
			JSONObject json = new JSONObject();
			putDetailJson(json);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

	/**
	 * 实体类转json
	 * @return
	 */
	@Override
	public JSONObject toJsonObject() {
		try {
			JSONObject json = new JSONObject();
			
			if(null != bmpBlueprint){
				byte[] byt = new NamedImage(bmpBlueprint).toBytes();
				// The bitmap's bytes come from NamedImage and are encoded with Android's DEFAULT
				// flags, which wrap the Base64 text with line breaks.
				String bmpDownload = Base64.encodeToString(byt, Base64.DEFAULT);
				
				json.put("bmpBlueprint", bmpDownload);
			}

			putDetailJson(json);

			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

}
