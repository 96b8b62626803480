/*
 * Holds one house record: name, region ids and names, residence, building and room numbers, area,
 * style, designer and owner details, and image and QR-code URLs. It maps the record to and from
 * flat JSON using the same key for each field. The constructors parse through set, which falls
 * back to -1 for numbers and null for strings, so absent keys read differently from the field
 * defaults. toJsonObject writes every field back, and toJsonString renders that as text.
 */
package com.jalbevik.acs.common.vo.load;

import app.util.StringUtils2;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsReqHouseVO {

	protected Long id = -1L;
	protected String name = null;
	/**
	 * The region ids start at 1, and building and room at 0, only on objects built without JSON;
	 * set replaces each with -1 when its key is absent.
	 */
	protected Integer provinceId = 1;
	protected Integer cityId = 1;
	protected Integer districtId = 1;
	protected String provinceName = null;
	protected String cityName = null;
	protected String districtName = null;
	protected String residence = null;
	protected Integer building = 0;
	protected Integer room = 0;
	/**
	 * area, style and the designer and owner ids and types start as null, so toJsonObject leaves
	 * them out until set or a setter gives them values.
	 */
	protected Integer area;
	protected Integer style;
	protected Long designerId;
	protected Integer designerType;
	protected String designerName = null;
	protected Long ownerId;
	protected Integer ownerType;
	protected String ownerName;
	protected String urlHouseD2 = null;
	protected String urlHouseD3 = null;
	/**
	 * set never reads "urlQrCode", so only setUrlQrCode can fill it; a parsed object keeps null
	 * here.
	 */
	protected String urlQrCode = null;
	
	public AcsReqHouseVO() {
	}

	/**
	 * Blank input keeps the declared defaults; malformed input is printed to standard error and
	 * also keeps them, so construction never throws.
	 */
	public AcsReqHouseVO(String json) {
		try {
			if (StringUtils2.getInstance().isBlank(json)) {
				return;
			}
			set(new JSONObject(json));
			
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	public AcsReqHouseVO(JSONObject jsonObj) {
		try {
			set(jsonObj);
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}
	
	private void set(JSONObject jsonObj) {
		if (jsonObj == null) {
			return;
		}
		
		// Example: {"id":7} yields id 7, every other number -1 and every string null, with the
		// boxed fields filled by autoboxing the primitive results.
		this.id = jsonObj.optLong("id", -1);
		this.name  = jsonObj.optString("name", null);
		this.provinceId = jsonObj.optInt("provinceId", -1);
		this.cityId = jsonObj.optInt("cityId", -1);
		this.districtId = jsonObj.optInt("districtId", -1);
		this.provinceName = jsonObj.optString("provinceName", null);
		this.cityName = jsonObj.optString("cityName", null);
		this.districtName = jsonObj.optString("districtName", null);
		this.residence = jsonObj.optString("residence", null);
		this.building = jsonObj.optInt("building", -1);
		this.room = jsonObj.optInt("room", -1);
		this.area = jsonObj.optInt("area", -1);
		this.style = jsonObj.optInt("style", -1);
		this.designerId = jsonObj.optLong("designerId", -1);
		this.designerType = jsonObj.optInt("designerType", -1);
		this.designerName = jsonObj.optString("designerName", null);
		this.ownerId = jsonObj.optLong("ownerId", -1);
		this.ownerType = jsonObj.optInt("ownerType", -1);
		this.ownerName = jsonObj.optString("ownerName", null);
		this.urlHouseD2 = jsonObj.optString("urlHouseD2", null);
		this.urlHouseD3 = jsonObj.optString("urlHouseD3", null);
	}

	public Integer getArea() {
		return area;
	}

	public Integer getBuilding() {
		return building;
	}

	public Integer getCityId() {
		return cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public Long getDesignerId() {
		return designerId;
	}

	public String getDesignerName() {
		return designerName;
	}

	public Integer getDesignerType() {
		return designerType;
	}

	public Integer getDistrictId() {
		return districtId;
	}

	public String getDistrictName() {
		return districtName;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public Long getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public Integer getOwnerType() {
		return ownerType;
	}

	public Integer getProvinceId() {
		return provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getResidence() {
		return residence;
	}

	public Integer getRoom() {
		return room;
	}

	public Integer getStyle() {
		return style;
	}

	public String getUrlHouseD2() {
		return urlHouseD2;
	}

	public String getUrlHouseD3() {
		return urlHouseD3;
	}

	public String getUrlQrCode() {
		return urlQrCode;
	}

	public void setArea(Integer area) {
		this.area = area;
	}

	public void setBuilding(Integer building) {
		this.building = building;
	}

	public void setCityId(Integer cityId) {
		this.cityId = cityId;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	
	public void setDesignerId(Long designerId) {
		this.designerId = designerId;
	}

	public void setDesignerName(String designerName) {
		this.designerName = designerName;
	}

	public void setDesignerType(Integer designerType) {
		this.designerType = designerType;
	}

	public void setDistrictId(Integer districtId) {
		this.districtId = districtId;
	}

	public void setDistrictName(String districtName) {
		this.districtName = districtName;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOwnerId(Long ownerId) {
		this.ownerId = ownerId;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public void setOwnerType(Integer ownerType) {
		this.ownerType = ownerType;
	}

	public void setProvinceId(Integer provinceId) {
		this.provinceId = provinceId;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public void setResidence(String residence) {
		this.residence = residence;
	}

	public void setRoom(Integer room) {
		this.room = room;
	}

	public void setStyle(Integer style) {
		this.style = style;
	}

	public void setUrlHouseD2(String urlHouseD2) {
		this.urlHouseD2 = urlHouseD2;
	}

	public void setUrlHouseD3(String urlHouseD3) {
		this.urlHouseD3 = urlHouseD3;
	}

	public void setUrlQrCode(String urlQrCode) {
		this.urlQrCode = urlQrCode;
	}
		
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// put removes a key whose value is null, so unset fields such as area or name are
			// missing from the output; when read back they become -1 or null, as set assigns.
			json.put("id", this.id);
			json.put("name", this.name);
			json.put("provinceId", this.provinceId);
			json.put("cityId", this.cityId);
			json.put("districtId", this.districtId);
			json.put("provinceName", this.provinceName);
			json.put("cityName", this.cityName);
			json.put("districtName", this.districtName);
			json.put("residence", this.residence);
			json.put("building", this.building);
			json.put("room", this.room);
			json.put("area", this.area);
			json.put("style", this.style);
			json.put("designerId", this.designerId);
			json.put("designerType", this.designerType);
			json.put("designerName", this.designerName);
			json.put("ownerId", this.ownerId);
			json.put("ownerType", this.ownerType);
			json.put("ownerName", this.ownerName);
			json.put("urlHouseD2", this.urlHouseD2);
			json.put("urlHouseD3", this.urlHouseD3);
			json.put("urlQrCode", this.urlQrCode);

		} catch (Exception e) {
			 ErrorReporter.getInstance().report(e);
		}
		
		return json;		
	}
	
	public String toJsonString() {
		// Returns the compact single-line text of the object built by toJsonObject.
		JSONObject json = this.toJsonObject();
		if (json == null) {
			return null;
		}
		
		return json.toString();
	}
}
