package com.jalbevik.acs.d3.view;

import android.webkit.JavascriptInterface;

public interface IAcsD3WebContact {
    /**
     * 获取保存在本地的登录密码
     */
    @JavascriptInterface
    String getPassword();

    /**
     * 保存3D户型设置
     *
     * @param houseJsonContent 房间和3D户型的Json
     */
    @JavascriptInterface
    void onSave3DHouse(String houseJsonContent);

    /**
     * 读取3D户型设置
     *
     * @param houseJsonContent 房间和3D户型的Json
     */
    @JavascriptInterface
    void onLoad3DHouse(String houseJsonContent);

    /**
     * 获取3D户型配置
     *
     * @return Json
     */
    @JavascriptInterface
    String getHouseInfo();

    /**
     * 获取3D户型截图Base64
     *
     * @return Base64
     */
    @JavascriptInterface
    String getHouseCapture();

    /**
     * 用户登录
     *
     * @param username 用户名
     * @param password 密码
     */
    @JavascriptInterface
    void onLogin(String username, String password);

    /**
     * 复制到剪切板
     */
    @JavascriptInterface
    void copyToClip(String data);

    /**
     * 微信支付
     *
     * @param info 支付信息
     * @return 支付结果
     */
    @JavascriptInterface
    String payByWechat(String info);

    /**
     * 分享
     *
     * @param url 分享URL
     */
    @JavascriptInterface
    void onShare(String url);

    /**
     * 退出登录
     */
    @JavascriptInterface
    void onLogout();

    /**
     * App软件升级
     */
    @JavascriptInterface
    void onAppUpdate();

    /**
     * 获取3D模型的Base64
     *
     * @param product 模型信息
     * @param useCase 使用途径
     * @return Base64Json
     */
    @JavascriptInterface
    String onLoad3DObject(String product, String useCase);

    /**
     * 显示图片
     */
    @JavascriptInterface
    void onShowImages(String images);

    /**
     * 购买时长
     */
    @JavascriptInterface
    void buyPeriod();

    /**
     * 扫一扫
     */
    @JavascriptInterface
    void onScan();

    /**
     * 拨打客服电话
     */
    @JavascriptInterface
    void onTelephone(String telephone);

    /**
     * 缩放3d部分
     */
    @JavascriptInterface
    void onZoom(String scale);
}
