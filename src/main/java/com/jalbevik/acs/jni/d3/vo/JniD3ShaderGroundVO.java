/*
 * Plain holder for one floor draw, read by JniD3ShaderFactory.drawGround. It carries final and
 * current matrices, a color buffer, a vertex buffer with its count, and room outline data made of
 * a room count, an IntBuffer, a total count and a location buffer.
 */
package com.jalbevik.acs.jni.d3.vo;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * 内地板着色器的 VO 容器
 */

public class JniD3ShaderGroundVO {
    /**
     * Unlike the ceiling and light VOs, there is no normal, texture or lighting data here, only
     * matrices, color and geometry.
     */
    private float[] finalMatrix = null;
    private float[] currMatrix = null;
    private FloatBuffer colorBF = null;

    private FloatBuffer positionBF = null;
    private int nodeSize = 0;

    /**
     * roomCount and roomsNodeCount are plain ints kept apart from roomNodeCountBF and
     * roomsNodeLocationBF; replacing a buffer leaves its count unchanged, so the caller sets both
     * together.
     */
    private int roomCount = 0;
    private IntBuffer roomNodeCountBF = null;
    private int roomsNodeCount = 0;
    private FloatBuffer roomsNodeLocationBF = null;

    public FloatBuffer getColorBF() {
        return colorBF;
    }

    public float[] getCurrMatrix() {
        return currMatrix;
    }

    public float[] getFinalMatrix() {
        return finalMatrix;
    }

    public int getNodeSize() {
        return nodeSize;
    }

    public FloatBuffer getPositionBF() {
        return positionBF;
    }

    public int getRoomCount() {
        return roomCount;
    }

    public IntBuffer getRoomNodeCountBF() {
        return roomNodeCountBF;
    }

    public int getRoomsNodeCount() {
        return roomsNodeCount;
    }

    public FloatBuffer getRoomsNodeLocationBF() {
        return roomsNodeLocationBF;
    }

    public void setColorBF(FloatBuffer colorBF) {
        this.colorBF = colorBF;
    }

    public void setCurrMatrix(float[] currMatrix) {
        this.currMatrix = currMatrix;
    }

    public void setFinalMatrix(float[] finalMatrix) {
        this.finalMatrix = finalMatrix;
    }

    public void setNodeSize(int nodeSize) {
        this.nodeSize = nodeSize;
    }

    /**
     * The buffer is stored by reference, so its position at draw time is wherever the caller left
     * it.
     */
    public void setPositionBF(FloatBuffer positionBF) {
        this.positionBF = positionBF;
    }

    public void setRoomCount(int roomCount) {
        this.roomCount = roomCount;
    }

    public void setRoomNodeCountBF(IntBuffer roomNodeCountBF) {
        this.roomNodeCountBF = roomNodeCountBF;
    }

    public void setRoomsNodeCount(int roomsNodeCount) {
        this.roomsNodeCount = roomsNodeCount;
    }

    public void setRoomsNodeLocationBF(FloatBuffer roomsNodeLocationBF) {
        this.roomsNodeLocationBF = roomsNodeLocationBF;
    }
}
