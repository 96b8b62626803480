/*
 * Holds plain float arrays for a matrix, positions and colour, plus a width and a node count, all
 * stored and returned by reference with no checks.
 */
package com.jalbevik.acs.jni.d3.vo;

public class JniD3ShaderNodeVO {
	
	private float[] finalMatrix = null;
	private float[] position = null;
	private float[] color = null;
	/**
	 * width starts at 1 rather than 0, so an object whose setWidth is never called still reports a
	 * width of 1.
	 */
	private float width = 1;
	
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

	public float getWidth() {
		return width;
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

	public void setWidth(float width) {
		this.width = width;
	}
	
	
}
