package com.jalbevik.acs.d3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.MainActivity;
import com.jalbevik.acs.StartApp;

/**
 * Shared by the 3D screen tests: the normal start-up (as StartApp: MainActivity, agreement, start-up
 * worker, then D3Activity from the Intent MainActivity starts, one frame drawn as the GL thread
 * would), and finding the floating buttons, which are windows of their own.
 */
final class D3Start {

    private static org.robolectric.android.controller.ActivityController<D3Activity> screen = null;

    private D3Start() {
    }

    /** Leaves the 3D screen the way the system does (its onDestroy lets go of the overlays). */
    static void leave() {
        if (screen != null) {
            screen.pause().stop().destroy();
            screen = null;
        }
        idle(100);
    }

    static D3Activity start() throws Exception {
        screen = StartApp.startD3Screen(false);
        D3Activity d3 = screen.get();
        drawFrame(d3);
        idle(200);
        return d3;
    }

    /** What the GL thread would do: one surface, its size, one frame. */
    static void drawFrame(D3Activity d3) {
        StartApp.drawFrame(d3);
    }

    /** One more frame on the surface there is; returns the model-view matrix it drew with. */
    static float[] frame(D3Activity d3) {
        android.opengl.GLSurfaceView.Renderer r = ReflectionHelpers.getField(d3.getGlView(), "renderer");
        r.onDrawFrame(null);
        return app.acs.webview.SceneRenderer.getMatrices().getModelView().clone();
    }

    /** A touch event of one or more fingers at the given x, y pairs. */
    static android.view.MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        android.view.MotionEvent.PointerProperties[] props = new android.view.MotionEvent.PointerProperties[n];
        android.view.MotionEvent.PointerCoords[] coords = new android.view.MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new android.view.MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new android.view.MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long t = android.os.SystemClock.uptimeMillis();
        return android.view.MotionEvent.obtain(t, t, action, n, props, coords, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /** A tap, then the double-tap wait of the gesture detectors. */
    static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, x, y));
        idle(50);
        v.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, x, y));
        idle(400);
    }

    static void idle(long millis) {
        StartApp.idle(millis);
    }

    static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        return StartApp.waitFor(done, millis);
    }

    /** The shown view (a window or inside one) of the given class with the given text, or null. */
    static <T extends View> T find(Class<T> type, String text) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View w : windows) {
            T found = find(w, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends View> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && (text == null || (v instanceof android.widget.TextView
                && text.contentEquals(((android.widget.TextView) v).getText())))) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Every shown view of this class, in all windows. */
    static <T extends View> List<T> findAll(Class<T> type) {
        List<T> all = new java.util.ArrayList<>();
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View w : windows) {
            collect(w, type, all);
        }
        return all;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> all) {
        if (type.isInstance(v)) {
            all.add(type.cast(v));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, all);
            }
        }
    }

    /** The shown view with this id in any window, or null. */
    static View byId(int id) {
        List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        for (View w : windows) {
            View found = w.findViewById(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Button button(String label) {
        Button b = find(Button.class, label);
        if (b == null) {
            throw new AssertionError("no button " + label + " on the 3D screen");
        }
        return b;
    }
}
