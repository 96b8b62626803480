/*
 * Pairs an int index buffer and a float vertex buffer with their element counts; every setter
 * changes one field on its own, so callers must keep counts and buffers in step.
 */
package app.floorplan;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.util.GeometryHelper;

public class BufferHolder {
	protected int indexCount = 0;
	protected int vertexCount = 0;
	/**
	 * Starts from GeometryHelper's shared zero buffers, so a fresh holder reports those buffers
	 * with counts of 0 until set.
	 */
	protected IntBuffer indexBuffer = GeometryHelper.getInstance().getZeroIndexBuffer();
	protected FloatBuffer vertexBuffer = GeometryHelper.getInstance().getZeroVertexBuffer();

	public int getIndexCount() {
		return indexCount;
	}

	public int getVertexCount() {
		return vertexCount;
	}

	public IntBuffer getIndexBuffer() {
		return indexBuffer;
	}

	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	public void setIndexCount(int indexCount) {
		this.indexCount = indexCount;
	}

	public void setVertexCount(int vertexCount) {
		this.vertexCount = vertexCount;
	}

	public void setIndexBuffer(IntBuffer indexBuffer) {
		this.indexBuffer = indexBuffer;
	}

	public void setVertexBuffer(FloatBuffer vertexBuffer) {
		this.vertexBuffer = vertexBuffer;
	}
}
