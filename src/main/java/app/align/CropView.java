package app.align;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.jalbevik.acs.d2.D2Activity;

import app.collision.ViewportPoint;
import app.floorplan.Point3D;
import app.geometry.FlatBase;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.geometry.Polygon;
import app.overlay2.MainOverlayActivity;

/**
 * Full-screen overlay of the 2D align tool ("对齐"). A one-finger drag (forwarded by the plan view)
 * draws a frame; the room and ceiling points inside it are the shape that the four align buttons
 * line up with its top-, left-, right- or bottom-most point. Touches of two fingers go on to the
 * plan view, which pans and zooms it; refreshShapes then moves the frame with the plan.
 */
@SuppressLint("ViewConstructor")
public class CropView extends View {

    private D2Activity activity = null;
    // The frame in plan coordinates (null: none) and on screen
    private RectF planRect = null;
    private RectF screenRect = new RectF();
    private float startX = 0;
    private float startY = 0;
    private boolean dragging = false;
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint();

    public CropView(D2Activity activity) {
        super(activity);
        this.activity = activity;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
        framePaint.setColor(Color.argb(255, 0, 127, 255));
        fillPaint.setColor(Color.argb(40, 0, 127, 255));
    }

    // Plan point under a screen point
    private Point3D toPlan(float x, float y) {
        return new ViewportPoint(x, y).unprojectNear(MainOverlayActivity.screenWidth, MainOverlayActivity.screenHeight);
    }

    // The room and ceiling points inside the frame
    private List<Point3D> collectShape() {
        List<Point3D> shape = new ArrayList<Point3D>();
        if (planRect == null) {
            return shape;
        }
        FlatBase[] layouts = { FlatRoomLayout.getInstance(), FlatCeilingStore.getInstance() };
        for (FlatBase layout : layouts) {
            for (Polygon room : layout.getRooms()) {
                for (Point3D p : room.getPoints()) {
                    if (containsShape(p) && !shape.contains(p)) {
                        shape.add(p);
                    }
                }
            }
        }
        return shape;
    }

    /**
     * Lines the shape up on one axis: vertical true moves y, else x. toMax picks the largest
     * coordinate on that axis, else the smallest.
     */
    private void align(boolean vertical, boolean toMax) {
        List<Point3D> shape = collectShape();
        if (shape.size() < 2) {
            return;
        }
        float target = toMax ? -Float.MAX_VALUE : Float.MAX_VALUE;
        for (Point3D p : shape) {
            float v = vertical ? p.getY() : p.getX();
            target = toMax ? Math.max(target, v) : Math.min(target, v);
        }
        for (Point3D p : shape) {
            if (vertical) {
                p.setY(target);
            } else {
                p.setX(target);
            }
        }
        FlatRoomLayout.getInstance().redraw();
        FlatCeilingStore.getInstance().redraw();
    }

    // Whether plan x (y) grows to the right (downwards) on screen
    private boolean growsRight() {
        Point3D o = toPlan(0, 0);
        Point3D r = toPlan(1, 1);
        return o == null || r == null || r.getX() >= o.getX();
    }

    private boolean growsDown() {
        Point3D o = toPlan(0, 0);
        Point3D r = toPlan(1, 1);
        return o != null && r != null && r.getY() > o.getY();
    }

    public void alignTop() {
        align(true, !growsDown());
    }

    public void alignBottom() {
        align(true, growsDown());
    }

    public void alignLeft() {
        align(false, !growsRight());
    }

    public void alignRight() {
        align(false, growsRight());
    }

    public boolean containsShape(Point3D point) {
        if (planRect == null || point == null) {
            return false;
        }
        return point.getX() >= planRect.left && point.getX() <= planRect.right
                && point.getY() >= planRect.top && point.getY() <= planRect.bottom;
    }

    // Moves the frame and its shape in the plan
    public void moveX(float dx) {
        moveBy(dx, 0);
    }

    public void moveY(float dy) {
        moveBy(0, dy);
    }

    private void moveBy(float dx, float dy) {
        if (planRect == null) {
            return;
        }
        for (Point3D p : collectShape()) {
            p.translate(dx, dy, 0);
        }
        planRect.offset(dx, dy);
        FlatRoomLayout.getInstance().redraw();
        FlatCeilingStore.getInstance().redraw();
        refreshShapes();
    }

    // Puts the frame back on its plan position after the plan moved
    public void refreshShapes() {
        if (planRect != null) {
            Point3D o = toPlan(0, 0);
            Point3D r = toPlan(1, 1);
            if (o != null && r != null && r.getX() != o.getX() && r.getY() != o.getY()) {
                float sx = r.getX() - o.getX();
                float sy = r.getY() - o.getY();
                float x1 = (planRect.left - o.getX()) / sx;
                float x2 = (planRect.right - o.getX()) / sx;
                float y1 = (planRect.top - o.getY()) / sy;
                float y2 = (planRect.bottom - o.getY()) / sy;
                screenRect.set(Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2));
            }
        }
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Two fingers pan and zoom the plan
        if (event.getPointerCount() > 1) {
            dragging = false;
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startX = x;
                startY = y;
                dragging = true;
                screenRect.set(x, y, x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                screenRect.set(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y));
                break;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                Point3D a = toPlan(startX, startY);
                Point3D b = toPlan(x, y);
                if (a != null && b != null) {
                    planRect = new RectF(Math.min(a.getX(), b.getX()), Math.min(a.getY(), b.getY()),
                            Math.max(a.getX(), b.getX()), Math.max(a.getY(), b.getY()));
                }
                refreshShapes();
                if (activity != null) {
                    activity.redrawWithoutGuides();
                }
                return true;
            default:
                return true;
        }
        postInvalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!dragging && planRect == null) {
            return;
        }
        canvas.drawRect(screenRect, fillPaint);
        canvas.drawRect(screenRect, framePaint);
    }
}
