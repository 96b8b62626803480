/*
 * Carries the inputs for one textured shader draw: matrices, colour, material buffers, texture
 * coordinates and id, position and normal buffers with a node count, camera and light locations,
 * and a count-plus-buffer pair for children. Values go in through setters and come out through
 * getters as the same references, unchecked and uncopied. Its material accessors are named
 * getAmbientBuffer, getDiffuseBuffer and getSpecularBuffer, not the ...BF names the other shader
 * classes use, so code that moves between classes must switch names here.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.util.GeometryHelper;

public class JniD3ShaderTextureVO {
	
	private float[] finalMatrix = null;
	
	private FloatBuffer colorBF = null;	
	
	/**
	 * Kept by reference like finalMatrix, so the caller's later writes to the array are visible
	 * here.
	 */
	private float[] currMatrix = null;

	private FloatBuffer ambientBuffer =null;
	private FloatBuffer diffuseBuffer =null;
	private FloatBuffer specularBuffer =null;
	
	private FloatBuffer textureBF = null;
	/**
	 * Starts at 0, unlike the -1 default of JniD3ShaderMirrorVO and JniD3ShaderRoofVO.
	 */
	private int textureId = 0;

	/**
	 * nodeSize is set by the caller and not derived from positionBF, so the two must be updated
	 * together.
	 */
	private int nodeSize = 0;


	private FloatBuffer positionBF = null;
	private FloatBuffer normalBF = null;
	private FloatBuffer lightLocationBF = null;

	private FloatBuffer cameraLocationBF = null;
	
	private int childrenCount = 0;
	/**
	 * Starts from GeometryHelper's getZeroIndexBuffer instead of null, while childrenCount stays 0
	 * until it is set.
	 */
	private IntBuffer childrenNodeCountBF = GeometryHelper.getInstance().getZeroIndexBuffer();
	
	private int childrenNodeCount = 0;
	/**
	 * Starts from getZeroVertexBuffer, with childrenNodeCount 0, mirroring the index buffer above.
	 */
	private FloatBuffer childrenNodeLocationBF = GeometryHelper.getInstance().getZeroVertexBuffer();


	public FloatBuffer getAmbientBuffer() {
		return ambientBuffer;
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
	public FloatBuffer getDiffuseBuffer() {
		return diffuseBuffer;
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
	public FloatBuffer getSpecularBuffer() {
		return specularBuffer;
	}
	public FloatBuffer getTextureBF() {
		return textureBF;
	}
	public int getTextureId() {
		return textureId;
	}

	public void setAmbientBuffer(FloatBuffer ambientBuffer) {
		this.ambientBuffer = ambientBuffer;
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
	 * Passing null replaces the GeometryHelper default, and the getter then returns null.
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
	public void setDiffuseBuffer(FloatBuffer diffuseBuffer) {
		this.diffuseBuffer = diffuseBuffer;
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
	public void setSpecularBuffer(FloatBuffer specularBuffer) {
		this.specularBuffer = specularBuffer;
	}
	public void setTextureBF(FloatBuffer textureBF) {
		this.textureBF = textureBF;
	}
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}
	
}
