/*
 * Holds the smallest set of shader inputs among these classes: two matrices, a light location, a
 * position buffer and a node count. Each is stored and returned by reference without validation.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;

public class JniD3ShaderVO {
	
	private float[] finalMatrix = null;

	private float[] currMatrix = null;

	private FloatBuffer lightLocationBF = null;
	
	private FloatBuffer positionBF = null;
	
	/**
	 * nodeSize is independent of positionBF, so a caller that swaps the buffer must update it too.
	 */
	private int nodeSize = 0;

	public float[] getCurrMatrix() {
		return currMatrix;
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

	public FloatBuffer getPositionBF() {
		return positionBF;
	}

	public void setCurrMatrix(float[] currMatrix) {
		this.currMatrix = currMatrix;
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

	public void setPositionBF(FloatBuffer positionBF) {
		this.positionBF = positionBF;
	}

}
