/*
 * Request paths for UserLogin actions: fetching login info, logging in, registering, sending
 * verification codes, setting passwords, and, after login, getting the H5 cloud address and
 * encrypted string.
 */
package com.jalbevik.acs.common.vo.load.interfaces;

public interface IAcsUserLogin {
	/** 获取登录信息 */
	String getLoginInfo="/UserLogin_getLoginInfo.action";
	/** 登录 */
	String login="/UserLogin_login.action";
	/** 注册 */
	String register="/UserLogin_register.action";
	/** 发送验证码 */
	String sendVerificationCode="/UserLogin_sendVerificationCode.action";
	/** 设置密码 */
	String setPassword="/UserLogin_setPassword.action";
	/** 登录成功后登陆h5键获取h5云地址 */
	String getSaveHouseWebForApp="/UserLogin_getSaveHouseWebForApp.action";
	/** 登录成功后登陆h5键获取h5加密串 */
	String getHousePathForApp="/UserLogin_getHousePathForApp.action";	
}
