/*
 * Plain holder read by both JniD3ShaderFactory.drawLight and drawFloor, so one filled instance can
 * go to either call. It carries finalMatrix, currMatrix and finalMatrixGY, a shadow-light location
 * and a shadow texture id, and vertex, normal and texture buffers. It also holds camera and color,
 * flood-light and spot-light groups, a children group, and ambient, diffuse and specular buffers.
 * Counts sit beside the buffers they describe and are set independently, so the caller keeps them
 * in step.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.util.GeometryHelper;

/**
 * 普通房屋着色器的 VO 容器
 */

public class JniD3ShaderLightVO {
    /**
     * finalMatrixGY is a third float array next to finalMatrix and currMatrix; like them it is
     * stored and returned as given, with no copy.
     */
    private float[]     finalMatrix             = null;
    private float[]     currMatrix              = null;
    private float[]     finalMatrixGY           = null;
    /**
     * shadowLightLocationBF starts null and is set on its own, apart from the flood-light and
     * spot-light groups.
     */
    private FloatBuffer shadowLightLocationBF   = null;

    private FloatBuffer positionBF              = null;
    private FloatBuffer normalBF                = null;
    /**
     * nodeSize is set separately from positionBF and normalBF and starts at 0.
     */
    private int         nodeSize                = 0;

    private            FloatBuffer cameraLocationBF     = null;
    private            FloatBuffer colorBF              = null;

    /**
     * floodLightCount goes with one location buffer, while the spot-light group adds a direction
     * buffer; each count starts at 0 and is not changed by the buffer setters.
     */
    private int         floodLightCount                 = 0;
    private FloatBuffer floodLightLocationBF            = null;

    private int         spotLightCount                  = 0;
    private FloatBuffer spotLightLocationBF             = null;
    private FloatBuffer spotLightDirectionBF            = null;

    /**
     * textureId and textureShadowId both start at -1, so an unset id reads as -1 rather than 0.
     */
    private int         textureId                       = -1;
    private FloatBuffer textureBF                       = null;
    private int         textureShadowId                 = -1;

    private int         childrenCount                   = 0;
    /**
     * These two buffers are taken from the GeometryHelper singleton each time a VO is constructed,
     * so they are not left at null like every other buffer field here. Whatever GeometryHelper
     * returns is what a draw gets if their setters are never called, while both children counts
     * still start at 0.
     */
    private IntBuffer   childrenNodeCountBF             = GeometryHelper.getInstance().getZeroIndexBuffer();

    private int         childrenNodeCount               = 0;
    private FloatBuffer childrenNodeLocationBF          = GeometryHelper.getInstance().getZeroVertexBuffer();

    /**
     * The three lighting buffers start null and have no default, unlike the children buffers.
     */
    private FloatBuffer ambientBF               = null;
    private FloatBuffer diffuseBF               = null;
    private FloatBuffer specularBF              = null;

    public FloatBuffer getAmbientBF() {
        return ambientBF;
    }

    public FloatBuffer getCameraLocationBF() {
        return cameraLocationBF;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public int getChildrenNodeCount() {
        return childrenNodeCount;
    }

    /**
     * Getters return the stored objects themselves; a reader that moves a buffer's position or
     * edits an array changes it for later readers of the same VO.
     */
    public IntBuffer getChildrenNodeCountBF() {
        return childrenNodeCountBF;
    }

    public FloatBuffer getChildrenNodeLocationBF() {
        return childrenNodeLocationBF;
    }

    public FloatBuffer getColorBF() {
        return colorBF;
    }

    public float[] getCurrMatrix() {
        return currMatrix;
    }

    public FloatBuffer getDiffuseBF() {
        return diffuseBF;
    }

    public float[] getFinalMatrix() {
        return finalMatrix;
    }

    public float[] getFinalMatrixGY() {
        return finalMatrixGY;
    }

    public int getFloodLightCount() {
        return floodLightCount;
    }

    public FloatBuffer getFloodLightLocationBF() {
        return floodLightLocationBF;
    }

    public int getNodeSize() {
        return nodeSize;
    }

    public FloatBuffer getNormalBF() {
        return normalBF;
    }

    public FloatBuffer getPositionBF() {
        return positionBF;
    }

    public FloatBuffer getShadowLightLocationBF() {
        return shadowLightLocationBF;
    }

    public FloatBuffer getSpecularBF() {
        return specularBF;
    }

    public int getSpotLightCount() {
        return spotLightCount;
    }

    public FloatBuffer getSpotLightDirectionBF() {
        return spotLightDirectionBF;
    }

    public FloatBuffer getSpotLightLocationBF() {
        return spotLightLocationBF;
    }

    public FloatBuffer getTextureBF() {
        return textureBF;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getTextureShadowId() {
        return textureShadowId;
    }

    public void setAmbientBF(FloatBuffer ambientBF) {
        this.ambientBF = ambientBF;
    }

    public void setCameraLocationBF(FloatBuffer cameraLocationBF) {
        this.cameraLocationBF = cameraLocationBF;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public void setChildrenNodeCount(int childrenNodeCount) {
        this.childrenNodeCount = childrenNodeCount;
    }

    /**
     * The setter stores whatever it is given, so passing null here replaces the GeometryHelper
     * default.
     */
    public void setChildrenNodeCountBF(IntBuffer childrenNodeCountBF) {
        this.childrenNodeCountBF = childrenNodeCountBF;
    }

    public void setChildrenNodeLocationBF(FloatBuffer childrenNodeLocationBF) {
        this.childrenNodeLocationBF = childrenNodeLocationBF;
    }

    public void setColorBF(FloatBuffer colorBF) {
        this.colorBF = colorBF;
    }

    public void setCurrMatrix(float[] currMatrix) {
        this.currMatrix = currMatrix;
    }

    public void setDiffuseBF(FloatBuffer diffuseBF) {
        this.diffuseBF = diffuseBF;
    }

    public void setFinalMatrix(float[] finalMatrix) {
        this.finalMatrix = finalMatrix;
    }

    public void setFinalMatrixGY(float[] finalMatrixGY) {
        this.finalMatrixGY = finalMatrixGY;
    }

    public void setFloodLightCount(int floodLightCount) {
        this.floodLightCount = floodLightCount;
    }

    public void setFloodLightLocationBF(FloatBuffer floodLightLocationBF) {
        this.floodLightLocationBF = floodLightLocationBF;
    }

    public void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    public void setNormalBF(FloatBuffer normalBF) {
        this.normalBF = normalBF;
    }

    public void setPositionBF(FloatBuffer positionBF) {
        this.positionBF = positionBF;
    }

    public void setShadowLightLocationBF(FloatBuffer shadowLightLocationBF) {
        this.shadowLightLocationBF = shadowLightLocationBF;
    }

    public void setSpecularBF(FloatBuffer specularBF) {
        this.specularBF = specularBF;
    }

    public void setSpotLightCount(int spotLightCount) {
        this.spotLightCount = spotLightCount;
    }

    public void setSpotLightDirectionBF(FloatBuffer spotLightDirectionBF) {
        this.spotLightDirectionBF = spotLightDirectionBF;
    }

    public void setSpotLightLocationBF(FloatBuffer spotLightLocationBF) {
        this.spotLightLocationBF = spotLightLocationBF;
    }

    public void setTextureBF(FloatBuffer textureBF) {
        this.textureBF = textureBF;
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    public void setTextureShadowId(int textureShadowId) {
        this.textureShadowId = textureShadowId;
    }
}
