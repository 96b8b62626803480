/*
 * Plain holder for one ceiling draw, read by JniD3ShaderFactory.drawCeiling. It carries two
 * matrices, vertex, normal and texture buffers, camera and color, a spot-light group, a group of
 * ceiling outlines, and ambient, diffuse and specular buffers. Each count sits beside the buffers
 * it describes, but nothing in the class ties them together, so whoever fills the VO must keep
 * each count in step with its buffers before the draw.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 天花板着色器的 VO 容器
 */

public class JniD3ShaderCeilingVO {
    /**
     * Matrices are raw float arrays rather than buffers; the setters store the caller's array, so
     * later edits to it show through.
     */
    private float[]     finalMatrix             = null;
    private float[]     currMatrix              = null;

    private FloatBuffer positionBF              = null;
    private FloatBuffer normalBF                = null;
    /**
     * nodeSize defaults to 0 and every buffer to null, so a VO drawn before it is filled passes
     * null buffers.
     */
    private int         nodeSize                = 0;

    private FloatBuffer cameraLocationBF        = null;
    private FloatBuffer colorBF                 = null;

    /**
     * spotLightCount is held apart from the location and direction buffers it counts, and it is
     * not updated when those buffers are replaced.
     */
    private int         spotLightCount          = 0;
    private FloatBuffer spotLightLocationBF     = null;
    private FloatBuffer spotLightDirectionBF    = null;

    /**
     * ceilingCount with ceilingNodeCountBF, and ceilingNodeCount with ceilingNodeLocationBF, form
     * two count-and-buffer pairs; the class stores each value exactly as given.
     */
    private int         ceilingCount            = 0;
    private IntBuffer   ceilingNodeCountBF      = null;

    private int         ceilingNodeCount        = 0;
    private FloatBuffer ceilingNodeLocationBF   = null;

    /**
     * textureId starts at -1, not 0, so an unset id differs from the 0 default used by the 2D
     * texture VO.
     */
    private int         textureId               = -1;
    private FloatBuffer textureBF               = null;

    /**
     * The three lighting buffers start null like the rest and are set independently of each other.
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

    public int getCeilingCount() {
        return ceilingCount;
    }

    public int getCeilingNodeCount() {
        return ceilingNodeCount;
    }

    public IntBuffer getCeilingNodeCountBF() {
        return ceilingNodeCountBF;
    }

    public FloatBuffer getCeilingNodeLocationBF() {
        return ceilingNodeLocationBF;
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

    public int getNodeSize() {
        return nodeSize;
    }

    public FloatBuffer getNormalBF() {
        return normalBF;
    }

    public FloatBuffer getPositionBF() {
        return positionBF;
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

    /**
     * Setters only assign the field. Getters hand back the same buffer objects, so a reader that
     * moves a buffer's position changes it for every later reader of this VO.
     */
    public void setAmbientBF(FloatBuffer ambientBF) {
        this.ambientBF = ambientBF;
    }

    public void setCameraLocationBF(FloatBuffer cameraLocationBF) {
        this.cameraLocationBF = cameraLocationBF;
    }

    public void setCeilingCount(int ceilingCount) {
        this.ceilingCount = ceilingCount;
    }

    public void setCeilingNodeCount(int ceilingNodeCount) {
        this.ceilingNodeCount = ceilingNodeCount;
    }

    public void setCeilingNodeCountBF(IntBuffer ceilingNodeCountBF) {
        this.ceilingNodeCountBF = ceilingNodeCountBF;
    }

    public void setCeilingNodeLocationBF(FloatBuffer ceilingNodeLocationBF) {
        this.ceilingNodeLocationBF = ceilingNodeLocationBF;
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

    public void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    public void setNormalBF(FloatBuffer normalBF) {
        this.normalBF = normalBF;
    }

    public void setPositionBF(FloatBuffer positionBF) {
        this.positionBF = positionBF;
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

}
