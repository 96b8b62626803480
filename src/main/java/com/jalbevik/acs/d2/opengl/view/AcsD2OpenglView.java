/*
 * Runs a 2D floor-plan editor on an OpenGL surface. It turns touches into panning, pinch zooming,
 * placing wall and ceiling nodes, and selecting wall points, ceiling points, lines, rooms and
 * openings, and it opens a popup menu for each kind of item. onTouchEvent first offers each event
 * to the overlay menu, then updates pointer state in handlePointerAction, then feeds the
 * GestureDetector, whose listener sends confirmed taps to handleTouchAt, double taps to
 * handleDoubleTapEvent and scrolls to the pan or pinch code. Edits go to singleton stores, and
 * each visible change is followed by requestRender because the surface only redraws when asked.
 * Pan and pinch anchors use zero to mean "not set yet", and menu listeners change the same
 * placingMode, isDrag, isFlat and selection fields that the touch handlers read.
 */
package com.jalbevik.acs.d2.opengl.view;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.opengl.GLSurfaceView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import app.geometry.AlignmentGuides;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.geometry.GestureState;
import plan.Session;

import com.jalbevik.acs.d2.D2Activity;

import app.display.DisplayConfig;

import app.error.ErrorReporter;
import common.LongPressHelper;

import java.util.List;

import app.account.MemberManager;

/**
 * The lint suppressions cover inflating menu layouts with a null parent and handling touches in
 * onTouchEvent and the menu touch listeners without calling performClick.
 */
@SuppressLint({"InflateParams", "ClickableViewAccessibility"})
public class AcsD2OpenglView extends GLSurfaceView {

    // Set in init by casting the constructor's context, so the view must be created inside a
    // D2Activity. It is static, so every instance shares the activity of the one built last; menus
    // and dialogs are inflated against it.
    private static D2Activity activity;
    public static boolean editingLayout = false;

    // True between ACTION_DOWN and ACTION_UP in onTouchEvent, and cleared again by stopEditing;
    // other code can read it to tell whether a finger is down.
    public static boolean touchActive = false;

    // Its zoom and pan live in the static fields DisplayConfig.scale, offsetX and offsetY, which
    // handleScale, dragView and the offset methods write directly.
    private DisplayConfig renderer = null;
    // Finger span at the previous zoom step. Zero means no reference yet, so handleScale only
    // records the current span; onScroll then copies currentDistance here so each step is relative
    // to the last one.
    private float firstDistance = 0f;
    private float currentDistance = 0f;
    // Zoom bounds. A step that would take DisplayConfig.scale above 40 or below 0.05 is dropped
    // whole, not clamped to the bound.
    public static float maxScale = 40f;
    public static float minScale = 0.05f;

    private GestureDetector gestureDetector;
    // Holds the last node returned when a wall node or ceiling point is added; it is only written
    // in this class.
    private static app.floorplan.Point3D pendingPoint = null;

    // Started on every down and ended on every up. onScroll uses isActive() together with
    // pointerCount to choose between single-finger handling and the two-finger pinch path. On
    // ACTION_CANCEL it is replaced with a new instance.
    private GestureState gestureState = new GestureState();
    // Refreshed from each event in handlePointerAction before the GestureDetector runs, so
    // onScroll sees the finger count of the current move.
    private int pointerCount = 0;
    private LongPressHelper longPressMonitor = new LongPressHelper();

    // Set by calcPinchGesture once both fingers have moved more than 20 px from their anchors.
    // While it stays set, every two-finger move zooms, until a pointer-up or a tap resets it.
    private boolean fix = false;
    // True when trySelectObject found the touch near the selected point. In placing mode it
    // decides whether a move drags that point or pans the view, and whether a tap commits the
    // point.
    private boolean isDrag = false;
    // Chooses the store for point edits: true sends them to FlatCeilingStore, false to
    // FlatRoomLayout. A double tap sets it to false and switches it to true only when it hits a
    // ceiling point.
    private boolean isFlat = false;
    // Set by any handled single-finger move; the next ACTION_UP clears it and replays the release
    // as a tap.
    private boolean moved = false;
    // Positions of finger 0 and finger 1 when the current pinch began. firstX0 equal to zero means
    // no anchor has been taken yet.
    private float firstX0 = 0f;
    private float firstY0 = 0f;
    private float firstX1 = 0f;
    private float firstY1 = 0f;

    // The opening picked by a double tap; showObjectMenu sets it and marks it reversed.
    // copiedObject is the clone made by the copy button, and getObject prefers the clone when
    // deciding what a tap places.
    public app.geometry.PlaneItem selectedObject = null;
    public app.geometry.PlaneItem copiedObject = null;

    // Control-panel callback for ceiling edits: when the panel hides, the ceiling store exports
    // its room. editCeilingLine and EditWallTouchListener pass it.
    class RefreshRoomCallback implements app.overlay2.VisibilityCallback {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
            FlatCeilingStore.getInstance().exportRoom();
        }
    }

    // Control-panel callback for wall edits: when the panel hides, the wall layout exports its
    // room. RoomCreateTouchListener and EditOpeningTouchListener pass it.
    class RefreshWallCallback implements app.overlay2.VisibilityCallback {
        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
            FlatRoomLayout.getInstance().exportRoom();
        }
    }

    // Created by layout inflation. An exception during init is reported instead of thrown, so the
    // view still exists but may have no renderer or gesture detector.
    public AcsD2OpenglView(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            init(context);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // True when any of three overlays is open. A double tap that arrives while one is open only
    // closes everything through deselectAll.
    private boolean isEditMenuShowing() {
        return app.overlay4.OverlayMenu.getInstance().isEditMenuShowing()
                || app.overlay4.D2ControlPanel.getInstance().isShowing()
                || app.overlay4.EditMenu.getInstance().isShowing();
    }

    // Snaps the tapped point through SelectionHighlight before giving it to the wall layout. An
    // undo state is recorded only when the layout returns a node, and only then is the first-wall
    // length prompt checked.
    private void addWallNode(app.floorplan.Point3D intersectionPoint) {
        if (intersectionPoint == null) {
            return;
        }
        intersectionPoint = app.geometry.SelectionHighlight.getInstance().offsetPoint(intersectionPoint);
        pendingPoint = FlatRoomLayout.getInstance().addNodeUndoable(intersectionPoint);
        if (pendingPoint != null) {
            app.geometry.UndoHistory.getInstance().recordState();
            checkFirstWallPrompt();
        }
    }

    // Checks only the OverlayMenu edit menu, a narrower test than isEditMenuShowing; moves and
    // taps that would add geometry stop while that menu is open.
    private boolean isInteractive() {
        return !app.overlay4.OverlayMenu.getInstance().isEditMenuShowing();
    }

    // True when there is a held opening or a selected wall or ceiling line. handleTouchAt then
    // treats the tap as a commit and clears all selection state afterwards.
    private boolean hasPendingEdit(app.geometry.PlaneItem openingSelected) {
        app.geometry.LineSegment selectedWallLine = FlatRoomLayout.getInstance().getSelectedLine();
        app.geometry.LineSegment selectedCeilingLine = FlatCeilingStore.getInstance().getSelectedLine();
        return (
                openingSelected != null
                        || selectedWallLine != null
                        || selectedCeilingLine != null);
    }

    // Refuses while a wall node is pending, so a wall being drawn takes priority over ceiling
    // points. Otherwise it allows the point only when the ceiling store finds a nearest point for
    // it.
    private boolean canAddCeilingPoint(app.floorplan.Point3D frontPoint) {
        if (FlatRoomLayout.getInstance().getPendingNode() != null) {
            return false;
        }
        return FlatCeilingStore.getInstance().findNearestPoint(frontPoint) != null;
    }

    // Edits that change the plan go through this check, which asks MemberManager for permission.
    private boolean isEditAllowed() {
        if (!MemberManager.getInstance().checkPermission()) {
            return false;
        }
        return true;
    }

    // Clears drag targets and resets the flip on both the selected and the copied opening before
    // dropping them. It runs after a placement, after a delete or cancel, and when the object menu
    // closes.
    private void clearObjectState() {
        FlatRoomLayout.getInstance().clearDragTargets();
        if (selectedObject != null) {
            selectedObject.resetFlip();
            selectedObject = null;
        }
        if (copiedObject != null) {
            copiedObject.resetFlip();
            copiedObject = null;
        }
    }

    // Grabs the selected point only when the touch is near it, in the store chosen by isFlat.
    // Selecting the point under the finger lets later moves apply to it; on a miss isDrag becomes
    // false and moves pan instead.
    private void trySelectObject(app.floorplan.Point3D selectPoint) {
        if (isFlat) {
            isDrag = FlatCeilingStore.getInstance().isNearSelected(selectPoint);
            if (isDrag) {
                FlatCeilingStore.getInstance().selectPointAt(selectPoint);
            }
        }
        else {
            isDrag = FlatRoomLayout.getInstance().isNearSelected(selectPoint);
            if (isDrag) {
                FlatRoomLayout.getInstance().selectPointAt(selectPoint);
            }
        }
    }

    // Sorts a two-finger move by which finger stayed put. The first call after a reset stores both
    // positions and returns -1. Later calls return 0 when finger 0 moved at most 20 px and finger
    // 1 more, and 1 for the reverse. Example: finger 0 moved 5 px and finger 1 moved 40 px, so the
    // result is 0 and the view pans with finger 1. When both moved more than 20 px, fix is set and
    // -1 comes back; when both stayed within 20 px, the result is -1 without fix, which the caller
    // also treats as a zoom step.
    private int calcPinchGesture(MotionEvent event) {
        int result = -1;
        float x0 = event.getX(0);
        float y0 = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        // handlePointerAction and handleTouchAt zero the anchors, so this branch starts a new
        // measurement after every pointer-up or tap.
        if (firstX0 == 0f) {
            firstX0 = x0;
            firstY0 = y0;
            firstX1 = x1;
            firstY1 = y1;
            return -1;
        }
        float dX0 = x0 - firstX0;
        float dY0 = y0 - firstY0;
        float distance0 = (float) Math.sqrt((dX0 * dX0) + (dY0 * dY0));
        float dX1 = x1 - firstX1;
        float dY1 = y1 - firstY1;
        float distance1 = (float) Math.sqrt((dX1 * dX1) + (dY1 * dY1));

        if (distance0 <= 20f && distance1 > 20f) {
            result = 0;
        }
        else if (distance1 <= 20f && distance0 > 20f) {
            result = 1;
        }
        else if (distance0 > 20f && distance1 > 20f) {
            fix = true;
        }
        return result;
    }

    // The OpenGL ES 2 context version has to be set before setRenderer, and the render mode can
    // only be set after it. With RENDERMODE_WHEN_DIRTY nothing redraws unless requestRender is
    // called, which is why almost every handler calls it.
    private void init(Context context) {
        activity = (D2Activity) context;

        setEGLContextClientVersion(2);
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Long presses have to be enabled on both the view and the detector, or onLongPress never
        // fires.
        setLongClickable(true);
        gestureDetector.setIsLongpressEnabled(true);
        ViewConfiguration.getLongPressTimeout();
        renderer = new DisplayConfig();
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    // Runs before the GestureDetector on every event. A pointer-up clears the pan anchor, the
    // pinch anchors, fix and firstDistance, so the finger that remains does not jump the view by
    // the distance from an old anchor.
    private void handlePointerAction(MotionEvent event) {
        pointerCount = event.getPointerCount();
        // Masking drops the pointer-index bits, so a down or up of any finger matches the
        // POINTER_DOWN and POINTER_UP cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                gestureState.begin();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                gestureState.end();
                lastX = 0f;
                lastY = 0f;
                firstX0 = 0f;
                firstX1 = 0f;
                firstY0 = 0f;
                firstY1 = 0f;
                fix = false;
                firstDistance = 0f;
                break;
            case MotionEvent.ACTION_UP:
                gestureState.end();
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stream throws away all gesture tracking instead of ending it, so no
                // begin/end count can be left unbalanced.
                gestureState = new GestureState();
                break;
        }
    }

    // Every callback returns true so the detector treats the gesture as consumed. Each one that
    // does work wraps it in a try block that reports exceptions, so a failing edit does not break
    // touch handling.
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        /**
         * Fires only after the detector has ruled out a second tap, so a double tap never also
         * counts as a single tap here.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            try {
                handleSingleTapConfirmed(event);
                requestRender();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            try {
                // While a menu or panel is open, a double tap only closes everything and does not
                // hit-test the plan.
                if (isEditMenuShowing()) {
                    deselectAll();
                    return true;
                }
                // The session and the long-press monitor are cancelled before the hit test, so a
                // menu opened by this double tap is not followed by stale long-press or session
                // handling.
                Session.getInstance().cancel();
                longPressMonitor.cancel();
                handleDoubleTapEvent(event);
                requestRender();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            super.onShowPress(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            try {
                handleLongPressEvent(event);
                requestRender();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }

        }

        @Override
        public boolean onFling(MotionEvent event, MotionEvent moveEvent, float arg2, float arg3) {
            return true;
        }

        /**
         * Picks the move handling by finger count and gesture state: one finger pans the view or
         * moves a point, two fingers zoom or pan with the finger that is moving.
         */
        @Override
        public boolean onScroll(MotionEvent event, MotionEvent moveEvent, float arg2, float arg3) {
            try {
                if (pointerCount == 1 && !gestureState.isActive()) {
                    handleTouchMove(moveEvent);
                } else if (pointerCount == 2 && gestureState.isActive()) {
                    int result = calcPinchGesture(moveEvent);
                    if (result < 0 || fix) {
                        handleScale(moveEvent);
                        // Makes zoom incremental. Example: when the span grows from 200 px to 220
                        // px, scale is multiplied by 1.1, and the next step is measured against
                        // 220.
                        firstDistance = currentDistance;
                    }
                    else {
                        dragOtherPointer(moveEvent, result);
                    }
                }
                requestRender();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return true;
        }

    }

    // Called on ACTION_DOWN. With an opening selected, it moves the opening's drag target. In
    // placing mode, it decides whether the finger grabbed the selected point. Otherwise it updates
    // the snapping highlight under the finger.
    private void handleTouchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (app.overlay4.EditMenu.getInstance().isShowing()) {
            return;
        }
        // Converts the screen pixel to plan coordinates using the overlay activity's stored screen
        // size; every hit test in this class goes through this projection.
        app.floorplan.Point3D touchPoint = new app.collision.ViewportPoint(x, y)
                .unprojectNear(app.overlay2.MainOverlayActivity.screenWidth, app.overlay2.MainOverlayActivity.screenHeight);
        if (selectedObject != null) {
            selectAtPoint(x, y);
        } else if (placingMode) {
            trySelectObject(touchPoint);
        } else {
            app.geometry.SelectionHighlight.getInstance().updateSelection(touchPoint);
        }
    }

    // A long press outside placing mode clears the hover preview in both stores, which ends the
    // rubber-band line of a node being placed.
    private void handleLongPressEvent(MotionEvent event) {
        if (placingMode) {
            return;
        }
        FlatRoomLayout.getInstance().setHoverPoint(null);
        FlatCeilingStore.getInstance().setHoverPoint(null);
    }

    // Single-finger move. It sets moved so that the release is replayed as a tap, which is how a
    // dragged point or hover gets committed.
    private void handleTouchMove(MotionEvent event) {
        if (app.overlay4.EditMenu.getInstance().isShowing()) {
            return;
        }
        moved = true;
        if (selectedObject != null) {
            selectAtPoint(event.getX(), event.getY());
            return;
        }
        app.floorplan.Point3D touchPoint = new app.collision.ViewportPoint(event.getX(), event.getY())
                .unprojectNear(app.overlay2.MainOverlayActivity.screenWidth, app.overlay2.MainOverlayActivity.screenHeight);
        if (placingMode) {
            // In placing mode, a finger that missed the selected point pans the view instead of
            // moving it.
            if (!isDrag) {
                dragView(event.getX(), event.getY());
                return;
            }
            if (isFlat) {
                FlatCeilingStore.getInstance().moveSelectedPointTo(touchPoint);
            }
            else {
                FlatRoomLayout.getInstance().moveSelectedPointTo(touchPoint);
            }
        } else {
            if (!isInteractive()) {
                return;
            }
            // While drawing with a highlight, the move previews the next wall: the node under the
            // hover becomes the pending start if none exists, and the snapped finger position
            // becomes the hover end.
            if (app.geometry.SelectionHighlight.getInstance().isSelected()) {
                app.floorplan.Point3D pendingWallNode = FlatRoomLayout.getInstance().getPendingNode();
                if (pendingWallNode == null) {
                    app.floorplan.Point3D hoverWallNode = FlatRoomLayout.getInstance().getHoverNode();
                    FlatRoomLayout.getInstance().setPendingNode(hoverWallNode);
                }
                app.floorplan.Point3D newPoint = app.geometry.SelectionHighlight.getInstance().offsetPoint(touchPoint);
                FlatRoomLayout.getInstance().setHoverPoint(newPoint);
                return;
            }
            dragView(event.getX(), event.getY());
        }
    }

    // result names the finger that held still, so the other one pans. Example: result 0 means
    // finger 0 stayed within 20 px, so index 1 drives dragView.
    private void dragOtherPointer(MotionEvent event, int result) {
        int idx = (result == 0 ? 1 : 0);
        float x = event.getX(idx);
        float y = event.getY(idx);
        dragView(x, y);
    }

    // Reached from a confirmed tap and from ACTION_UP after a move, so a move that ends commits
    // the same way a tap does.
    private void handleSingleTapConfirmed(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (app.overlay4.EditMenu.getInstance().isShowing()) {
            return;
        }
        handleTouchAt(x, y);
    }

    // Hit-tests in a fixed order and opens the menu for the first hit: wall node, ceiling point,
    // opening, then, only while the ruler is enabled, ceiling line and wall line, then ceiling
    // polygon, and last wall room. A miss on all of them only clears state.
    private void handleDoubleTapEvent(MotionEvent event) {
        if (!isEditAllowed()) {
            return;
        }
        // Outside placing mode, a double tap drops any wall node still pending and both hover
        // previews.
        if (!placingMode) {
            FlatRoomLayout.getInstance().setPendingNode(null);
            FlatRoomLayout.getInstance().setHoverPoint(null);
            FlatCeilingStore.getInstance().setHoverPoint(null);
        }
        if (selectedObject != null) {
            deselectAll();
        }
        requestRender();
        app.collision.ViewportPoint point = new app.collision.ViewportPoint(event.getX(), event.getY());
        // Reset before the tests, so only a ceiling point hit leaves isFlat true for the menu
        // listeners that read it later.
        isFlat = false;
        app.floorplan.Point3D touchPoint = point.unprojectNear(app.overlay2.MainOverlayActivity.screenWidth, app.overlay2.MainOverlayActivity.screenHeight);
        app.floorplan.Point3D node = FlatRoomLayout.getInstance().findPointAt(touchPoint);
        if (node != null) {
            FlatRoomLayout.getInstance().setSelectedPoint(node);
            showWallPointMenu(node);
            return;
        }
        app.floorplan.Point3D p3 = FlatCeilingStore.getInstance().findPointAt(touchPoint);
        if (p3 != null) {
            isFlat = true;
            FlatCeilingStore.getInstance().setSelectedPoint(p3);
            showCeilingPointMenu(p3);
            return;
        }
        app.geometry.PlaneItem opening = app.geometry.OpeningManager.getInstance().pickOpening(touchPoint);
        if (opening != null) {
            showObjectMenu(opening);
            return;
        }
        if (app.geometry.RulerController.getInstance().isEnabled()) {
            app.geometry.LineSegment segment = FlatCeilingStore.getInstance().findClosestLine(touchPoint);
            if (segment != null) {
                FlatCeilingStore.getInstance().setSelectedLine(segment);
                editCeilingLine(segment);
                return;
            }
            app.geometry.LineSegment line = FlatRoomLayout.getInstance().findClosestLine(touchPoint);
            if (line != null) {
                FlatRoomLayout.getInstance().setSelectedLine(line);
                showWallMenu(line);
                return;
            }
        }
        app.geometry.Polygon flat = FlatCeilingStore.getInstance().findRoomContaining(touchPoint);
        if (flat != null) {
            FlatCeilingStore.getInstance().setFocusedRoom(flat);
            showCeilingMenu(flat, touchPoint);
            return;
        }
        app.geometry.Polygon room = FlatRoomLayout.getInstance().findRoomAtPoint(touchPoint);
        if (room != null) {
            FlatRoomLayout.getInstance().setFocusedRoom(room);
            showRoomMenu(room, touchPoint);
        }
    }

    // Straight-line distance between the first two pointers. Example: fingers at (0,0) and (30,40)
    // give 50.
    private float getPinchSpan(MotionEvent event) {
        float xSpan = event.getX(0) - event.getX(1);
        float ySpan = event.getY(0) - event.getY(1);
        return (float) Math.sqrt((xSpan * xSpan) + (ySpan * ySpan));
    }

    // Multiplies the zoom by the ratio of the new span to the previous one. Example: firstDistance
    // 100, span now 150, scale 2, so dimension is 3 and is applied; at scale 30 the same gesture
    // gives 45, which is above 40 and is ignored. Spans of 20 px or less are skipped, so fingers
    // that nearly touch cannot cause a huge ratio.
    private void handleScale(MotionEvent event) {
        currentDistance = getPinchSpan(event);
        if (firstDistance == 0f) {
            return;
        }
        if (currentDistance <= 20) {
            return;
        }

        float scaleFactor = currentDistance / firstDistance;
        float dimension = DisplayConfig.scale * scaleFactor;
        if (dimension > maxScale) {
            return;
        }

        if (dimension < minScale) {
            return;
        }
        DisplayConfig.scale = dimension;
        AlignmentGuides.getInstance().refreshGuides();
        // When the toolbar toggle is checked, the image quad is scaled by the inverse ratio, 1/1.5
        // in the example above.
        if (!app.overlay4.ToolbarManager.ToolButtons.getInstance().isChecked()) {
            return;
        }
        app.geometry.ImageQuadManager.getInstance().scale(1.0F / scaleFactor);
    }

    // Public so other code can steer a selection by screen position. In draw mode it moves the
    // snapped hover end of the wall being drawn; otherwise it hands the plan point to the layout
    // as the drag target of selectedObject.
    public void selectAtPoint(float x, float y) {
        try {
            final app.collision.ViewportPoint point = new app.collision.ViewportPoint(x, y);
            app.floorplan.Point3D touchPoint = point.unprojectNear(app.overlay2.MainOverlayActivity.screenWidth, app.overlay2.MainOverlayActivity.screenHeight);
            if (app.overlay4.DrawManager.getInstance().isDrawing()) {
                touchPoint = app.geometry.SelectionHighlight.getInstance().offsetPoint(touchPoint);
                FlatRoomLayout.getInstance().setHoverPoint(touchPoint);
                return;
            }
            FlatRoomLayout.getInstance().setDragTarget(touchPoint, selectedObject);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // Empties every store the editor uses: wall layout, ceiling, openings, ruler, scene objects
    // and house storage. Selections and overlays are cleared in between.
    public void resetAll() {
        // 清除室内布局
        FlatRoomLayout.getInstance().clear();
        // 清除吊顶布局
        FlatCeilingStore.getInstance().clear();
        // 清除窗户门布局
        app.geometry.OpeningManager.getInstance().clearOpenings();
        // 尺子
        app.geometry.RulerController.getInstance().reset();
        deselectAll();
        // 重绘
        requestRender();
        // 清除场景对象
        app.selsalio.SelsaLioFactory.getInstance().resetAll();
        // 清除室内相关的对象
        app.house.HouseStore.getInstance().clearStorage();
    }

    // Clears the selected opening's reversed mark, leaves placing mode, closes the three overlays
    // and clears the selections in both stores. It does not redraw; callers request a render
    // themselves.
    public void deselectAll() {
        if (selectedObject != null) {
            selectedObject.setReversed(false);
            selectedObject = null;
        }
        placingMode = false;
        app.overlay4.OverlayMenu.getInstance().hideEditMenu();
        app.overlay4.D2ControlPanel.getInstance().collapse();
        app.overlay4.EditMenu.getInstance().dismiss();
        FlatRoomLayout.getInstance().clearAllSelections();
        FlatCeilingStore.getInstance().clearAllSelections();
    }

    // True while a point or line chosen from a menu is being edited through the control panel.
    // Moves then drag that item or pan, and the next tap commits or cancels it through
    // handleTouchAt.
    private boolean placingMode = false;
    // Menu for a ceiling point. Its edit button enters placing mode on the point and its delete
    // button asks before removing it. Dismissing the panel clears ceiling selections unless the
    // panel's isConsumed() returns true.
    private void showCeilingPointMenu(final app.floorplan.Point3D finalP3) {
        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The same d2_edit_menu layout backs several menus; only the listeners attached to its ok
        // and delete controls differ.
        View panelView = inflater.inflate(R.layout.d2_edit_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                FlatCeilingStore.getInstance().clearAllSelections();
                requestRender();
            }

        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        // One listener goes on both the icon button and its label, so touching either one gives
        // the same result.
        EditWallTouchListener onTouchListener = new EditWallTouchListener(panel, okButton, okText, finalP3);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);
        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteWallConfirmListener onTouchListener2 = new DeleteWallConfirmListener(panel, deleteButton, deleteText, finalP3);
        deleteButton.setOnTouchListener(onTouchListener2);
        deleteText.setOnTouchListener(onTouchListener2);
    }

    // Menu for a ceiling polygon: ok binds it to the edit menu and delete asks before removing it.
    // Dismissing the panel without consuming it drops the focused ceiling room.
    private void showCeilingMenu(final app.geometry.Polygon item, app.floorplan.Point3D touchPoint) {
        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panelView = inflater.inflate(R.layout.d2_edit_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                FlatCeilingStore.getInstance().setFocusedRoom(null);
                requestRender();
            }
        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        SelectSpaceTouchListener onTouchListener = new SelectSpaceTouchListener(panel, okButton, okText, item);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);
        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteSpaceConfirmListener onTouchListener2 = new DeleteSpaceConfirmListener(panel, deleteButton, deleteText, item);
        deleteButton.setOnTouchListener(onTouchListener2);
        deleteText.setOnTouchListener(onTouchListener2);
    }

    // Enters placing mode for a ceiling line. It opens the control panel with a callback that
    // exports the ceiling room when the panel hides, and builds alignment guides from the line's
    // points.
    private void editCeilingLine(final app.geometry.LineSegment wall) {
        if (wall == null) {
            return;
        }
        placingMode = true;
        app.overlay4.D2ControlPanel.getInstance().layout(null, new RefreshRoomCallback(), false);
        AlignmentGuides.getInstance().rebuildGuides(wall.toList());
    }

    // Shows the length prompt only for the very first wall: the ruler has no positive value, no
    // rooms exist and exactly one wall line is present. That first length then sets the plan's
    // ruler.
    private void checkFirstWallPrompt() {
        if (app.geometry.RulerController.getInstance().getValue() > 0) {
            return;
        }
        if (FlatRoomLayout.getInstance().getRooms().size() > 0) {
            return;
        }
        List<app.geometry.LineSegment> lines = FlatRoomLayout.getInstance().getWallLines();
        if (lines.size() != 1) {
            return;
        }
        final app.geometry.LineSegment room = lines.get(0);
        if (room == null) {
            return;
        }
        promptWallLength(room);
    }

    // Asks for the length of a wall and feeds the answer to the ruler. The endpoints are copied
    // before use. When the measured distance is not positive, 400 is used and set on the ruler at
    // once, so the plan has a ruler value even if the dialog is cancelled.
    private void promptWallLength(final app.geometry.LineSegment wall) {
        final app.floorplan.Point3D startPoint = wall.getStart().copy();
        final app.floorplan.Point3D endPoint = wall.getEnd().copy();
        int distance = app.geometry.RulerController.getInstance().distance(startPoint, endPoint);
        if (distance <= 0) {
            distance = 400;
            app.geometry.RulerController.getInstance().setRuler(startPoint,endPoint,distance);
            FlatRoomLayout.getInstance().redraw();
        }
        final String strDistance = distance + "";
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogView = inflater.inflate(R.layout.d2_wall_length_dialog, null);
        final EditText input = (EditText) dialogView.findViewById(R.id.wall_length_input);
        input.setText(strDistance);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips leading zeros while typing: "0400" becomes "400" and "0" becomes empty.
                // The cursor is moved to the end. The setText call fires this listener again, but
                // the new text no longer starts with 0, so it stops.
                if (s.toString().trim().startsWith("0")) {
                    String str = s.toString().trim().replaceFirst("^0*", "");
                    input.setText(str);
                    input.setSelection(str.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, dialogView);
        builder.setTitle("墙长").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    String newValue = input.getText().toString().trim();
                    // Empty input keeps the current ruler. Text that Integer.valueOf rejects
                    // throws, and the exception is reported before the selections are cleared.
                    if (!newValue.isEmpty()) {
                        app.geometry.RulerController.getInstance().setRuler(startPoint, endPoint,Integer.valueOf(newValue));
                    }
                    FlatCeilingStore.getInstance().setSelectedLine(null);
                    FlatRoomLayout.getInstance().setSelectedLine(null);
                    FlatRoomLayout.getInstance().redraw();
                    requestRender();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FlatCeilingStore.getInstance().setSelectedLine(null);
                FlatRoomLayout.getInstance().setSelectedLine(null);
                FlatRoomLayout.getInstance().redraw();
                requestRender();
            }
        });
        builder.show();
    }

    // Menu for an opening. Other selections are cleared first, then the opening becomes
    // selectedObject and is marked reversed. Dismissing the panel without consuming it releases
    // the opening and any copy.
    private void showObjectMenu(app.geometry.PlaneItem opening) {
        deselectAll();
        selectedObject= opening;
        opening.setReversed(true);

        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panelView = inflater.inflate(R.layout.d2_opening_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                clearObjectState();
                requestRender();
            }

        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        // Three actions: ok edits the opening through the control panel, copy prepares a clone for
        // the next tap, and delete asks before removing it.
        PlaceCurrentObjectListener onTouchListener = new PlaceCurrentObjectListener(panel, okButton, okText);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);

        ImageButton ok2Button = (ImageButton) panelView.findViewById(R.id.menu_copy_button);
        Button ok2Text = (Button) panelView.findViewById(R.id.menu_copy_label);
        CopyObjectTouchListener onTouchListener2 = new CopyObjectTouchListener(panel, ok2Button, ok2Text);
        ok2Button.setOnTouchListener(onTouchListener2);
        ok2Text.setOnTouchListener(onTouchListener2);

        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteCurrentObjectListener onTouchListener3 = new DeleteCurrentObjectListener(panel, deleteButton, deleteText);
        deleteButton.setOnTouchListener(onTouchListener3);
        deleteText.setOnTouchListener(onTouchListener3);
    }

    // Menu for a wall line: ok opens the control panel on the matching wall handler and delete
    // asks before removing the line. Dismissing the panel without consuming it clears wall
    // selections.
    private void showWallMenu(final app.geometry.LineSegment room) {
        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panelView = inflater.inflate(R.layout.d2_edit_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                FlatRoomLayout.getInstance().clearAllSelections();
                requestRender();
            }
        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        RoomCreateTouchListener onTouchListener = new RoomCreateTouchListener(panel, okButton, okText, room);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);
        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteRoomConfirmListener onTouchListener2 = new DeleteRoomConfirmListener(panel, deleteButton, deleteText, room);
        deleteButton.setOnTouchListener(onTouchListener2);
        deleteText.setOnTouchListener(onTouchListener2);
    }

    // Menu for a wall node: ok enters placing mode to drag the node and delete asks before
    // removing it. Dismissing the panel without consuming it clears the selected wall point.
    private void showWallPointMenu(final app.floorplan.Point3D wall) {
        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panelView = inflater.inflate(R.layout.d2_edit_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                FlatRoomLayout.getInstance().setSelectedPoint(null);
                requestRender();
            }

        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        EditOpeningTouchListener onTouchListener = new EditOpeningTouchListener(panel, okButton, okText, wall);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);

        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteOpeningConfirmListener onTouchListener2 = new DeleteOpeningConfirmListener(panel, deleteButton, deleteText, wall);
        deleteButton.setOnTouchListener(onTouchListener2);
        deleteText.setOnTouchListener(onTouchListener2);
    }

    // Menu for a wall room: ok opens the name dialog and delete asks before removing the room.
    // Dismissing the panel without consuming it drops the focused room.
    private void showRoomMenu(final app.geometry.Polygon room, app.floorplan.Point3D hitPoint) {
        // inflate menu
        LayoutInflater inflater = LayoutInflater.from(activity);
        View panelView = inflater.inflate(R.layout.d2_edit_menu, null);
        final app.dialog.TogglePanel panel = new app.dialog.TogglePanel(activity, panelView, true);
        panel.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (panel.isConsumed()) {
                    return;
                }
                FlatRoomLayout.getInstance().setFocusedRoom(null);
                requestRender();
            }
        });
        panel.show();
        ImageButton okButton = (ImageButton) panelView.findViewById(R.id.menu_ok_button);
        Button okText = (Button) panelView.findViewById(R.id.menu_ok_label);
        RenameSpaceTouchListener onTouchListener = new RenameSpaceTouchListener(panel, okButton, okText, room);
        okButton.setOnTouchListener(onTouchListener);
        okText.setOnTouchListener(onTouchListener);
        ImageButton deleteButton = (ImageButton) panelView.findViewById(R.id.menu_delete_button);
        Button deleteText = (Button) panelView.findViewById(R.id.menu_delete_label);
        DeleteItemConfirmListener onTouchListener2 = new DeleteItemConfirmListener(panel, deleteButton, deleteText, room);
        deleteButton.setOnTouchListener(onTouchListener2);
        deleteText.setOnTouchListener(onTouchListener2);
    }

    // Like deselectAll, but it also marks the touch inactive and redraws, and it leaves the
    // OverlayMenu edit menu as it is.
    public void stopEditing() {
        touchActive = false;
        if (selectedObject != null) {
            selectedObject.setReversed(false);
            selectedObject = null;
        }
        placingMode = false;
        app.overlay4.D2ControlPanel.getInstance().collapse();
        app.overlay4.EditMenu.getInstance().dismiss();
        FlatRoomLayout.getInstance().clearAllSelections();
        FlatCeilingStore.getInstance().clearAllSelections();
        requestRender();
    }

    // Synchronized with onTouchEvent and the offset methods, so a flip from another caller does
    // not interleave with touch handling.
    public synchronized void flipSelectedObject() {
        try {
            if (selectedObject != null) {
                app.geometry.OpeningManager.getInstance().flipOpening(selectedObject);
                // 重绘
                requestRender();
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // The overlay menu gets each event first and consumes it when it returns true. Pointer state
    // is updated before the detector runs, so the detector's callbacks see this event's finger
    // count.
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        try {
            if (app.overlay4.OverlayMenu.getInstance().dispatchTouch(event)) {
                return true;
            }
            handlePointerAction(event);
            gestureDetector.onTouchEvent(event);
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if (action == MotionEvent.ACTION_DOWN) {
                touchActive = true;
                longPressMonitor.start();
                // If the long-press monitor is already marked as triggered when the finger comes
                // down, that flag is reset and the down is swallowed without hit-testing.
                if (longPressMonitor.isTriggered()) {
                    longPressMonitor.reset();
                    return true;
                }
                handleTouchDown(event);
            } else if (action == MotionEvent.ACTION_UP) {
                touchActive = false;
                // a finished move is treated like a tap at the release point
                if (moved) {
                    moved = false;
                    handleSingleTapConfirmed(event);
                }
                // Actions other than down and up return early, because the detector's callbacks
                // render for moves themselves.
                longPressMonitor.stop();
            } else {
                return true;
            }
            requestRender();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
        return true;
    }

    // Pans by finger movement. The first call after a reset only records the anchor. Moves under
    // 10 (as measured by gestureState.distance) leave the anchor where it was, so slow drags add
    // up until they pass the threshold. Nothing happens while the aligner reports no positive
    // width or height.
    private void dragView(float x, float y) {
        if (lastX == 0f) {
            lastX = x;
            lastY = y;
            return;
        }
        if (gestureState.distance(x, y, lastX, lastY) < 10) {
            return;
        }
        if (app.geometry.ShapeAligner.getWidth() <= 0) {
            return;
        }
        float refHeight = app.geometry.ShapeAligner.getHeight();
        if (refHeight <= 0) {
            return;
        }
        // Each pixel moves the view by 0.002. Example: a 50 px move right adds 0.1 to offsetX. The
        // y change is subtracted, so dragging down lowers offsetY.
        float tx = (x - lastX) * 0.002F;
        float ty = (y - lastY) * 0.002F;
        DisplayConfig.offsetX += tx;
        DisplayConfig.offsetY -= ty;
        lastX = x;
        lastY = y;
        app.overlay4.OverlayMenu.getInstance().refreshPanel();
        AlignmentGuides.getInstance().refreshGuides();
        if (!app.overlay4.ToolbarManager.ToolButtons.getInstance().isChecked()) {
            return;
        }
        // The image quad is moved by the opposite x and the same y, divided by scale, because the
        // view offset is in display units and the quad in plan units.
        app.geometry.ImageQuadManager.getInstance().translate(-tx / DisplayConfig.scale, ty / DisplayConfig.scale);
    }

    // Divides by the zoom so the same control step covers less of the plan when zoomed in.
    // Example: factor 1 at scale 2 gives 0.5, which moves the opening by 1.0 and the selected
    // ceiling and wall points by 0.5. All three stores are called; each acts on its own selection.
    public synchronized void offsetSelectionX(float factor) {
        try {
            float scaleFactor = factor / DisplayConfig.scale;
            app.geometry.OpeningManager.getInstance().moveOpening(selectedObject, 2f * scaleFactor);
            FlatCeilingStore.getInstance().offsetSelectedX(scaleFactor);
            FlatRoomLayout.getInstance().offsetSelectedX(scaleFactor);
            // 重绘
            requestRender();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    public synchronized void offsetSelectionY(float factor) {
        try {
            float scaleFactor = factor / DisplayConfig.scale;
            app.geometry.OpeningManager.getInstance().moveOpening(selectedObject, 2f * scaleFactor);
            FlatCeilingStore.getInstance().offsetSelectedY(scaleFactor);
            FlatRoomLayout.getInstance().offsetSelectedY(scaleFactor);
            // 重绘
            requestRender();
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // Pan anchor for dragView; zero means unset. It is cleared on pointer-up and at the start of
    // every tap.
    private float lastX = 0f;
    private float lastY = 0f;

    // Dispatches a commit by category: a ceiling item adds a ceiling flat at the point, and
    // anything else is attached to a wall. A null item does nothing.
    private void placeObjectAt(app.floorplan.Point3D point3, app.geometry.PlaneItem targetOpening) throws app.error.AcsException {
        if (targetOpening == null) {
            return;
        }
        if (targetOpening.getCategory() == app.item.ItemCategory.CEILING) {
            confirmCeilingPlacement(point3);
        }
        else {
            placeOnWall(point3, targetOpening);
        }
    }

    // An undo state is recorded only when the ceiling store returns the new flat.
    private void confirmCeilingPlacement(app.floorplan.Point3D point) {
        if (FlatCeilingStore.getInstance().addFlat(point) != null) {
            app.geometry.UndoHistory.getInstance().recordState();
        }
    }

    // Finds the layout node near the point and the wall that node belongs to, then attaches the
    // opening there and adds it. Without a node or a wall the tap does nothing. The scene house
    // and the furniture model are rebuilt after an add whether or not the manager returned the
    // opening.
    private void placeOnWall(app.floorplan.Point3D point, app.geometry.PlaneItem targetOpening) throws app.error.AcsException {
        if (targetOpening == null) {
            return;
        }
        app.floorplan.Point3D p3 = FlatRoomLayout.getInstance().findNodeInLayout(point);
        if (p3 == null) {
            return;
        }
        app.geometry.LineSegment line = p3.getWall();
        if (line == null) {
            return;
        }
        line.getTag();
        targetOpening.attachToLine(line, p3);
        if (app.geometry.OpeningManager.getInstance().addOpening(targetOpening) != null) {
            app.geometry.UndoHistory.getInstance().recordState();
        }
        app.selsalio.SelsaLioFactory.getInstance().resetLocal();
        app.selsalio.SelsaLioFactory.getInstance().createHouse();
        app.furniture.FurnitureObjectFactory.getInstance().loadFromModel(targetOpening);
    }

    // A pending copy wins over the selected opening, so after pressing copy the next tap places
    // the clone.
    private app.geometry.PlaneItem getObject() {
        if (copiedObject != null) {
            return copiedObject;
        }
        return selectedObject;
    }

    // Commit step for a dragged ceiling point: a tap on a ceiling point moves the selection onto
    // it, and a tap elsewhere drops the selection and leaves placing mode.
    private void updateRoomSelection(app.floorplan.Point3D point3) {
        app.floorplan.Point3D hitPoint = FlatCeilingStore.getInstance().findPointAt(point3);
        if (hitPoint == null) {
            FlatCeilingStore.getInstance().clearSelectedPoint();
            app.overlay4.D2ControlPanel.getInstance().collapse();
            app.overlay4.EditMenu.getInstance().dismiss();
            placingMode = false;
        }
        else {
            FlatCeilingStore.getInstance().moveSelectedPointTo(hitPoint);
        }
    }

    // Commit step for a dragged wall node: a tap on a layout point moves the node onto it, and a
    // tap elsewhere drops the selection and leaves placing mode.
    private void updateWallSelection(app.floorplan.Point3D point3) {
        app.floorplan.Point3D hitPoint = FlatRoomLayout.getInstance().findPointAt(point3);
        if (hitPoint == null) {
            FlatRoomLayout.getInstance().clearSelectedPoint();
            app.overlay4.D2ControlPanel.getInstance().collapse();
            app.overlay4.EditMenu.getInstance().dismiss();
            placingMode = false;
        }
        else {
            FlatRoomLayout.getInstance().moveNodeTo(hitPoint);
        }
    }

    // Handles a tap in priority order. Draw mode adds a wall node. A held object or selected line
    // is committed, if allowed, and then all state is cleared. Placing mode commits or cancels the
    // dragged point. Otherwise, when interactive and allowed, the tap adds a highlighted wall node
    // or a ceiling point.
    public void handleTouchAt(float x, float y) {
        // Every tap clears the pan and pinch anchors, so the next drag or pinch starts from fresh
        // measurements.
        lastX = 0f;
        lastY = 0f;
        firstX0 = 0f;
        firstX1 = 0f;
        firstY0 = 0f;
        firstY1 = 0f;
        fix = false;
        firstDistance = 0f;
        try {
            app.collision.ViewportPoint clickPointF = new app.collision.ViewportPoint(x, y);
            app.floorplan.Point3D pos = clickPointF.unprojectNear(app.overlay2.MainOverlayActivity.screenWidth, app.overlay2.MainOverlayActivity.screenHeight);
            if (app.overlay4.DrawManager.getInstance().isDrawing()) {
                addWallNode(pos);
                return;
            }

            app.geometry.PlaneItem targetOpening = getObject();

            // The clean-up below runs even when permission is denied, so a held object or selected
            // line never outlasts the tap.
            if (hasPendingEdit(targetOpening)) {
                if (isEditAllowed()) {
                    placeObjectAt(pos, targetOpening);
                }
                Session.getInstance().reset();
                app.overlay4.D2ControlPanel.getInstance().collapse();
                app.overlay4.EditMenu.getInstance().dismiss();
                placingMode = false;
                FlatCeilingStore.getInstance().clearAllSelections();
                FlatRoomLayout.getInstance().clearAllSelections();
                clearObjectState();
                return;
            }

            if (placingMode) {
                // A tap that did not begin on the selected point leaves placing mode as it is.
                if (!isDrag) {
                    return;
                }
                if (isFlat) {
                    updateRoomSelection(pos);
                    // An undo state is recorded after both a commit and a cancel of the dragged
                    // point.
                    app.geometry.UndoHistory.getInstance().recordState();
                    return;
                }
                updateWallSelection(pos);
                app.geometry.UndoHistory.getInstance().recordState();
                return;
            }

            if (!isInteractive()) {
                return;
            }

            // Without permission, the tap only clears the hover previews that a drag may have
            // left.
            if (!isEditAllowed()) {
                FlatCeilingStore.getInstance().setHoverPoint(null);
                FlatRoomLayout.getInstance().setHoverPoint(null);
                return;
            }

            // When no ceiling point may be added, an active highlight turns the tap into a wall
            // node and is then switched off.
            if (!canAddCeilingPoint(pos)) {
                if (app.geometry.SelectionHighlight.getInstance().isSelected()) {
                    addWallNode(pos);
                    app.geometry.SelectionHighlight.getInstance().setSelected(false);
                }
                return;
            }

            FlatCeilingStore.getInstance().setHoverPoint(null);
            pendingPoint = FlatCeilingStore.getInstance().addPoint(pos);
            if (pendingPoint == null) {
                return;
            }
            app.geometry.UndoHistory.getInstance().recordState();

        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // ok button of the opening menu. On release it opens the control panel for the selected
    // opening. An opening with no line opens the panel with no item. Otherwise the last argument
    // is true when the line crosses a room or the opening is a single door. Three panel buttons
    // are enabled from the opening's width, height and elevation room flags.
    public class PlaceCurrentObjectListener extends app.dialog.TogglePanel.PanelTouchListener {
        public PlaceCurrentObjectListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView) {
            super(panel, okButton, labelView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                // The base listener sees every event before the action filter, and only ACTION_UP
                // runs the action.
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                requestRender();

                app.geometry.LineSegment line = selectedObject.getLine();
                if (line == null) {
                    app.overlay4.D2ControlPanel.getInstance().layout(null, null, false);
                    return true;
                }
                if (FlatRoomLayout.getInstance().findRoomCrossedBy(line.getEnd(), line.getStart()) == null
                        && selectedObject.getCategory() != app.item.ItemCategory.DOOR_SINGLE) {
                    app.geometry.PlaneItem furniture = selectedObject;
                    app.overlay4.D2ControlPanel.getInstance().layout(furniture, new PlaceObjectCallback(furniture), false);
                }
                else {
                    app.geometry.PlaneItem furniture = selectedObject;
                    app.overlay4.D2ControlPanel.getInstance().layout(furniture, new PlaceObjectCallback(furniture), true);
                }

                // Each flag comes from the opening itself, so the panel only offers adjustments
                // the opening reports room for.
                boolean btnStatus = selectedObject.hasWidthRoom();
                app.overlay4.D2ControlPanel.getInstance().setLightEnabled(btnStatus);

                btnStatus = selectedObject.hasHeightRoom();
                app.overlay4.D2ControlPanel.getInstance().setAuxEnabled(btnStatus);

                btnStatus = selectedObject.hasElevationRoom();
                app.overlay4.D2ControlPanel.getInstance().setVolumeEnabled(btnStatus);
            }
            catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }
    /**
     * 从场景上复制选中的对象
     */
    public class CopyObjectTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        public CopyObjectTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView) {
            super(panel, okButton, labelView);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (selectedObject != null) {
                        // The clone gets a null name, so it does not carry the original's name
                        // once the next tap places it through getObject.
                        copiedObject = selectedObject.clone();
                        copiedObject.setName(null);
                    }
                }
            }
            catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }
    /**
     * 从场景上删除选中的对象
     */
    public class DeleteCurrentObjectListener extends app.dialog.TogglePanel.PanelTouchListener {
        public DeleteCurrentObjectListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView) {
            super(panel, okButton, labelView);
        }
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    if (panel == null)
                        return true;

                    // The dialog is built on the panel's host; with no panel or no host the touch
                    // does nothing.
                    D2Activity activity = (D2Activity) panel.getHost();
                    if (activity == null) {
                        return true;
                    }

                    // The session may give a title for the opening's category; when it returns
                    // null a default title is used.
                    String titleString = Session.getInstance().titleFor(selectedObject.getCategory());
                    if (titleString == null) {
                        titleString = "确认";
                    }

                    LayoutInflater inflater = LayoutInflater.from(activity);
                    TextView dialogView = (TextView) inflater.inflate(R.layout.d2_confirm_message, null);

                    dialogView.setText("确认删除此对象？");
                    app.dialog.ImmersiveDialogBuilder dialog = new app.dialog.ImmersiveDialogBuilder(activity, dialogView);
                    dialog.setTitle(titleString).setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming removes the opening and records an undo state; both
                            // buttons release the selected and copied openings.
                            app.geometry.OpeningManager.getInstance().destroyOpening(selectedObject);
                            clearObjectState();
                            requestRender();
                            app.geometry.UndoHistory.getInstance().recordState();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            clearObjectState();
                            requestRender();
                        }
                    });
                    dialog.show();
                }
            }
            catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // Control-panel callback for an opening edited through the panel: when the panel hides, it
    // rebuilds the scene house and reloads the furniture model, as placeOnWall does after an add.
    class PlaceObjectCallback implements app.overlay2.VisibilityCallback {
        private app.geometry.PlaneItem furniture;
        public PlaceObjectCallback(app.geometry.PlaneItem furniture) {
            this.furniture = furniture;
        }
        @Override
        public void onShow() {
        }
        @Override
        public void onHide() {
            try {
                app.selsalio.SelsaLioFactory.getInstance().resetLocal();
                app.selsalio.SelsaLioFactory.getInstance().createHouse();
                app.furniture.FurnitureObjectFactory.getInstance().loadFromModel(furniture);
            }
            catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    // delete button of the wall-line menu: after confirmation it removes the line from the wall
    // layout.
    public class DeleteRoomConfirmListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.LineSegment room;

        public DeleteRoomConfirmListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.LineSegment room) {
            super(panel, okButton, labelView);
            this.room = room;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                if (panel == null)
                    return true;

                final D2Activity activity = (D2Activity) panel.getHost();
                if (activity == null) {
                    return true;
                }

                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                TextView dialogView = (TextView) layoutInflater.inflate(R.layout.d2_confirm_message, null);
                dialogView.setText("确认删除此对象？");
                app.dialog.ImmersiveDialogBuilder customizeDialog = new app.dialog.ImmersiveDialogBuilder(activity, dialogView);
                customizeDialog.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Placing mode ends and openings on the line are removed before the line
                        // itself, so none is left referring to a deleted wall.
                        placingMode = false;
                        app.geometry.OpeningManager.getInstance().destroyOpeningsOn(room);
                        FlatRoomLayout.getInstance().deleteLine(room);
                        FlatRoomLayout.getInstance().setSelectedLine(null);
                        requestRender();
                        app.geometry.UndoHistory.getInstance().recordState();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatRoomLayout.getInstance().clearAllSelections();
                        requestRender();
                    }
                });
                customizeDialog.show();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // ok button of the wall-line menu: it enters placing mode with the line's wall handler in the
    // control panel. All three adjustment buttons are enabled, and alignment guides are built from
    // the line.
    public class RoomCreateTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.LineSegment room;
        public RoomCreateTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.LineSegment room) {
            super(panel, okButton, labelView);
            this.room = room;
        }

        /**
         * Returns the existing handler for the line; when there is none, it adds a wall for the
         * line and looks it up again.
         */
        private app.geometry.LineHandler findOrCreateWall() {
            app.geometry.LineHandler ceiling = FlatRoomLayout.getInstance().findWall(room);
            if (ceiling != null) {
                return ceiling;
            }
            FlatRoomLayout.getInstance().addWall(room);
            return FlatRoomLayout.getInstance().findWall(room);
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (room == null)
                    return true;
                placingMode = true;
                app.geometry.LineHandler ceiling = findOrCreateWall();
                app.overlay4.D2ControlPanel.getInstance().layout(ceiling, new RefreshWallCallback(), false);
                app.overlay4.D2ControlPanel.getInstance().setLightEnabled(true);
                app.overlay4.D2ControlPanel.getInstance().setAuxEnabled(true);
                app.overlay4.D2ControlPanel.getInstance().setVolumeEnabled(true);
                AlignmentGuides.getInstance().rebuildGuides(room.toList());
                requestRender();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }



    // delete button of the wall-node menu: after confirmation it removes the openings at the node,
    // then the node, then clears the selected point. Cancel only clears the selected point.
    public class DeleteOpeningConfirmListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.floorplan.Point3D opening;

        public DeleteOpeningConfirmListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.floorplan.Point3D opening) {
            super(panel, okButton, labelView);
            this.opening = opening;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                if (panel == null)
                    return true;
                final D2Activity activity = (D2Activity) panel.getHost();
                if (activity == null) {
                    return true;
                }
                LayoutInflater inflater = LayoutInflater.from(activity);
                TextView textView = (TextView) inflater.inflate(R.layout.d2_confirm_message, null);
                textView.setText("确认删除此对象？");
                app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, textView);
                builder.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        placingMode = false;
                        app.geometry.OpeningManager.getInstance().destroyOpeningsAt(opening);
                        FlatRoomLayout.getInstance().removeNode(opening);
                        FlatRoomLayout.getInstance().setSelectedPoint(null);
                        requestRender();
                        app.geometry.UndoHistory.getInstance().recordState();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatRoomLayout.getInstance().setSelectedPoint(null);
                        requestRender();
                    }
                });
                builder.show();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return true;
        }
    }

    // ok button of the wall-node menu. It enters placing mode and tries to grab the node; isFlat,
    // left false by the double tap that opened this menu, points trySelectObject at the wall
    // layout. The panel exports the wall room when it hides.
    public class EditOpeningTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.floorplan.Point3D opening;
        public EditOpeningTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.floorplan.Point3D opening) {
            super(panel, okButton, labelView);
            this.opening = opening;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                placingMode = true;
                trySelectObject(opening);
                requestRender();
                app.overlay4.D2ControlPanel.getInstance().layout(null, new RefreshWallCallback(), false);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // ok button of the room menu: it opens a name dialog with a preset-name dropdown and the
    // room's area, looked up by name, showing "0 m²" when none is found.
    public class RenameSpaceTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.Polygon room;

        public RenameSpaceTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.Polygon room) {
            super(panel, okButton, labelView);
            this.room = room;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (room == null) {
                    return true;
                }
                // Built on the shared static activity, not on the panel host the delete listeners
                // use.
                LayoutInflater layoutInflater = LayoutInflater.from(activity);
                View dialogView = layoutInflater.inflate(R.layout.d2_room_name_dialog, null);
                View keypadView = layoutInflater.inflate(R.layout.d2_room_name_keypad, null);
                final EditText input = (EditText) dialogView.findViewById(R.id.room_name_input);
                input.setText(room.getLabel());
                ImageButton keypadButton = (ImageButton) dialogView.findViewById(R.id.room_name_keypad_button);
                keypadButton.setOnClickListener(new SizeKeypadBinder(input, keypadView, 374));
                TextView areaText = (TextView) dialogView.findViewById(R.id.room_area_text);
                app.geometry.Polygon area = FlatRoomLayout.getInstance().findRoomByName(room.getName());
                areaText.setText(area != null ? area.formatArea() : "0 m²");
                app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, dialogView);
                builder.setTitle("房间").setIcon(android.R.drawable.ic_dialog_info).setView(dialogView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A blank entry keeps the current label; both buttons drop the focused
                        // room.
                        String inputLabel = input.getText().toString().trim();
                        if (!inputLabel.equals("")) {
                            room.setLabel(inputLabel);
                        }
                        FlatRoomLayout.getInstance().setFocusedRoom(null);
                        requestRender();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatRoomLayout.getInstance().setFocusedRoom(null);
                        requestRender();
                    }
                });
                builder.show();
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            return true;
        }
    }

    // delete button of the wall-room menu: after confirmation it removes the room from the wall
    // layout by name and records an undo state. Cancel drops the focused room.
    public class DeleteItemConfirmListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.Polygon room;

        public DeleteItemConfirmListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.Polygon room) {
            super(panel, okButton, labelView);
            this.room = room;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (panel == null) {
                    return true;
                }

                final D2Activity activity = (D2Activity) panel.getHost();
                if (activity == null) {
                    return true;
                }

                LayoutInflater inflater = LayoutInflater.from(activity);
                TextView textView = (TextView) inflater.inflate(R.layout.d2_confirm_message, null);

                textView.setText("确认删除此对象？");
                app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, textView);
                builder.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatRoomLayout.getInstance().removeRoom(room.getName());
                        requestRender();
                        app.geometry.UndoHistory.getInstance().recordState();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatRoomLayout.getInstance().setFocusedRoom(null);
                        requestRender();
                    }
                });
                builder.show();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // delete button of the ceiling-polygon menu: after confirmation it removes the flat by name
    // from the ceiling store, drops focus and records an undo state.
    public class DeleteSpaceConfirmListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.Polygon room;

        public DeleteSpaceConfirmListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.Polygon room) {
            super(panel, okButton, labelView);
            this.room = room;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                if (panel == null) {
                    return true;
                }

                final D2Activity activity = (D2Activity) panel.getHost();
                if (activity == null) {
                    return true;
                }

                LayoutInflater inflater = LayoutInflater.from(activity);
                TextView textView = (TextView) inflater.inflate(R.layout.d2_confirm_message, null);

                textView.setText("确认删除此对象？");
                app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, textView);
                builder.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatCeilingStore.getInstance().removeFlat(room.getName());
                        FlatCeilingStore.getInstance().setFocusedRoom(null);
                        requestRender();
                        app.geometry.UndoHistory.getInstance().recordState();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatCeilingStore.getInstance().setFocusedRoom(null);
                        requestRender();
                    }
                });
                builder.show();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // ok button of the ceiling-polygon menu: on release it binds the polygon to the edit menu and
    // does not redraw.
    public class SelectSpaceTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.geometry.Polygon space;

        public SelectSpaceTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.geometry.Polygon space) {
            super(panel, okButton, labelView);
            this.space = space;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                app.overlay4.EditMenu.getInstance().bind(space);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }



    // ok button of the ceiling-point menu. It enters placing mode and grabs the point in the
    // ceiling store, because the double tap that opened this menu set isFlat to true. When the
    // panel hides, it exports the ceiling room.
    public class EditWallTouchListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.floorplan.Point3D wall;
        public EditWallTouchListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.floorplan.Point3D wall) {
            super(panel, okButton, labelView);
            this.wall = wall;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                placingMode = true;
                trySelectObject(wall);
                requestRender();
                app.overlay4.D2ControlPanel.getInstance().layout(null, new RefreshRoomCallback(), false);
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

    // Dropdown for the room-name dialog: each time the popup shows, it attaches the click handler
    // to the eleven preset items.
    private class SizeKeypadBinder extends app.overlay2.EditTextDropdown {
        public SizeKeypadBinder(EditText input, View keypadView, int x) {
            super(input, keypadView, x);
        }

        @Override
        protected void onPopupShown(View popupView) {
            bindItemClickListener(R.id.room_name_item_9);
            bindItemClickListener(R.id.room_name_item_8);
            bindItemClickListener(R.id.room_name_item_6);
            bindItemClickListener(R.id.room_name_item_1);
            bindItemClickListener(R.id.room_name_item_7);
            bindItemClickListener(R.id.room_name_item_2);
            bindItemClickListener(R.id.room_name_item_4);
            bindItemClickListener(R.id.room_name_item_11);
            bindItemClickListener(R.id.room_name_item_3);
            bindItemClickListener(R.id.room_name_item_5);
            bindItemClickListener(R.id.room_name_item_10);
        }
    }

    // delete button of the ceiling-point menu: after confirmation it removes the point from every
    // ceiling flat that contains it and records an undo state. Cancel only clears the selected
    // ceiling point.
    public class DeleteWallConfirmListener extends app.dialog.TogglePanel.PanelTouchListener {
        private app.floorplan.Point3D wall;

        public DeleteWallConfirmListener(app.dialog.TogglePanel panel, ImageButton okButton, Button labelView, app.floorplan.Point3D wall) {
            super(panel, okButton, labelView);
            this.wall = wall;
        }

        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            try {
                super.onTouch(v, ev);
                if (ev.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }

                if (panel == null)
                    return true;
                final D2Activity activity = (D2Activity) panel.getHost();
                if (activity == null) {
                    return true;
                }

                LayoutInflater inflater = LayoutInflater.from(activity);
                TextView textView = (TextView) inflater.inflate(R.layout.d2_confirm_message, null);
                textView.setText("确认删除此对象？");
                app.dialog.ImmersiveDialogBuilder builder = new app.dialog.ImmersiveDialogBuilder(activity, textView);
                builder.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatCeilingStore.getInstance().removePointFromFlats(wall);
                        requestRender();
                        app.geometry.UndoHistory.getInstance().recordState();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FlatCeilingStore.getInstance().clearSelectedPoint();
                        requestRender();
                    }
                });
                builder.show();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }
    }

}
