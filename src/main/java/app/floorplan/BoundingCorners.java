/*
 * Holds four corner vectors fixed at construction and exposed only through getters, which return
 * the stored references, so callers share those vector objects.
 */
package app.floorplan;

import com.jalbevik.acs.common.vo.load.AcsVector3f;

public class BoundingCorners {
	private AcsVector3f corner1;
	private AcsVector3f corner2;
	private AcsVector3f corner3;
	private AcsVector3f corner4;

	/**
	 * Not really enforcing anything about geometric relationships between the given parameters.
	 */
	public BoundingCorners(AcsVector3f corner1, AcsVector3f corner2, AcsVector3f corner3, AcsVector3f corner4) {
		// Null corners are accepted and handed back unchanged by the matching getter.
		this.corner1 = corner1;
		this.corner2 = corner2;
		this.corner3 = corner3;
		this.corner4 = corner4;
	}
	public AcsVector3f getCorner3() {
		return corner3;
	}
	public AcsVector3f getCorner1() {
		return corner1;
	}
	public AcsVector3f getCorner4() {
		return corner4;
	}
	public AcsVector3f getCorner2() {
		return corner2;
	}
}
