/*
 * Mutable 3D vector with an optional name, public x/y/z fields and basic vector math. add, minus
 * and multiK return new vectors, while addMyself and minusMyself change this one. Equality uses a
 * distance tolerance, which is why hashCode is constant. It is read from JSON and written back
 * with the keys "name", "x", "y" and "z".
 */
package com.jalbevik.acs.common.vo.load;

import app.error.ErrorReporter;

import org.json.JSONObject;

public class AcsVector3f implements Cloneable {
	/**
	 * Carried through copies, clone and JSON, but ignored by the arithmetic and by both equality
	 * checks.
	 */
	private String name = null;
	public float x = 0;
	public float y = 0;
	public float z = 0;

	public AcsVector3f() {
		super();
	}

	public AcsVector3f(float x, float y, float z) {
		super();

		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * A null source leaves a zero vector with a null name.
	 */
	public AcsVector3f(AcsVector3f vector3f) {
		super();

		if (vector3f == null) {
			return;
		}

		name = vector3f.getName();
		x = vector3f.getX();
		y = vector3f.getY();
		z = vector3f.getZ();
	}

	/**
	 * Reads the first three elements only; a shorter array throws ArrayIndexOutOfBoundsException,
	 * and extra elements are ignored.
	 */
	public AcsVector3f(float[] array) {
		super();
		this.x = array[0];
		this.y = array[1];
		this.z = array[2];
	}

	public AcsVector3f(JSONObject jsonObject) {
		super();

		if (jsonObject == null) {
			return;
		}

		// optDouble without a default turns a missing coordinate into NaN.
		name = jsonObject.optString("name");
		x = (float) jsonObject.optDouble("x");
		y = (float) jsonObject.optDouble("y");
		z = (float) jsonObject.optDouble("z");
	}

	public AcsVector3f(String name, float x, float y, float z) {
		super();

		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public AcsVector3f add(AcsVector3f vec2) {
		return new AcsVector3f(x + vec2.x, y + vec2.y, z + vec2.z);
	}

	public void addMyself(AcsVector3f vec2) {
		x += vec2.x;
		y += vec2.y;
		z += vec2.z;
	}

	/**
	 * Builds a new vector instead of calling Object.clone.
	 */
	@Override
	public AcsVector3f clone() {
		return new AcsVector3f(name, x, y, z);
	}

	// 叉积
	public AcsVector3f crossProduct(AcsVector3f param) {
		// Example: (1,0,0) crossed with (0,1,0) gives (0*0-0*1, 0*1-1*0, 1*1-0*0) = (0,0,1).
		return new AcsVector3f(y * param.z - z * param.y, z * param.x - x * param.z, x * param.y - y * param.x);
	}

	// 点积
	public float dot(AcsVector3f param) {
		return x * param.x + y * param.y + z * param.z;
	}

	@Override
	public boolean equals(Object obj) {
		boolean retValue = false;

		do {
			if (this == obj) {
				retValue = true;
				break;
			}

			if (obj == null) {
				break;
			}

			if (!(obj instanceof AcsVector3f)) {
				break;
			}

			AcsVector3f o = (AcsVector3f) obj;
			// Two vectors are equal when their Euclidean distance is at most 0.00001. This
			// relation is not transitive, and because the test is !(distance > offSet), a NaN
			// distance also counts as equal.
			float offSet = 0.00001f;

			float distance = (float) Math.sqrt(Math.pow(x - o.x, 2) + Math.pow(y - o.y, 2) + Math.pow(z - o.z, 2));
			if (!(distance > offSet)) {
				retValue = true;
				break;
			}
		} while (false);

		return retValue;
	}

	// 判断两个向量是否在同一个点
	public boolean equals3D(Object obj) {
		boolean retValue = false;

		do {
			if (this == obj) {
				retValue = true;
				break;
			}

			if (obj == null) {
				break;
			}

			if (!(obj instanceof AcsVector3f)) {
				break;
			}

			AcsVector3f o = (AcsVector3f) obj;
			// Same test as equals with a looser tolerance of 0.001. For example, (0,0,0) and
			// (0.0005,0,0) match here but not in equals.
			float offSet = 0.001f;

			float distance = (float) Math.sqrt(Math.pow(x - o.x, 2) + Math.pow(y - o.y, 2) + Math.pow(z - o.z, 2));
			if (!(distance > offSet)) {
				retValue = true;
				break;
			}
		} while (false);

		return retValue;
	}

	public float[] getArray() {
		return new float[] { x, y, z };
	}

	public String getName() {
		return name;
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	@Override
	public int hashCode() {
		// Constant, as equals counts vectors within 0.00001 as equal, which no position-based
		// hash can match.
		return 1;
	}

	/**
	 * True only when every coordinate is strictly smaller. (1,2,3) against (2,3,3) is false
	 * because z is equal, and a null argument gives false.
	 */
	public boolean less(AcsVector3f acsVec3f) {
		if (acsVec3f == null) {
			return false;
		}

		if (x < acsVec3f.x && y < acsVec3f.y && z < acsVec3f.z) {
			return true;
		}

		return false;
	}

	public AcsVector3f minus(AcsVector3f vec2) {
		return new AcsVector3f(x - vec2.x, y - vec2.y, z - vec2.z);
	}

	public void minusMyself(AcsVector3f vec2) {
		x -= vec2.x;
		y -= vec2.y;
		z -= vec2.z;
	}

	// 模
	public float module() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/**
	 * Strictly greater on all three axes. Unlike less, a null argument gives true.
	 */
	public boolean more(AcsVector3f acsVec3f) {
		if (acsVec3f == null) {
			return true;
		}

		if (x > acsVec3f.x && y > acsVec3f.y && z > acsVec3f.z) {
			return true;
		}

		return false;
	}

	public AcsVector3f multiK(float value) {
		return new AcsVector3f(x * value, y * value, z * value);
	}

	// 归一化为单位向量
	public void normalize() {
		float module = module();
		x = x / module;
		y = y / module;
		z = z / module;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public JSONObject toJsonObject() {
		try {
			JSONObject jsonObject = new JSONObject();

			jsonObject.put("name", name);
			jsonObject.put("x", x);
			jsonObject.put("y", y);
			jsonObject.put("z", z);

			return jsonObject;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);

			return null;
		}
	}
}
