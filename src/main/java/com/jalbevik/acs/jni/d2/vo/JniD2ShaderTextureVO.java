/*
 * Plain holder for one 2D textured draw, passed to JniD2ShaderFactory.drawTexture: color, final
 * matrix, position and texture-coordinate arrays, a vertex count and a texture id. A children
 * group of two counts and two NIO buffers sits beside them. Every field is set through its own
 * setter, and nothing is derived or checked.
 */
package com.jalbevik.acs.jni.d2.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 3d图形的图元VO
 */
public class JniD2ShaderTextureVO {
    /**
     * 渐变色的颜色
     */
    private float[] color = null;

    /**
     * 最终矩阵
     */
    private float[] finalMatrix = null;

    /**
     * 着色位置
     */
    private float[] position = null;

    /**
     * 纹理位置
     */
    private float[] texture = null;

    /**
     * 几个顶点
     */
    private int nodeSize = 0;
    /**
     * The four children fields default to 0 and null here, unlike JniD3ShaderLightVO, which starts
     * its two children buffers from GeometryHelper; a caller that never sets them passes nulls.
     */
    private int childrenCount=0;
    private IntBuffer childrenNodeCountBF=null;
    private int childrenNodeCount = 0;
    private FloatBuffer childrenNodeLocationBF=null;
    /**
     * 着色体ID
     */
    private int textureId = 0;

    public float[] getColor() {
        return color;
    }

    public void setColor(float[] color) {
        this.color = color;
    }

    public float[] getFinalMatrix() {
        return finalMatrix;
    }

    public void setFinalMatrix(float[] finalMatrix) {
        this.finalMatrix = finalMatrix;
    }

    public int getNodeSize() {
        return nodeSize;
    }

    public void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    public float[] getPosition() {
        return position;
    }

    public void setPosition(float[] position) {
        this.position = position;
    }

    public int getTextureId() {
        return textureId;
    }

    /**
     * textureId starts at 0 here, while the 3D ceiling and light VOs start theirs at -1.
     */
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public float[] getTexture() {
        return texture;
    }

    public void setTexture(float[] texture) {
        this.texture = texture;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public IntBuffer getChildrenNodeCountBF() {
        return childrenNodeCountBF;
    }

    /**
     * Buffers are stored by reference, so their position and limit at draw time are whatever the
     * caller left them at.
     */
    public void setChildrenNodeCountBF(IntBuffer childrenNodeCountBF) {
        this.childrenNodeCountBF = childrenNodeCountBF;
    }

    public int getChildrenNodeCount() {
        return childrenNodeCount;
    }

    public void setChildrenNodeCount(int childrenNodeCount) {
        this.childrenNodeCount = childrenNodeCount;
    }

    public FloatBuffer getChildrenNodeLocationBF() {
        return childrenNodeLocationBF;
    }

    public void setChildrenNodeLocationBF(FloatBuffer childrenNodeLocationBF) {
        this.childrenNodeLocationBF = childrenNodeLocationBF;
    }
}
