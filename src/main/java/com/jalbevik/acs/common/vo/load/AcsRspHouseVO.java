package com.jalbevik.acs.common.vo.load;

import android.graphics.Bitmap;

import app.error.ErrorReporter;

import org.json.JSONObject;

/**
 * 房屋档案
 * 
 *
 */
public class AcsRspHouseVO {
	
	/** 房屋标识 。*/
	private Long id = null;
	
	/** 房屋名称 。*/
	private String name =null;
	
	/** 房屋地址 。*/
	private String address =null;
	
	/** 房屋面积(单位：平米) 。 */
	private Integer area =null;
	
	/** 房屋风格 。*/
	private Integer style  =null;
	
	/** 二维平面图路径 。*/
	private String urlHouseD2 =null;
	
	/** 三维平面图路径。 */
	private String urlHouseD3 =null;
	
	/** 二维平面图。 */
	private Bitmap bmpHouseD2 =null;
	
	/** 三维平面图。 */
	private Bitmap bmpHouseD3 =null;
	
	/**
	 * 构造方法 - 
	 */
	public AcsRspHouseVO(){
		
	}
	
	/**
	 * 构造方法 -
	 * @param json
	 */
	public AcsRspHouseVO(JSONObject json){
		// Null input leaves every field null, as the default constructor does.
		if(null == json){
			return;
		}
		try {
			// Absent keys give 0 for id, area and style and "" for the strings. For {"id":5} the
			// result has id 5, area 0 and name "", so no field is null after this.
			id=json.optLong("id");
			name=json.optString("name");
			address=json.optString("address");
			area=json.optInt("area");
			style=json.optInt("style");
			urlHouseD2=json.optString("urlHouseD2");
			urlHouseD3=json.optString("urlHouseD3");
		} catch (Exception e) {
			// Failures here are only printed, not passed to ErrorReporter like the rest of this
			// class.
			e.printStackTrace();
		}
	}

	/**
	 * @return 获取 地址。
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * @return 获取 面积。
	 */
	public Integer getArea() {
		return area;
	}

	/**
	 * @return 获取 二维平面图。
	 */
	public Bitmap getBmpHouseD2() {
		return bmpHouseD2;
	}

	/**
	 * @return 获取 三维平面图。
	 */
	public Bitmap getBmpHouseD3() {
		return bmpHouseD3;
	}

	/**
	 * @return 获取 标识。
	 */
	public Long getId() {
		return id;
	}

	/**
	 * @return 获取 名称。
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return 获取 风格。
	 */
	public Integer getStyle() {
		return style;
	}

	/**
	 * @return 获取 二维平面图路径。
	 */
	public String getUrlHouseD2() {
		return urlHouseD2;
	}

	/**
	 * @return 获取 三维平面图路径。
	 */
	public String getUrlHouseD3() {
		return urlHouseD3;
	}

	/**
	 * @param address 要设置的地址。
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * @param area 要设置的面积。
	 */
	public void setArea(Integer area) {
		this.area = area;
	}

	/**
	 * @param bmpHouseD2 要设置的bmpHouseD2。
	 */
	public void setBmpHouseD2(Bitmap bmpHouseD2) {
		this.bmpHouseD2 = bmpHouseD2;
	}

	/**
	 * @param bmpHouseD3 要设置的bmpHouseD3。
	 */
	public void setBmpHouseD3(Bitmap bmpHouseD3) {
		this.bmpHouseD3 = bmpHouseD3;
	}

	/**
	 * @param id 要设置的id。
	 */
	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * @param name 要设置的name。
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param style 要设置的风格。
	 */
	public void setStyle(Integer style) {
		this.style = style;
	}

	/**
	 * @param urlHouseD2 要设置的urlHouseD2。
	 */
	public void setUrlHouseD2(String urlHouseD2) {
		this.urlHouseD2 = urlHouseD2;
	}

	/**
	 * @param urlHouseD3 要设置的urlHouseD3。
	 */
	public void setUrlHouseD3(String urlHouseD3) {
		this.urlHouseD3 = urlHouseD3;
	}
	
	/**
	 * 转换JSON
	 * @return
	 */
	public JSONObject toJsonObject(){
		// The bitmaps are never written, only id, text and paths. A null field removes its key
		// instead of writing null.
		try {
			JSONObject json=new JSONObject();
			json.put("id", id);
			json.put("name", name);
			json.put("address", address);
			json.put("area", area);
			json.put("style", style);
			json.put("urlHouseD2", urlHouseD2);
			json.put("urlHouseD3", urlHouseD3);
			
			return json;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}
	
}
