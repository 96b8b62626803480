/*
 * Carries the inputs for one shader draw: matrices, position and normal buffers with a node count,
 * camera location, colour, and spot-light data with a halo width. It also holds texture data,
 * ambient, diffuse and specular buffers, and two count-plus-buffer groups, one for ceilings and
 * one for children. Setters neither copy nor validate, so keeping each count in line with its
 * buffer is up to the caller. Unlike JniD3ShaderMirrorVO, it has no light-location field, and
 * every buffer, the children buffers included, starts as null.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class JniD3ShaderRoofVO {
	
	private float[] finalMatrix = null;
	/**
	 * Both matrix arrays are kept, not copied, so later writes by the caller show through the
	 * getters.
	 */
	private float[] currMatrix = null;
	
	private FloatBuffer positionBF = null;
	private FloatBuffer normalBF = null;
	
	/**
	 * nodeSize is set by the caller and is never worked out from positionBF or normalBF.
	 */
	private int nodeSize = 0;

	
	private FloatBuffer cameraLocationBF = null;
	
	
	
	private FloatBuffer colorBF = null;	
	
	private int spotLightCount = 0;
	private FloatBuffer spotLightLocationBF = null;
	private FloatBuffer spotLightDirectionBF = null;
	/**
	 * haloWidth starts at 0 and is stored as given, with no range enforced.
	 */
	private float haloWidth = 0;
	
	/**
	 * ceilingCount and ceilingNodeCount are independent ints. Neither is read from, or checked
	 * against, ceilingNodeCountBF or ceilingNodeLocationBF.
	 */
	private int ceilingCount = 0;
	private IntBuffer ceilingNodeCountBF = null;
	
	private int ceilingNodeCount = 0;
	private FloatBuffer ceilingNodeLocationBF = null;
	
	private int childrenCount = 0;
	/**
	 * Defaults to null, whereas JniD3ShaderMirrorVO and JniD3ShaderTextureVO start their children
	 * buffers from GeometryHelper. A reader of this class must therefore handle null when
	 * setChildrenNodeCountBF was never called.
	 */
	private IntBuffer childrenNodeCountBF = null;
	
	private int childrenNodeCount = 0;
	private FloatBuffer childrenNodeLocationBF = null;
	
	/**
	 * Stays -1 until setTextureId is called, matching JniD3ShaderMirrorVO but not the 0 default of
	 * the texture classes.
	 */
	private int textureId = -1;
	private FloatBuffer textureBF = null;

	private FloatBuffer ambientBF = null;
	private FloatBuffer diffuseBF = null;
	private FloatBuffer specularBF = null;
	/**
	 * Each getter hands back the stored reference, so a buffer's position, limit and contents are
	 * shared with anyone else holding it.
	 */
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
	public float getHaloWidth() {
		return haloWidth;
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
	 * Setters replace the field with the given reference, null included, and do not rewind or
	 * duplicate buffers.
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
	public void setChildrenCount(int childrenCount) {
		this.childrenCount = childrenCount;
	}
	public void setChildrenNodeCount(int childrenNodeCount) {
		this.childrenNodeCount = childrenNodeCount;
	}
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
	/**
	 * Any float is accepted, negative or zero included.
	 */
	public void setHaloWidth(float haloWidth) {
		this.haloWidth = haloWidth;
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
