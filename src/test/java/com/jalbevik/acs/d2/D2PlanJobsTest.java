package com.jalbevik.acs.d2;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.StartApp;
import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;
import com.jalbevik.acs.d3.D3Activity;

import app.geometry.FlatRoomLayout;

/**
 * The 2D plan's jobs on D2Activity reached as the app
 * reaches it: start-up, agreement, D3Activity, "户型图". Editing is behind the membership gate;
 * the editing tests sign in a user registered here and made paid by stub.StubControl.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class D2PlanJobsTest {

    /** Unpaid (not logged in): a double tap on the room opens the login, not the room menu. */
    @Test
    public void editingNeedsMembership() throws Exception {
        D2Activity d2 = openD2();
        // no user signed in (start-up signs in a user that an earlier test of this JVM left saved)
        app.account.LoginManager.getInstance().setLoggedIn(false);
        app.account.MemberManager.getInstance().clearPermission();
        float[] c = screenOf(0f, 0f);
        doubleTap(d2.getGlView(), c[0], c[1]);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue("login is asked for", shown != null && shown.isShowing() && shown.getWindow().getDecorView().findViewById(R.id.menu_delete_label) == null);
        assertNull("no room menu", ReflectionHelpers.getField(FlatRoomLayout.getInstance(), "focusedRoom"));
    }

    /** 画笔 then press-drags along four walls: the closed loop becomes a room. */
    @Test
    public void drawingALoopMakesARoom() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        int rooms = FlatRoomLayout.getInstance().getRooms().size();
        drawSquare(gl);
        assertEquals(rooms + 1, FlatRoomLayout.getInstance().getRooms().size());
        assertEquals(0, FlatRoomLayout.getInstance().getWallLines().size());
        assertNull("closing the room ends the drawing", FlatRoomLayout.getInstance().getPendingNode());
    }

    /** 撤销 takes the last wall back, 重做 puts it back; undoing every edit gives the plan as opened. */
    @Test
    public void undoRedoRestoreThePlan() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        brushTo(-0.4f, 0.5f);
        wallTo(gl, 0.1f, 0.5f);
        wallTo(gl, 0.1f, 0.9f);
        assertEquals(2, FlatRoomLayout.getInstance().getWallLines().size());
        button("撤销").performClick();
        idle(100);
        assertEquals(1, FlatRoomLayout.getInstance().getWallLines().size());
        button("重做").performClick();
        idle(100);
        assertEquals(2, FlatRoomLayout.getInstance().getWallLines().size());
        for (int i = 0; i < 3; i++) {
            button("撤销").performClick();
            idle(100);
        }
        assertEquals(0, FlatRoomLayout.getInstance().getWallLines().size());
        assertEquals(1, FlatRoomLayout.getInstance().getRooms().size());
    }

    /** An edit after 撤销 drops the undone wall: 撤销 then goes back through the edit and the walls before, never to the undone one. */
    @Test
    public void editAfterUndoDropsTheUndoneSteps() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        brushTo(-0.4f, 0.5f);
        wallTo(gl, 0.1f, 0.5f);
        wallTo(gl, 0.1f, 0.9f);
        wallTo(gl, -0.4f, 0.9f);
        button("撤销").performClick();
        idle(100);
        brushTo(-0.4f, 0.1f);
        int walls = FlatRoomLayout.getInstance().getWallLines().size();
        assertEquals(2, walls);
        for (int i = 0; i < 2; i++) {
            button("撤销").performClick();
            idle(100);
            int now = FlatRoomLayout.getInstance().getWallLines().size();
            assertTrue("撤销 brings no undone wall back", now <= walls);
            walls = now;
        }
        assertEquals(1, walls);
    }

    /** Double tap on a room opens its menu; 删除 and 确认 remove it. */
    @Test
    public void doubleTapRoomMenuDeletes() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        drawSquare(gl);
        int rooms = FlatRoomLayout.getInstance().getRooms().size();
        float[] c = screenOf(-0.15f, 0.7f);
        doubleTap(gl, c[0], c[1]);
        Dialog menu = ShadowDialog.getLatestDialog();
        View delete = menu.getWindow().getDecorView().findViewById(R.id.menu_delete_label);
        assertNotNull("room menu with delete", delete);
        tap(delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotSame(menu, confirm);
        ((AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(200);
        assertEquals(rooms - 1, FlatRoomLayout.getInstance().getRooms().size());
    }

    /** The loaded plan: resizing its ceiling keeps the ring closed; deleting a wall of its room leaves three loose walls and no room. */
    @Test
    public void loadedCeilingResizesAndLoadedWallDeletes() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        openCeilingMenu(gl);
        tap(inWindows(R.id.btn_width_right));
        List<app.floorplan.Point3D> ring = app.geometry.FlatCeilingStore.getInstance().getRooms().get(0).getPointList();
        assertNotEquals(0.25f, ring.get(1).getX(), 0.001f);
        assertTrue("the ceiling's ring stays closed", ring.get(0).isSamePosition(ring.get(ring.size() - 1)));

        float[] c = screenOf(0f, -0.375f);
        // the first double tap closes the ceiling's menu
        doubleTap(gl, c[0], c[1]);
        doubleTap(gl, c[0], c[1]);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.menu_delete_label));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle(200);
        assertEquals(3, FlatRoomLayout.getInstance().getWallLines().size());
        assertEquals(0, FlatRoomLayout.getInstance().getRooms().size());
    }

    /** The loaded ceiling's menu: a width too big for an int in its 吊顶 dialog leaves the size; a menu bound to no ceiling closes. */
    @Test
    public void ceilingMenuTakesBadInput() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        openCeilingMenu(d2.getGlView());
        inWindows(R.id.input_name).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        app.geometry.Polygon ceiling = app.geometry.FlatCeilingStore.getInstance().getRooms().get(0);
        int width = ceiling.getPixelWidth();
        ((android.widget.EditText) dialog.findViewById(R.id.et_width)).setText("99999999999");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(width, ceiling.getPixelWidth());

        app.overlay4.EditMenu.getInstance().dismiss();
        idle(100);
        app.overlay4.EditMenu.getInstance().bind(null);
        app.overlay4.EditMenu.getInstance().dismiss();
        assertFalse(app.overlay4.EditMenu.getInstance().isShowing());
    }

    /** A deleted door takes no room on its wall: the door beside it slides into its place. */
    @Test
    public void doorSlidesIntoADeletedDoorsPlace() throws Exception {
        openD2();
        app.geometry.OpeningManager doors = app.geometry.OpeningManager.getInstance();
        app.geometry.LineSegment wall = new app.geometry.LineSegment(new app.floorplan.Point3D(-10f, 0f, 0f), new app.floorplan.Point3D(10f, 0f, 0f));
        app.geometry.PlaneItem left = doors.createOpening(app.item.ItemCategory.DOOR_SINGLE);
        left.attachToLine(wall, new app.floorplan.Point3D(-5f, 0f, 0f));
        float step = left.getScaledLine().getLength();
        app.geometry.PlaneItem right = doors.createOpening(app.item.ItemCategory.DOOR_SINGLE);
        right.attachToLine(wall, new app.floorplan.Point3D(-5f + 1.5f * step, 0f, 0f));
        assertNotNull(doors.addOpening(left));
        assertNotNull(doors.addOpening(right));
        doors.moveOpening(left, step);
        assertEquals("the door beside blocks", 5f, left.measureOffset(), 0.001f);
        doors.destroyOpening(right);
        doors.moveOpening(left, step);
        assertEquals(5f + step, left.measureOffset(), 0.001f);
        doors.moveOpening(left, -20f);
        assertEquals("a slide back past the wall's start is undone", 5f + step, left.measureOffset(), 0.001f);
        doors.destroyOpening(left);
    }

    /** 立体图: back to the 3D screen, which builds the edited plan's walls. */
    @Test
    public void switchTo3DBuildsTheEditedPlan() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        AcsD2OpenglView gl = d2.getGlView();
        drawSquare(gl);
        assertEquals(2, FlatRoomLayout.getInstance().getRooms().size());
        button("立体图").performClick();
        GLSurfaceView.Renderer r2 = ReflectionHelpers.getField(gl, "renderer");
        assertTrue("3D screen opened", waitFor(() -> {
            r2.onDrawFrame(null);
            return shadowOf(d2).peekNextStartedActivity() != null;
        }, 20_000));
        Intent next = shadowOf(d2).getNextStartedActivity();
        assertEquals(D3Activity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.floorplan.LoadMode.CREATE, app.selsalio.SelsaLioFactory.getInstance().getLoadState());
        D3Activity d3 = Robolectric.buildActivity(D3Activity.class, next).setup().get();
        d3.onWindowFocusChanged(true);
        idle(300);
        frame(d3.getGlView());
        // the load also saves the plan: it ends before the next test opens the app
        assertTrue("walls of both rooms built", waitFor(() -> app.ceiling.WallManager.getInstance().getWalls().size() == 8
                && !app.selsalio.SelsaLioFactory.getInstance().isLoading(), 30_000));
    }

    static void drawSquare(AcsD2OpenglView gl) {
        brushTo(-0.4f, 0.5f);
        wallTo(gl, 0.1f, 0.5f);
        wallTo(gl, 0.1f, 0.9f);
        wallTo(gl, -0.4f, 0.9f);
        wallTo(gl, -0.4f, 0.5f);
    }

    /** Double tap on the loaded plan's ceiling and 确定 in its menu: the ceiling's edit menu opens. */
    static void openCeilingMenu(View gl) {
        float[] c = screenOf(0f, 0f);
        doubleTap(gl, c[0], c[1]);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.menu_ok_label));
    }

    /** The first view of that id in the window list, null if none has it. */
    static View inWindows(int id) {
        View found = null;
        for (View w : windows()) {
            found = found != null ? found : w.findViewById(id);
        }
        return found;
    }

    static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        idle(200);
    }

    static void doubleTap(View gl, float x, float y) {
        idle(500);
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
        long t2 = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t2, t2, MotionEvent.ACTION_DOWN, x, y, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t2, t2 + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Screen point of a plan point (the view's projection is linear). */
    static float[] screenOf(float wx, float wy) {
        int w = app.overlay2.MainOverlayActivity.screenWidth, h = app.overlay2.MainOverlayActivity.screenHeight;
        app.floorplan.Point3D o = new app.collision.ViewportPoint(0, 0).unprojectNear(w, h);
        app.floorplan.Point3D e = new app.collision.ViewportPoint(w, h).unprojectNear(w, h);
        return new float[] {(wx - o.getX()) / (e.getX() - o.getX()) * w, (wy - o.getY()) / (e.getY() - o.getY()) * h};
    }

    /** Where to release so that the node lands on (wx, wy): the pen draws above the finger. */
    static float[] releaseFor(float wx, float wy) {
        app.floorplan.Point3D p = new app.floorplan.Point3D(wx, wy, 0);
        app.floorplan.Point3D q = app.geometry.SelectionHighlight.getInstance().offsetPoint(p);
        return screenOf(wx - (q.getX() - p.getX()), wy - (q.getY() - p.getY()));
    }

    /** 画笔: press on the button and drag out; the first node lands at (wx, wy). */
    static void brushTo(float wx, float wy) {
        float[] at = releaseFor(wx, wy);
        brush(at[0], at[1]);
    }

    /** Press on the last node and drag: a wall to (wx, wy). */
    static void wallTo(View gl, float wx, float wy) {
        app.floorplan.Point3D from = FlatRoomLayout.getInstance().getPendingNode();
        float[] a = screenOf(from.getX(), from.getY()), b = releaseFor(wx, wy);
        drag(gl, a[0], a[1], b[0], b[1]);
    }

    static void loginPaid() throws Exception {
        String name = "d2user" + System.nanoTime();
        com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO code = new com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO();
        code.setUserName(name);
        code.setSenceType(1);
        assertTrue(app.account.LoginManager.getInstance().sendVerificationCode(code));
        com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO reg = new com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO();
        reg.setUserName(name);
        reg.setPassword("secret1");
        reg.setVerificationCode(stub.StubControl.sentCode(name));
        assertTrue(app.account.LoginManager.getInstance().register(reg) > 0);
        assertTrue(stub.StubControl.setPaid(name));
        com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO login = new com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO();
        login.setUserName(name);
        login.setPassword("secret1");
        assertTrue(app.account.LoginManager.getInstance().login(login));
    }

    /** Press on 画笔 and drag out to (x, y) on the plan. */
    static void brush(float x, float y) {
        View b = button("画笔");
        long t = SystemClock.uptimeMillis();
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        for (int i = 1; i <= 5; i++) b.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x * i / 5, y * i / 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    /** A press-drag on the plan. */
    static void drag(View gl, float x0, float y0, float x1, float y1) {
        idle(500);
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
        idle(500);
    }

    // ---- the way the app reaches the 2D screen ----

    static D2Activity openD2() throws Exception {
        D3Activity d3 = StartApp.startToD3(false);
        button("户型图").performClick();
        Intent next = shadowOf(d3).getNextStartedActivity();
        assertEquals(D2Activity.class.getName(), next.getComponent().getClassName());
        D2Activity d2 = Robolectric.buildActivity(D2Activity.class, next).setup().get();
        d2.onWindowFocusChanged(true);
        idle(300);
        frame(d2.getGlView());
        return d2;
    }

    static void frame(GLSurfaceView gl) {
        GLSurfaceView.Renderer r = ReflectionHelpers.getField(gl, "renderer");
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, Math.max(1, gl.getWidth()), Math.max(1, gl.getHeight()));
        r.onDrawFrame(null);
    }

    static List<View> windows() {
        return ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
    }

    /** The latest screen's button of that label (the 3D screen's floating buttons stay in the window list). */
    static TextView button(String label) {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            TextView t = find(windows.get(i), label);
            if (t != null) return t;
        }
        throw new AssertionError("no button " + label);
    }

    static TextView find(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), label);
                if (t != null) return t;
            }
        }
        return null;
    }

    static void idle(long millis) {
        StartApp.idle(millis);
    }

    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        return StartApp.waitFor(done, millis);
    }
}
