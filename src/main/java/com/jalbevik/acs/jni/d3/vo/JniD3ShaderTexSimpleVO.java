/*
 * Holds float arrays for a matrix, positions, colour and texture coordinates, with a texture id
 * and a node count, passed in and out by reference with no checks.
 */
package com.jalbevik.acs.jni.d3.vo;

public class JniD3ShaderTexSimpleVO {
	
	private float[] finalMatrix = null;
	private float[] position = null;
	private float[] color = null;
	
	private float[] texture = null;
	/**
	 * Starts at 0, not the -1 used by JniD3ShaderMirrorVO and JniD3ShaderRoofVO.
	 */
	private int textureId = 0;
	
	private int nodeSize = 0;

	public float[] getColor() {
		return color;
	}

	public float[] getFinalMatrix() {
		return finalMatrix;
	}

	public int getNodeSize() {
		return nodeSize;
	}

	public float[] getPosition() {
		return position;
	}
	
	public float[] getTexture() {
		return texture;
	}
	public int getTextureId() {
		return textureId;
	}
	public void setColor(float[] color) {
		this.color = color;
	}

	public void setFinalMatrix(float[] finalMatrix) {
		this.finalMatrix = finalMatrix;
	}

	public void setNodeSize(int nodeSize) {
		this.nodeSize = nodeSize;
	}

	public void setPosition(float[] position) {
		this.position = position;
	}
	
	public void setTexture(float[] texture) {
		this.texture = texture;
	}
	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}
	
}
