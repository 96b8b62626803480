/*
 * Touch input drives shared static state: an ACTION_DOWN on the selected furniture or one of its
 * handles records grabPoint and rotateHandle in grab, later moves refresh currentPoint and
 * dropValid through onTouchMove, and ACTION_UP can apply the move or rotation in endTouch, which
 * then clears that state. Taps reach pickAt only through the GestureDetector. Without an active
 * placement, one finger orbits the camera and two fingers zoom or pan it through CameraManager.
 * Frames are drawn only on request, so each handled touch event ends with requestRender.
 */
package com.jalbevik.acs.d3.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import app.acs.webview.SceneRenderer;
import app.camera.CameraManager;
import app.collision.OrientedBox;
import app.collision.ScreenPicker;
import app.crop.AttachableRegistry;
import app.crop.EntityRegistry;
import app.crop.NearestRegistry;
import app.crop.WallFinder;
import app.crop.WealthBox;
import app.error.ErrorReporter;
import app.floorplan.Point3D;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.overlay.FloatingButtonManager;
import app.overlay.OverlayManager;
import app.overlay.OverlayViewManager;
import app.selsalio.RefreshScheduler;

/**
 * 3D视图：GLES 2 的 GLSurfaceView，渲染器为 SceneRenderer，按需绘制。
 * 单指拖动环绕相机，双指捏合缩放、双指移动平移；单击经 ScreenPicker 拾取墙面、地面、天花和家具并选中；
 * 按住选中家具（或它的旋转按钮）拖动后放下即移动（或旋转）它，财富柜拖出的物品也由此放下。
 */
@SuppressLint("ClickableViewAccessibility")
public class AcsD3OpenglView extends GLSurfaceView {

    /** 选中对象的包围盒 */
    public static OrientedBox selectedItem = null;
    /** 待放置对象 */
    public static OrientedBox pendingObject = null;
    /** 正在拖动放置选中对象 */
    public static boolean placementActive = false;
    /** 对象由财富柜选出，等待放置 */
    public static boolean objectSelected = false;
    /** 当前拖动位置可以放下 */
    public static boolean dropValid = false;
    /** 拖动中的旋转按钮 */
    public static OrientedBox rotateHandle = null;
    /** 最近一次单击拾取的场景点 */
    public static Point3D touchPoint = null;
    /** 拖动的当前点 */
    public static Point3D currentPoint = null;
    /** 拖动开始时按住的点 */
    public static Point3D grabPoint = null;

    /**
     * Built in the constructor and registered with setRenderer, so GLSurfaceView calls it on its
     * own GL thread.
     */
    private SceneRenderer renderer = null;
    private GestureDetector gestureDetector = null;
    private int touchSlop = 0;
    /**
     * During a placement drag these stay at the down point, because ACTION_MOVE does not update
     * them there; while orbiting they hold the previous finger position, and with two fingers the
     * midpoint of pointers 0 and 1.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    /**
     * Distance between pointers 0 and 1 at the last pinch step; pinch only zooms while it is above
     * zero.
     */
    private float lastSpan = 0f;

    public AcsD3OpenglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // GLSurfaceView requires the client version to be set before setRenderer.
            setEGLContextClientVersion(2);
            gestureDetector = new GestureDetector(context, new GestureListener());
            gestureDetector.setIsLongpressEnabled(false);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            renderer = new SceneRenderer(this);
            setRenderer(renderer);
            setRenderMode(RENDERMODE_WHEN_DIRTY);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        /**
         * Called only after the double-tap timeout passes without a second tap, so selection lags
         * the tap slightly; a pick error is reported and the event still counts as handled.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                pickAt(e.getX(), e.getY());
                requestRender();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    /**
     * The GL thread gets its surface once the view is laid out; textures are uploaded on that
     * thread as frames are drawn, so nothing else is awaited (a host without a GL surface still
     * lays the view out).
     */
    public boolean isRenderReady() {
        return getWidth() > 0 && getHeight() > 0;
    }

    /**
     * 清除选中与拖动状态，隐藏家具属性面板
     */
    public void clearSelection() {
        OverlayManager.getInstance().setSelectedObject(null);
        OverlayManager.getInstance().clearPressed();
        NearestRegistry.getInstance().clear();
        rotateHandle = null;
        grabPoint = null;
        currentPoint = null;
        placementActive = false;
        objectSelected = false;
        dropValid = false;
    }

    /**
     * 选中对象；是家具时显示它的属性面板
     */
    public void selectItem(OrientedBox obb) {
        // Dropping the previous selection's handles first keeps grab from finding them for the new
        // object.
        NearestRegistry.getInstance().clear();
        OverlayManager.getInstance().setSelectedObject(obb);
        FurnitureItem furniture = getSelectedFurniture();
        if (furniture != null) {
            FloatingButtonManager.getInstance().showItemPanel(furniture);
        }
        requestRender();
    }

    /**
     * 拖动选中对象到(x, y)：旋转按钮上取该按钮平面的点，否则取最近的墙面、地面或家具上的点
     */
    public void onTouchMove(float x, float y) {
        // Without a selected furniture item nothing is picked, and currentPoint and dropValid keep
        // their earlier values.
        FurnitureItem furniture = getSelectedFurniture();
        if (furniture == null) {
            return;
        }
        ScreenPicker picker = new ScreenPicker(x, y);
        if (rotateHandle != null) {
            currentPoint = pointOn(picker, rotateHandle);
        } else {
            EntityRegistry.NearestResult hit = WallFinder.getInstance().pickElement(picker, furniture);
            EntityRegistry.NearestResult onItem = AttachableRegistry.getInstance().findNearestAttachable(picker);
            OrientedBox target = (hit == null) ? null : hit.getEntity();
            // An attachable item replaces the wall hit only if it is not the dragged item and is
            // strictly nearer: a wall at 3.0 and an item at 2.5 choose the item, while a tie keeps
            // the wall (pickAt breaks ties the other way).
            if (onItem != null && onItem.getEntity() != selectedItem && (hit == null || onItem.getDistance() < hit.getDistance())) {
                FurnitureItem other = FurnitureObjectFactory.getInstance().findByName(onItem.getEntity().getName());
                // When that item is a furniture object with a part under the finger (getItemFor),
                // the part is the target; otherwise it is the item's own box.
                target = (other == null || other.getItemFor(picker) == null) ? onItem.getEntity() : other.getItemFor(picker);
            }
            currentPoint = (target == null) ? null : pointOn(picker, target);
        }
        dropValid = currentPoint != null;
    }

    /**
     * 在(x, y)放下拖动的对象：落在旋转按钮上则旋转，否则移动到该点
     */
    public void endTouch(float x, float y) {
        // Picking again at the lift point makes the drop land where the finger left, not at the
        // last move event.
        onTouchMove(x, y);
        FurnitureItem furniture = getSelectedFurniture();
        if (furniture != null && dropValid) {
            if (rotateHandle != null) {
                // The rotation runs from the point pressed on the handle to the point released on
                // it, and the panel is given the new integer angle.
                furniture.rotateBy(grabPoint, currentPoint);
                FloatingButtonManager.getInstance().setAngle(furniture.getAngleInt());
            } else {
                furniture.moveTo(currentPoint);
                // 对象归属其落点所在的楼层，如载入时一样
                furniture.setFloor(currentPoint.getOwner().getOwner());
                // 财富柜选出的对象放下后进入场景，并离开财富柜
                if (objectSelected) {
                    furniture.setVisible(true);
                    WealthBox.getInstance().removeItem(furniture.getName());
                }
            }
            RefreshScheduler.getInstance().schedule(furniture);
        }
        // Drag state is cleared whether or not the drop was applied; the selection itself stays.
        placementActive = false;
        objectSelected = false;
        dropValid = false;
        rotateHandle = null;
        grabPoint = null;
        currentPoint = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            gestureDetector.onTouchEvent(event);
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    // 财富柜选出的对象等待放置，按住选中家具或旋转按钮则拖动它
                    placementActive = grab(lastX, lastY) || objectSelected;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The span and midpoint of pointers 0 and 1 give the first pinch step its
                    // baseline; a third finger re-bases from the same two pointers.
                    lastSpan = getSpan(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() > 1) {
                        pinch(event);
                    } else if (placementActive) {
                        // 超出触摸阈值才开始拖动，单击不移动对象
                        if (dropValid || Math.hypot(event.getX() - lastX, event.getY() - lastY) > touchSlop) {
                            // lastX and lastY stay at the down point here, so with a slop of 16 a
                            // finger 10 px away does not drag and one 20 px away does; once
                            // dropValid is set, every move updates.
                            onTouchMove(event.getX(), event.getY());
                        }
                    } else {
                        // Orbiting uses the change since the previous event, then stores the new
                        // position as the base for the next one.
                        CameraManager.getInstance().rotate(event.getX() - lastX, event.getY() - lastY);
                        lastX = event.getX();
                        lastY = event.getY();
                        OverlayViewManager.getInstance().requestRender();
                    }
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    // 剩下的手指从当前位置继续环绕
                    int index = (event.getActionIndex() == 0) ? 1 : 0;
                    // If pointer 0 lifts, pointer 1's position becomes the base, so the camera
                    // does not jump when orbiting resumes.
                    lastX = event.getX(index);
                    lastY = event.getY(index);
                    break;
                case MotionEvent.ACTION_UP:
                    // An object from the wealth box reaches endTouch even without a valid point;
                    // endTouch picks again and places it only if that pick succeeds, but clears
                    // objectSelected either way.
                    if (placementActive && (dropValid || objectSelected)) {
                        endTouch(event.getX(), event.getY());
                    }
                    placementActive = false;
                    break;
                default:
                    break;
            }
            requestRender();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return true;
    }

    /**
     * 单击拾取：墙面、地面、天花与家具中最近者被选中
     */
    private void pickAt(float x, float y) {
        ScreenPicker picker = new ScreenPicker(x, y);
        EntityRegistry.NearestResult hit = WallFinder.getInstance().pickElement(picker, null);
        EntityRegistry.NearestResult onItem = AttachableRegistry.getInstance().findNearestAttachable(picker);
        // Ties go to the attachable item here, unlike in onTouchMove.
        if (onItem != null && (hit == null || onItem.getDistance() <= hit.getDistance())) {
            hit = onItem;
        }
        if (hit == null) {
            clearSelection();
            return;
        }
        touchPoint = pointOn(picker, hit.getEntity());
        FurnitureItem furniture = FurnitureObjectFactory.getInstance().findByName(hit.getEntity().getName());
        // For furniture, the part under the finger is selected if findItem finds one; otherwise
        // the whole hit box is selected.
        OrientedBox box = (furniture == null) ? null : furniture.findItem(picker);
        selectItem((box == null) ? hit.getEntity() : box);
    }

    /**
     * 按下时是否按住了选中家具的旋转按钮或家具本身
     */
    private boolean grab(float x, float y) {
        if (getSelectedFurniture() == null) {
            return false;
        }
        ScreenPicker picker = new ScreenPicker(x, y);
        EntityRegistry.NearestResult handle = NearestRegistry.getInstance().findNearest(picker);
        OrientedBox target = (handle == null) ? selectedItem : handle.getEntity();
        // A negative distance is treated as a miss, and the press then orbits the camera unless an
        // object from the wealth box awaits placement.
        if (picker.pickDistance(target) < 0) {
            return false;
        }
        rotateHandle = (handle == null) ? null : target;
        grabPoint = pointOn(picker, target);
        dropValid = false;
        return true;
    }

    /**
     * 两指距离变化大于中点移动时缩放，否则平移
     */
    private void pinch(MotionEvent event) {
        float span = getSpan(event);
        float x = (event.getX(0) + event.getX(1)) / 2;
        float y = (event.getY(0) + event.getY(1)) / 2;
        // Zoom wins when the span changes more than the midpoint moves: span 200 to 230 with the
        // midpoint moving 5 px zooms, while span 200 to 203 with the midpoint moving 20 px pans.
        if (lastSpan > 0 && Math.abs(span - lastSpan) > Math.hypot(x - lastX, y - lastY)) {
            CameraManager.getInstance().zoom(lastSpan, span);
        } else {
            CameraManager.getInstance().pan(x - lastX, y - lastY);
        }
        lastSpan = span;
        lastX = x;
        lastY = y;
        OverlayViewManager.getInstance().requestRender();
    }

    private float getSpan(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private FurnitureItem getSelectedFurniture() {
        if (selectedItem == null) {
            return null;
        }
        return FurnitureObjectFactory.getInstance().findByName(selectedItem.getName());
    }

    /**
     * Tags the picked point with the box it lies on, and endTouch follows that owner chain to set
     * the floor; the result is null when the ray misses the box.
     */
    private static Point3D pointOn(ScreenPicker picker, OrientedBox box) {
        Point3D point = picker.pickPoint(box);
        if (point != null) {
            point.setOwner(box);
        }
        return point;
    }
}
