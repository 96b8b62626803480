/*
 * Request paths for SaleProduct actions that fetch 3D render properties, default and selectable
 * textures, 3D objects and detail picture URLs, each in /SaleProduct_<name>.action form.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

public interface IAcsProduct {
	/***查询3D商品渲染属性**/
	public static final String loadD3Property="/SaleProduct_loadD3Property.action";
    /***查询默认材质**/
	public static final String loadD3PropertyDefault="/SaleProduct_loadD3PropertyDefault.action";
	/***查询可选材质**/
	public static final String loadTextures="/SaleProduct_loadTextures.action";
	public static final String loadD3Object="/SaleProduct_loadD3Object.action";
	public static final String getDetailPictureUrl="/SaleProduct_getDetailPictureUrl.action";
}
