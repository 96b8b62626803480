/*
 * Carries the inputs for one shader draw: two matrices, vertex, light, camera, colour, spot-light,
 * texture, material and child data. Each setter stores the given reference as is, and each getter
 * hands that same reference back. Nothing is copied or checked, so the caller that fills the
 * object must keep counts such as nodeSize and spotLightCount in step with the buffers they
 * describe. Fields left unset stay null or zero, except textureId, which starts at -1, and the two
 * children buffers, which start from GeometryHelper.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.util.GeometryHelper;

public class JniD3ShaderMirrorVO {
	
	/**
	 * Both matrices are kept by reference with no set length or layout, so a caller that later
	 * writes into the array changes what every reader of this object sees.
	 */
	private float[] finalMatrix = null;
	private float[] currMatrix = null;
	
	private FloatBuffer lightLocationBF = null;
	
	private FloatBuffer positionBF = null;
	private FloatBuffer normalBF = null;
	
	/**
	 * nodeSize is a plain int set by the caller. It is not computed from positionBF or normalBF,
	 * so replacing either buffer without updating it leaves the two out of step.
	 */
	private int nodeSize = 0;

	private FloatBuffer cameraLocationBF = null;
	
	private FloatBuffer colorBF = null;	
	
	/**
	 * spotLightCount is held apart from the two spot-light buffers and is not derived from their
	 * size, so all three must be set together.
	 */
	private int spotLightCount = 0;
	private FloatBuffer spotLightLocationBF = null;
	private FloatBuffer spotLightDirectionBF = null;
	
	/**
	 * Stays -1 until setTextureId is called. JniD3ShaderTextureVO and JniD3ShaderTexSimpleVO start
	 * at 0 instead, so a check for an unset id must use this class's own default.
	 */
	private int textureId = -1;
	private FloatBuffer textureBF = null;

	private int childrenCount = 0;
	/**
	 * Starts from GeometryHelper's getZeroIndexBuffer instead of null, while childrenCount stays
	 * 0, so a reader that never sees a setter call still gets GeometryHelper's buffer.
	 */
	private IntBuffer childrenNodeCountBF = GeometryHelper.getInstance().getZeroIndexBuffer();
	
	private int childrenNodeCount = 0;
	/**
	 * Same pattern as the index buffer above: it starts from getZeroVertexBuffer, and
	 * childrenNodeCount stays 0 until it is set.
	 */
	private FloatBuffer childrenNodeLocationBF = GeometryHelper.getInstance().getZeroVertexBuffer();
	
	private FloatBuffer ambientBF = null;
	private FloatBuffer diffuseBF = null;
	private FloatBuffer specularBF = null;
	/**
	 * Getters return the stored object itself, so a relative get on a returned FloatBuffer moves
	 * its position for every later reader of this instance.
	 */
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
	public FloatBuffer getLightLocationBF() {
		return lightLocationBF;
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
	 * Setters accept null and simply overwrite the field. They neither rewind nor copy the buffer
	 * they are given.
	 */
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
	 * Passing null here replaces the GeometryHelper default, after which getChildrenNodeCountBF
	 * returns null.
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
	public void setLightLocationBF(FloatBuffer lightLocationBF) {
		this.lightLocationBF = lightLocationBF;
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
