/*
 * Holds a mesh's flat vertex, normal and UV arrays and its appearance, and hands them out as float
 * buffers through GeometryHelper, either as stored or mirrored across the Y axis. A TextureHolder
 * is built from the appearance's material when the mesh is constructed, so each copy from clone or
 * copyWith gets its own holder. The revision counter changes only through setRevision and is not
 * carried into copies.
 */
package app.crop;

import app.floorplan.NamedImage;
import app.util.GeometryHelper;

import java.nio.FloatBuffer;

public class MeshData implements Cloneable {
	/**
	 * Packed as x, y, z per vertex; normals share this layout and uvs hold u, v pairs, so index i
	 * in each array is the same vertex.
	 */
	private float[] vertices;
	private float[] normals;
	private float[] uvs;
	private GeometryData appearance;
	/**
	 * Stays null when there is no appearance or it has no material, so getCache can return null.
	 */
	private TextureHolder cache = null;
	private int revision = 0;
	
	public MeshData(float[] vertices, float[] normals, float[] uvs, GeometryData appearance) {
		this.vertices = vertices;
		this.normals = normals;
		this.uvs = uvs;
		this.appearance = appearance;

		if (null != appearance && null != appearance.getMaterial()) {
			this.cache = new TextureHolder(appearance.getMaterial());
		}
	}
	
	@Override
	public MeshData clone() {
		// Copies the arrays so edits to the copy's geometry never reach this mesh; the copy starts
		// at revision 0.
		float[] vertices = this.vertices != null ? this.vertices.clone() : null;
		float[] normals = this.normals != null ? this.normals.clone() : null;
		float[] uvs = this.uvs != null ? this.uvs.clone() : null;
		GeometryData appearance = this.appearance != null ? this.appearance.clone() : null;
		return new MeshData(vertices, normals, uvs, appearance);
	}
	
	public MeshData copyWith(NamedImage material) {
		float[] vertices = this.vertices != null ? this.vertices.clone() : null;
		float[] normals = this.normals != null ? this.normals.clone() : null;
		float[] uvs = this.uvs != null ? this.uvs.clone() : null;
		// With no appearance the given material is dropped and the copy has no texture holder.
		GeometryData appearance = this.appearance != null ? this.appearance.withMaterial(material) : null;
		return new MeshData(vertices, normals, uvs, appearance);
	}
	
	public void clearCache() {
		if (null == cache) {
			return;
		}
		// Releases the holder but keeps the reference, so getCache returns the same holder
		// afterwards.
		cache.release();
	}
	
	public NamedImage getMaterial() {
		if (null == appearance) {
			return null;
		}
		return appearance.getMaterial();
	}
	
	public GeometryData getAppearance() {
		return appearance;
	}
	
	public FloatBuffer getMirroredNormalBuffer() {
		if (null == normals) {
			return null;
		}
		
		// Writes vertex i to slot vertexCount-1-i with Y negated: for (1,2,3),(4,5,6) the result
		// is (4,-5,6),(1,-2,3).
		int vertexCount = normals.length / 3;
		float[] mirroredNormals = new float[normals.length];
		for (int i = 0; i < vertexCount; i++) {
			int mi = vertexCount - i - 1;
			mirroredNormals[mi * 3 + 0] = normals[i * 3 + 0];
			mirroredNormals[mi * 3 + 1] = -normals[i * 3 + 1];
			mirroredNormals[mi * 3 + 2] = normals[i * 3 + 2];
		}
		
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(mirroredNormals);
		return buffer;
	}
	
	public FloatBuffer getMirroredUvBuffer() {
		if (null == uvs) {
			return null;
		}
		
		int vertexCount = uvs.length / 2;
		float[] mirroredUvs = new float[uvs.length];
		for (int i = 0; i < vertexCount; i++) {
			// Reversed in the same order as the mirrored vertices and normals but not negated, so
			// each vertex keeps its texture coordinate.
			int mi = vertexCount - i - 1;
			mirroredUvs[mi * 2 + 0] = uvs[i * 2 + 0];
			mirroredUvs[mi * 2 + 1] = uvs[i * 2 + 1];
		}
		
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(mirroredUvs);
		return buffer;
	}
	
	public FloatBuffer getMirroredVertexBuffer() {
		if (null == vertices) {
			return null;
		}
		
		int vertexCount = vertices.length / 3;
		float[] mirroredVertices = new float[vertices.length];
		for (int i = 0; i < vertexCount; i++) {
			int mi = vertexCount - i - 1;
			mirroredVertices[mi * 3 + 0] = vertices[i * 3 + 0];
			mirroredVertices[mi * 3 + 1] = -vertices[i * 3 + 1];
			mirroredVertices[mi * 3 + 2] = vertices[i * 3 + 2];
		}
		
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(mirroredVertices);
		return buffer;
	}
	
	public FloatBuffer getNormalBuffer() {
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(normals);
		return buffer;
	}
	
	/**
	 * Returns the stored array itself, so a caller's writes change this mesh without advancing the
	 * revision.
	 */
	public float[] getNormals() {
		return normals;
	}
	
	public int getRevision() {
		return revision;
	}
	
	public FloatBuffer getUvBuffer() {
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(uvs);
		return buffer;
	}
	
	public TextureHolder getCache() {
		return cache;
	}
	
	public FloatBuffer getVertexBuffer() {
		FloatBuffer buffer = GeometryHelper.getInstance().toFloatBuffer(vertices);
		return buffer;
	}

	public int getVertexCount() {
		if (null == vertices) {
			return 0;
		}
		return vertices.length / 3;
	}
	
	public float[] getVertices() {
		return vertices;
	}
	
	public void setRevision(int revision) {
		this.revision = revision;
	}
	
	public void setUvs(float[] uvs) {
		this.uvs = uvs;
	}
}
