package app.geometry;

import app.control.ItemListener;
import app.floorplan.ColorRgba;
import app.floorplan.Point3D;
import app.util.GeometryHelper;

/**
 * Wall record of the 2D plan: a line, the wall height and the length label (centimetres, from
 * RulerController). FlatRoomLayout keeps one per wall and exports them; FlatBase, FlatCeilingStore,
 * GuideBuilder and WallRenderer use it for the length label of a segment. In the control panel the
 * three controls change its thickness, height and length.
 */
public class LineHandler implements ItemListener.ItemInfo {

    private LineSegment line = null;
    private int height = 0;
    private TextTexture label = null;
    private ColorRgba color = ColorRgba.BLACK;

    public LineHandler(LineSegment line) {
        this(line, ColorRgba.BLACK);
    }

    public LineHandler(LineSegment line, ColorRgba color) {
        this.line = line;
        this.height = FlatRoomLayout.getInstance().getWallHeight();
        this.color = color;
        this.label = new TextTexture(String.valueOf(getLength()), color, true);
    }

    /**
     * Key of a segment: prefix and the sorted point names (GeometryHelper.buildSegmentKey).
     */
    public static String createLabel(String prefix, LineSegment line) {
        return GeometryHelper.getInstance().buildSegmentKey(prefix, line);
    }

    public LineSegment getLine() {
        return line;
    }

    public void setLine(LineSegment line) {
        this.line = line;
    }

    public Point3D getStart() {
        return line == null ? null : line.getStart();
    }

    public Point3D getEnd() {
        return line == null ? null : line.getEnd();
    }

    public boolean hasNode(Point3D point) {
        return line != null && line.containsPoint(point);
    }

    /**
     * Length in centimetres; 0 while there is no ruler.
     */
    public int getLength() {
        if (line == null || line.getStart() == null || line.getEnd() == null) {
            return 0;
        }
        return RulerController.getInstance().distance(line.getStart(), line.getEnd());
    }

    /**
     * Wall thickness in centimetres, as FlatRoomLayout gives it for this line.
     */
    public int getWidth() {
        return FlatRoomLayout.getInstance().getWallWidthFor(line);
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Updates the label text to the current length.
     */
    public void redraw() {
        label.setText(String.valueOf(getLength()));
    }

    /**
     * Releases the label texture; the label is drawn again on its next use.
     */
    public void release() {
        label.releaseTexture();
    }

    public void reset() {
        release();
    }

    public void refresh() {
        release();
    }

    /**
     * The length label, with its text brought up to date.
     */
    public TextTexture getLabel() {
        redraw();
        return label;
    }

    public TextTexture getTexture() {
        return getLabel();
    }

    public TextTexture getContext() {
        return getLabel();
    }

    @Override
    public LineHandler clone() {
        LineHandler copy = new LineHandler(line == null ? null : line.clone(), color);
        copy.height = height;
        return copy;
    }

    @Override
    public int getLightValue() {
        return getWidth();
    }

    /** Sets the thickness of every wall of this kind (FlatRoomLayout.setWallWidth). */
    @Override
    public void setLightValue(int value) {
        FlatRoomLayout.getInstance().setWallWidth(line, value);
    }

    @Override
    public int getAuxValue() {
        return getHeight();
    }

    @Override
    public void setAuxValue(int value) {
        setHeight(value);
    }

    @Override
    public int getVolumeValue() {
        return getLength();
    }

    /** Takes the wall as the ruler with the new length, as the wall-length dialog does. */
    @Override
    public void setVolumeValue(int value) {
        if (line == null) {
            return;
        }
        RulerController.getInstance().setRuler(line.getStart(), line.getEnd(), value);
    }
}
