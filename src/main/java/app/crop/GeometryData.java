/*
 * Holds one mesh's vertex data as flat float arrays (positions, normals, texture coordinates,
 * scale) plus an optional NamedImage material. The short constructors allocate four-slot arrays
 * and a one-slot scale. The full constructor, the setters and the getters share arrays by
 * reference; clone and withMaterial are the only members that copy.
 */
package app.crop;

import app.floorplan.NamedImage;

public class GeometryData implements Cloneable {
    public GeometryData() {
        this.positions = new float[4];
        this.normals = new float[4];
        this.texCoords = new float[4];
        this.scale = new float[1];
        this.material = null;
    }

    public GeometryData(NamedImage image) {
        this.positions = new float[4];
        this.normals = new float[4];
        this.texCoords = new float[4];
        this.scale = new float[1];
        this.material = image;
    }

    /**
     * Stores the caller's arrays by reference, so later changes to them show through this object;
     * null arrays stay null.
     */
    public GeometryData(float[] positions, float[] normals, float[] texCoords, float[] scale, NamedImage material) {
        this.positions = positions;
        this.normals = normals;
        this.texCoords = texCoords;
        this.scale = scale;
        this.material = material;
    }

    // deep copy of all arrays and the material
    @Override
    public GeometryData clone() {
        // A null field stays null in the copy rather than becoming an empty array.
        float[] p = this.positions != null ? this.positions.clone() : null;
        float[] n = this.normals != null ? this.normals.clone() : null;
        float[] t = this.texCoords != null ? this.texCoords.clone() : null;
        float[] s = this.scale != null ? this.scale.clone() : null;
        NamedImage i = this.material != null ? this.material.clone() : null;

        return new GeometryData(p, n, t, s, i);
    }

    /**
     * Copies the arrays like clone but takes the given image as material. When image is null and a
     * material exists, the copy gets a clone of the current material; when both are null, the copy
     * has none.
     */
    public GeometryData withMaterial(NamedImage image) {
        float[] p = this.positions != null ? this.positions.clone() : null;
        float[] n = this.normals != null ? this.normals.clone() : null;
        float[] t = this.texCoords != null ? this.texCoords.clone() : null;
        float[] s = this.scale != null ? this.scale.clone() : null;
        NamedImage i = this.material;

        if (i != null) {
            if (image == null) image = i.clone();
        }

        return new GeometryData(p, n, t, s, image);
    }

    /**
     * Returns the live array, not a copy, so writes through it change this object.
     */
    public float[] getPositions() {
        return positions;
    }

    public NamedImage getMaterial() {
        return material;
    }

    public float[] getNormals() {
        return normals;
    }

    public float[] getTexCoords() {
        return texCoords;
    }

    private float[] positions;

    private float[] normals;
    private float[] texCoords;
    private float[] scale;
    private NamedImage material;

    public void setPositions(float[] positions) {
        this.positions = positions;
    }

    public void setMaterial(NamedImage material) {
        this.material = material;
    }

    public void setNormals(float[] normals) {
        this.normals = normals;
    }

    public void setScale(float[] scale) {
        this.scale = scale;
    }

    public void setTexCoords(float[] texCoords) {
        this.texCoords = texCoords;
    }

}
