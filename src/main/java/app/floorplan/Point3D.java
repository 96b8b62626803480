/*
 * Mutable 3D point with a name, selection, visibility, movability and collision flags, and
 * optional links to an owning OrientedBox and a wall. Three comparisons exist: hasSameName checks
 * names, isSamePosition and equals check distance within 1e-5, and isSameAs uses names when both
 * are set and position otherwise. hashCode is constant to stay consistent with the proximity-based
 * equals.
 */
package app.floorplan;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

import app.collision.OrientedBox;
import app.geometry.LineSegment;

public class Point3D {
	private String name = null;
	private float x = 0f;
	private float y = 0f;
	private float z = 0f;
	private boolean visible = true;
	/**
	 * Scratch array refilled by every getCoords call, so an array kept by a caller changes on the
	 * next call.
	 */
	private float[] coords = new float[3];
	private boolean selected = false;
	private boolean movable = true;
	private boolean collidable = true;
	private OrientedBox owner = null;
	private LineSegment wall = null;

	public Point3D() {
	}
	
	public Point3D(final AcsVector3f vector) {
		if (vector == null) {
			return;
		}
		this.name = vector.getName();
		this.x = vector.x;
		this.y = vector.y;
		this.z = vector.z;
	}
	
	public Point3D(final String name, final float x, final float y, final float z) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}
	
	public Point3D(final float x, final float y, final float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * Moves this point by x, y, and z.
	 */
	public void translate(final float x, final float y, final float z) {
		// Adds the offsets: translate(1, 0, 0) on (2, 3, 4) gives (3, 3, 4).
		this.x += x;
		this.y += y;
		this.z += z;
	}

	public Point3D copy() {
		// Carries name, position and the selected, visible and movable flags; owner and wall are
		// null in the copy and collidable is back to true.
		Point3D p = new Point3D(x, y, z);
		p.setName(name);
		p.setSelected(selected);
		p.setVisible(visible);
		p.setMovable(movable);
		return p;
	}
	
	public void copyFrom(Point3D other) {
		if (other == null) {
			return;
		}
		// Takes only position and the selected and visible flags; this point keeps its own name,
		// movable, owner and wall.
		x = other.x;
		y = other.y;
		z = other.z;
		setSelected(other.selected);
		setVisible(other.visible);
	}
	/**
	 * 
	 * Compares two points by name only, ignoring coordinates.
	 *
	 */
	public boolean hasSameName(final Point3D other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		// A null name never matches, even against another null name, unless both are the same
		// object.
		if (name == null) {
			return false;
		}
		else if (name.equals(other.getName())) {
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * Equality based on proximity check, not name.
	 * 
	 * @return true if this and the parameter are within 0.00001f of each other, false otherwise.
	 */
	public boolean isSamePosition(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Point3D other = (Point3D) obj;

		float diffX = x - other.x;
		float diffY = y - other.y;
		float diffZ = z - other.z;

		final float EPSILON = 1e-5f;
		// Euclidean distance; offsets of 3e-6 on each axis give about 5.2e-6, within 1e-5, so the
		// points count as the same.
		float proximity = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2) + Math.pow(diffZ, 2));
		// Negating greater-than makes a distance of exactly 1e-5, and a NaN distance, count as the
		// same position.
		return !(proximity > EPSILON);
	}

	/**
	 * Equality is based on proximity check, not name.
	 * 
	 * @return true if this and the parameter are within 0.00001f of each other, false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final Point3D other = (Point3D) obj;

		float diffX = x - other.x;
		float diffY = y - other.y;
		float diffZ = z - other.z;

		final float EPSILON = 1e-5f;
		float proximity = (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2) + Math.pow(diffZ, 2));
		// Not transitive: with points at 0, 0.8e-5 and 1.6e-5 on one axis, each neighbouring pair
		// is equal but the outer pair is not.
		return !(proximity > EPSILON);
	}

	public String getName() {
		return name;
	}

	public LineSegment getWall() {
		return wall;
	}

	public float[] getCoords() {
		coords[0] = x;
		coords[1] = y;
		coords[2] = z;
		return coords;
	}

	/**
	 * Hashcode is constant, ignoring name and position, for consistency with {@link Point3D#equals(Object)},
	 * whose proximity test no position-based hash can match.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		return prime * result;
	}

	/**
	 * Accessor.
	 * 
	 * @return reference to the {@link OrientedBox} set for this point, or null if unset.
	 */
	public OrientedBox getOwner() {
		return owner;
	}

	public AcsVector3f toVector3f() {
		return new AcsVector3f(name, x, y, z);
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

	public boolean isSelected() {
		return selected;
	}
	
	public boolean isMovable() {
		return movable;
	}

	public boolean isCollidable() {
		return collidable;
	}

	public boolean isSameAs(final Point3D other) {
		if (other == null) {
			return false;
		}
		else if (this == other) {
			return true;
		}
		String thisName = getName();
		String otherName = other.getName();
		// When both names are set only the names decide, so two points at one spot with different
		// names are not the same.
		if (thisName != null && otherName != null) {
			if (thisName.equals(otherName)) {
				return true;
			}
		}
		else if (isSamePosition(other)) {
			return true;
		}
		return false;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;
	}

	@Override
	public String toString() {
		// A null name prints nothing after name=, as in name=, x=1.0, y=2.0, z=0.0.
		StringBuffer ret = new StringBuffer();
		ret.append("name=");
		if (name != null) {
			ret.append(name);
		}
		ret.append(", x=");
		ret.append(x);
		ret.append(", y=");
		ret.append(y);
		ret.append(", z=");
		ret.append(z);
		return ret.toString();
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setWall(LineSegment wall) {
		this.wall = wall;
	}

	public void setOwner(OrientedBox owner) {
		this.owner = owner;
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
}
