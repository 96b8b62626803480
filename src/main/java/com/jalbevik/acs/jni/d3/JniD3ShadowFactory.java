package com.jalbevik.acs.jni.d3;

public class JniD3ShadowFactory {
    public  static synchronized native int createShadow(String dwgid);// C++ engine 生成阴影资源

    public  static synchronized native void destoryShadow(String dwgid);// C++ engine 回收阴影资源

    public  static synchronized native void clearShadows();// C++ engine 清除阴影资源

    public  static synchronized native void rebindShadow(String dwgid);// OpenGL glBindTexture() 绑定阴影, 不需要重新生成阴影贴图
}
