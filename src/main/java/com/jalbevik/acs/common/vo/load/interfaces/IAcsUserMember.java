/*
 * Request paths for UserMember actions covering permission checks, package listing, order creation
 * and payment status queries.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

public interface IAcsUserMember {
	/**权限获取*/
	String checkPermission="/UserMember_checkPermission.action";
	/**获取套餐*/
	String queryPeriods="/UserMember_queryPeriods.action";
	/**订单获取*/
	String buyPeriod="/UserMember_buyPeriod.action";
	/**查询订单支付状态*/
	String queryPayStatus="/UserMember_queryPayStatus.action";
}
