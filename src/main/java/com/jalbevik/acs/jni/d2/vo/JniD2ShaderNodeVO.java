/*
 * Plain holder for one 2D node draw, passed to JniD2ShaderFactory's drawNode, drawLine and
 * drawDotLine: color, final matrix and position arrays, a width and a vertex count.
 */
package com.jalbevik.acs.jni.d2.vo;

/**
 * 3d图形的图元VO
 */
public class JniD2ShaderNodeVO {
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
     * 门窗，矩形的宽度
     */
    private float width = 0;

    /**
     * 几个顶点
     */
    private int nodeSize = 0;

    public float[] getColor() {
        return color;
    }

    /**
     * Setters keep the caller's array reference, not a copy, so changing the array after setting
     * it changes what this VO holds.
     */
    public void setColor(float[] color) {
        this.color = color;
    }

    public float[] getFinalMatrix() {
        return finalMatrix;
    }

    public void setFinalMatrix(float[] finalMatrix) {
        this.finalMatrix = finalMatrix;
    }

    /**
     * nodeSize starts at 0 and the arrays start null until they are set; nothing here checks
     * nodeSize against the length of position.
     */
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

    public float getWidth() {
        return width;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
