/*
 * Declares the native 3D draw calls and the native calls that create each shader. Each draw takes
 * the VO type that matches its primitive. Some draws share a VO type: drawFloor and drawLight both
 * take JniD3ShaderLightVO, and drawDotLine, drawLine and drawNode all take JniD3ShaderNodeVO. One
 * filled VO can therefore go to any call in its group.
 */
package com.jalbevik.acs.jni.d3;

import com.jalbevik.acs.jni.d3.vo.JniD3ShaderCeilingVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderGroundVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderLightVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderMirrorVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderNodeVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderRoofVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTexSimpleVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderTextureVO;
import com.jalbevik.acs.jni.d3.vo.JniD3ShaderVO;

/**
 * Every member is static, so callers use the class without making an instance.
 */
public class JniD3ShaderFactory {
    /**
     * 绘制 "天花板" 3d图元
     */
    public static native void drawCeiling (JniD3ShaderCeilingVO voShaderCeiling);

    /**
     * 绘制未烘焙的 "线" 3d图元
     */
    public static native void drawDotLine (JniD3ShaderNodeVO voShaderNode);

    /**
     * 绘制未烘焙的 "地" 3d图元
     *
     * @param vo shader
     */
    public static native void drawFloor (JniD3ShaderLightVO vo);

    /**
     * 绘制未烘焙的 "地" 3d图元
     */
    public static native void drawGround (JniD3ShaderGroundVO voShaderGround);

    /**
     * 绘制 lightMap ，环境光、漫发射、镜面光的 3d图元
     */
    public static native void drawLight (JniD3ShaderLightVO voShaderLight);

    /**
     * 绘制 "线" 3d图元
     */
    public static native void drawLine (JniD3ShaderNodeVO voShaderNode);

    /**
     * 绘制未烘焙的 "镜子" 3d图元
     */
    public static native void drawMirror(JniD3ShaderMirrorVO voShaderMirror);

    /**
     * 绘制 "门窗" 3d图元
     */
    public static native void drawNode (JniD3ShaderNodeVO voShaderNode);

    /**
     * 绘制未烘焙的 "屋顶" 3d图元
     *
     * @param vo shader
     */
    public static native void drawRoof (JniD3ShaderRoofVO vo);

    /**
     * 绘制阴影
     */
    public static native void drawShadow (JniD3ShaderVO voShader);

    /**
     * 绘制简单纹理
     */
    public static native void drawTex (JniD3ShaderTexSimpleVO shrTexS);

    /**
     * 绘制普通的 "贴图" 3d图元
     */
    public static native void drawTexture (JniD3ShaderTextureVO voShaderTexture);


    /**
     * The eleven create methods are static synchronized and lock JniD3ShaderFactory.class. They
     * run one at a time among themselves, but not against the JniD2ShaderFactory ones, which lock
     * a different class. The draw methods take no lock.
     */
    public  static synchronized native void createCeilingShader();

    public  static synchronized native void createDotLineShader();

    public  static synchronized native void createFloorShader();

    public  static synchronized native void createGroundShader();

    public  static synchronized native void createLightShader();

    public  static synchronized native void createMirrorShader();

    public  static synchronized native void createNodeShader();

    public  static synchronized native void createRoofShader();

    public  static synchronized native void createShadowShader();

    public  static synchronized native void createTexShader();

    public  static synchronized native void createTextureShader();
}
