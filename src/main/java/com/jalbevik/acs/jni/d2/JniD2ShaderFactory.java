/*
 * Declares the native 2D draw calls and the native calls that create their shaders. Each draw
 * takes a node VO or a texture VO that the caller has filled beforehand.
 */
package com.jalbevik.acs.jni.d2;

import com.jalbevik.acs.jni.d2.vo.JniD2ShaderNodeVO;
import com.jalbevik.acs.jni.d2.vo.JniD2ShaderTextureVO;

public class JniD2ShaderFactory {
    /**
     * 绘制未烘焙的 "线" 3d图元
     */
    public static native void drawDotLine (JniD2ShaderNodeVO voShaderNode);

    /**
     * 绘制 "线" 3d图元
     */
    public static native void drawLine (JniD2ShaderNodeVO voShaderNode);

    /**
     * 绘制环境光、漫发射、镜面光的 "门窗" 2d图元
     */
    public static  native void drawNode (JniD2ShaderNodeVO voShaderNode);

    /**
     * 绘制环境光、漫发射、镜面光的 "贴图" 2d图元
     */
    public static  native void drawTexture (JniD2ShaderTextureVO voShaderTexture);

    /**
     * The create methods are static synchronized, so they lock JniD2ShaderFactory.class and run
     * one at a time, while the draw methods take no lock.
     */
    public  static synchronized native void createDotLineShader();

    public  static synchronized native void createNodeShader();

    public  static synchronized native void createTextureShader();
}
