/*
 * Holds the plan's scale calibration: two plan points and an integer value, from which getScale
 * derives value divided by the points' distance. distance and adjustedDistance multiply plan
 * distances by this scale, while pixelsToUnits and getHandleSize divide fixed sizes by it. Until
 * all three fields are set, the scale and every size derived from it are 0. setRuler installs a
 * calibration, notifies the room and ceiling layouts and persists it; load and save exchange it
 * with SelsaLioFactory.
 */
package app.geometry;

import com.jalbevik.acs.common.vo.load.AcsStoreRulerD2;
import com.jalbevik.acs.common.vo.load.AcsStoreRulerD3;
import com.jalbevik.acs.common.vo.load.AcsVector2f;
import app.crop.RulerManager;
import app.selsalio.SelsaLioFactory;
import app.floorplan.Point3D;
import app.house.HouseStore;
import app.error.ErrorReporter;

public class RulerController {
    private static RulerController instance = new RulerController();
    private boolean enabled = true;
    /**
     * Length assigned to the from-to distance; 0 leaves the ruler uncalibrated.
     */
    private int value = 0;
    private Point3D from = null;
    private Point3D to = null;

    private AcsVector2f toVector(Point3D p) {
        if (p == null) return null;

        return new AcsVector2f(p.getX(), p.getY());
    }

    public static RulerController getInstance() {
        return instance;
    }

    private Point3D fromVector(AcsVector2f v) {

        if (v == null) return null;

        // Loaded points get a fixed Z of -3; toVector drops Z, so Z is not persisted.
        return new Point3D(v.getX(), v.getY(), -3.0f);
    }

    private RulerController() {

    }

    /**
     * Leaves the ruler uncalibrated so getScale returns 0; nothing is saved or notified.
     */
    public void reset() {
        from = null;
        to = null;
        value = 0;
    }

    public void drawAt(float x, float y, float sc) {
        LineSegment s = getSegment();

        if (s == null) return;

        ShapeAligner.getInstance().scaleAll(s.toList(), x, y, sc);
    }

    /**
     * With value 500 over points 100 apart the scale is 5, so 50 pixels become 10; a scale of zero
     * or less gives 0.
     */
    public float pixelsToUnits(float pixels) {
        float scale = getScale();

        if (scale <= 0) return 0;

        return  pixels / scale;
    }

    public LineSegment getSegment() {
        return new LineSegment(from, to);
    }

    /**
     * Plan distance times scale, truncated: at scale 5, points 30 apart give 150. f and t must be
     * non-null.
     */
    public int distance(Point3D f, Point3D t) {
        float d = (float) Math.sqrt(Math.pow(f.getX() - t.getX(), 2) + Math.pow(f.getY() - t.getY(), 2));

        return (int) (d * getScale());
    }


    public float getScale() {
        if (from == null) return 0.0f;

        if (to == null) return 0.0f;

        if (value == 0) return 0.0f;

        float d = (float) Math.sqrt(Math.pow(from.getX() - to.getX(), 2) + Math.pow(from.getY() - to.getY(), 2));

        if (d == 0) return 0.0f;

        return value / d;
    }

    public float getLabelOffset() {
        return 1.4f * getHandleSize();
    }

    public int getValue() {
        return value;
    }

    public int adjustedDistance(Point3D f, Point3D t) {
        float d = (float) Math.sqrt(Math.pow(f.getX() - t.getX(), 2) + Math.pow(f.getY() - t.getY(), 2));

        // Subtracts 15 before truncating and clamps at 0: at scale 5, points 30 apart give 135.
        int value = (int) (d * getScale() - 15);

        if (value < 0) return 0;

        return value;
    }

    public float getHandleSize() {
        if (getScale() == 0) return 0.0f;

        // 15 divided by the scale, so 3 at scale 5; the label offset is 1.4 times this, 4.2.
        return (15.0f / getScale());
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void load() {
        try {
            AcsStoreRulerD2 r = SelsaLioFactory.getInstance().getRulerD2();

            // A null stored ruler keeps the current state; after an exception, fields already
            // assigned keep their new values.
            if (r == null) return;

            value = r.getValue();
            from = fromVector(r.getNodeScreenFrom());
            to = fromVector(r.getNodeScreenEnd());

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public void save() {
        try {
            AcsStoreRulerD2 r = new AcsStoreRulerD2();

            r.setValue(value);
            r.setNodeScreenFrom(toVector(from));
            r.setNodeScreenEnd(toVector(to));

            SelsaLioFactory.getInstance().saveRulerD2(r);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Persists through HouseStore both the ruler and its derived scale. save writes only the
     * ruler, through SelsaLioFactory.
     */
    public void saveAndRefresh() {
        try {
            AcsStoreRulerD2 r = new AcsStoreRulerD2();

            r.setValue(value);
            r.setNodeScreenFrom(toVector(from));

            r.setNodeScreenEnd(toVector(to));

            HouseStore.getInstance().saveRulerD2(r);

            // Zero while the ruler is incomplete, and stored as such.
            float scale = getScale();

            AcsStoreRulerD3 r2 = new AcsStoreRulerD3(scale);

            HouseStore.getInstance().saveRulerD3(r2);

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Null points leave the ruler unchanged. The fields are set before the notifications so
     * RulerManager, FlatRoomLayout and FlatCeilingStore read the new scale; saving comes last.
     */
    public void setRuler(Point3D from, Point3D to, int value) {
        if (from == null) return;

        if (to == null) return;

        this.from = from.copy();
        this.to = to.copy();
        this.value = value;

        RulerManager.getInstance().setScale(getScale());
        FlatRoomLayout.getInstance().refreshHandlers();
        FlatRoomLayout.getInstance().redraw();

        FlatCeilingStore.getInstance().refreshHandlers();
        FlatCeilingStore.getInstance().redraw();

        saveAndRefresh();
    }
}
