/*
 * Holds one mesh for drawing: its vertex, normal and texture-coordinate buffers, texture and box
 * are fixed at construction, while the three material colours are set later. The inherited count
 * and buffer fields are exposed again under hole names for the shader.
 */
package app.floorplan;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import app.collision.OrientedBox;
import app.crop.TextureHolder;
import app.util.GeometryHelper;

/**
 * 网格绘制节点：一份网格的顶点、法线、纹理坐标、纹理与所属包围盒，以及三种材质颜色。
 * 继承的计数与缓冲区保存墙洞数据（洞口数、每个洞口的点数、点总数、点坐标），供着色器挖洞。
 */
public class MeshBuffer extends BufferHolder {
	/** 顶点数量 */
	private int nodeSize = 0;
	/** 顶点缓冲区 */
	private FloatBuffer vertexSource = null;
	/** 法线缓冲区 */
	private FloatBuffer normalSource = null;
	/** 纹理坐标缓冲区 */
	private FloatBuffer texCoordSource = null;
	/** 纹理 */
	private TextureHolder texture = null;
	/** 所属包围盒 */
	private OrientedBox box = null;
	/** 环境光颜色 */
	private FloatBuffer ambientBuffer = null;
	/** 漫射光颜色 */
	private FloatBuffer diffuseBuffer = null;
	/** 镜面光颜色 */
	private FloatBuffer specularBuffer = null;

	/**
	 * Stores the given buffers and objects as they are; the colour buffers stay null until their
	 * setters are called.
	 */
	public MeshBuffer(int vertexCount, FloatBuffer vertices, FloatBuffer normals, FloatBuffer uvs,
			TextureHolder texture, OrientedBox box) {
		this.nodeSize = vertexCount;
		this.vertexSource = vertices;
		this.normalSource = normals;
		this.texCoordSource = uvs;
		this.texture = texture;
		this.box = box;
	}

	public int getNodeSize() {
		return nodeSize;
	}

	public FloatBuffer getVertexSource() {
		return vertexSource;
	}

	public FloatBuffer getNormalSource() {
		return normalSource;
	}

	public FloatBuffer getTexCoordSource() {
		return texCoordSource;
	}

	public TextureHolder getTexture() {
		return texture;
	}

	public OrientedBox getBox() {
		return box;
	}

	public void setAmbientData(float[] values) {
		// Each colour setter replaces the previous buffer with a new one built from the array.
		ambientBuffer = GeometryHelper.getInstance().toFloatBuffer(values);
	}

	public void setDiffuseData(float[] values) {
		diffuseBuffer = GeometryHelper.getInstance().toFloatBuffer(values);
	}

	public void setSpecularData(float[] values) {
		specularBuffer = GeometryHelper.getInstance().toFloatBuffer(values);
	}

	public FloatBuffer getAmbientBuffer() {
		return ambientBuffer;
	}

	public FloatBuffer getDiffuseBuffer() {
		return diffuseBuffer;
	}

	public FloatBuffer getSpecularBuffer() {
		return specularBuffer;
	}

	/** 洞口数量 */
	public int getChildrenCount() {
		// The hole accessors return the inherited fields directly: indexCount, indexBuffer,
		// vertexCount and vertexBuffer.
		return indexCount;
	}

	/** 每个洞口的点数 */
	public IntBuffer getChildrenNodeCountBuffer() {
		return indexBuffer;
	}

	/** 洞口点总数 */
	public int getChildrenNodeCount() {
		return vertexCount;
	}

	/** 洞口点坐标 */
	public FloatBuffer getChildrenNodeLocationBuffer() {
		return vertexBuffer;
	}
}
