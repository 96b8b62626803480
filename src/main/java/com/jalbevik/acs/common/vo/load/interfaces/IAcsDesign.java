/*
 * Holds request path strings for the SellerDesign actions that save and load 2D top-view
 * blueprint, wall, ruler, room and ceiling data, 3D room textures, cart objects and wall edge
 * lines, plus client info, house queries and panorama captures. Each path starts with a slash and
 * follows the form /SellerDesign_<name>.action.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

/**
 * Fields in an interface are implicitly public, static and final, so any class can read them as
 * constants.
 */
public interface IAcsDesign {
	/**查询默认id*/
	String loadDefaultId="/SellerDesign_loadDefaultId.action";
	/**保存顶视图下拓扑图信息*/
	String saveD2Blueprint="/SellerDesign_saveD2Blueprint.action";
	/**保存顶视图下单面墙数据*/
	String saveD2WallAlone="/SellerDesign_saveD2WallAlone.action";
	/**保存尺寸转折点数据*/
	String saveD2Ruler="/SellerDesign_saveD2Ruler.action";
	/**保存房间模型信息*/
	String saveD2Room="/SellerDesign_saveD2Room.action";
	/**保存顶棚信息*/
	String saveD2Ceiling="/SellerDesign_saveD2Ceiling.action";
	/**保存全景拍摄*/
	String saveCapture="/SellerDesign_saveCapture.action";
	
	/** 保存客户信息*/
	String saveClientInfo="/SellerDesign_saveClientInfo.action";
	
	/** 查询户型*/
	String queryHouse="/SellerDesign_queryHouse.action";
	
	/**查询顶视图下拓扑图信息*/
	String loadD2Blueprint="/SellerDesign_loadD2Blueprint.action";
	/**查询顶视图下尺寸转折点数据*/
	String loadD2Ruler="/SellerDesign_loadD2Ruler.action";
	/**查询顶视图下房间模型信息*/
	String loadD2Room="/SellerDesign_loadD2Room.action";
	/**查询顶视图下顶棚信息*/
	String loadD2Ceiling="/SellerDesign_loadD2Ceiling.action";
	/**查询每一个房间当前的材质id和原始的材质id*/
	String loadD3Propertys="/SellerDesign_loadD3Propertys.action";
	/**保存3维添加到购物车的商品*/
	String saveD3Object="/SellerDesign_saveD3Object.action";
	/**查询墙边线*/
	String loadD3Ruler="/SellerDesign_loadD3Ruler.action";
	/**保存墙边线*/
	String saveD3Ruler="/SellerDesign_saveD3Ruler.action";
	
	/**查询3D材质*/
	String loadD3Textures="/SellerDesign_loadD3Textures.action";
}
