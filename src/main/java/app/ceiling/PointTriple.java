/*
 * Mutable holder for three Point3D references named start, middle and end; each is null until its
 * setter runs, and setters store the given reference without checks.
 */
package app.ceiling;

import app.floorplan.Point3D;

/**
 * Tuple of three points
 */
public class PointTriple {
    private Point3D start = null;
    private Point3D middle = null;
    private Point3D end = null;

    public Point3D getMiddle() {
        return middle;
    }

    public Point3D getEnd() {
        return end;
    }

    public Point3D getStart() {
        return start;
    }

    public void setMiddle(Point3D middle) {
        this.middle = middle;
    }

    public void setEnd(Point3D end) {
        this.end = end;
    }

    public void setStart(Point3D start) {
        this.start = start;
    }
}
