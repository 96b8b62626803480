package com.jalbevik.acs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import com.jalbevik.acs.d3.D3Activity;

/**
 * The start command (README): the host's part only. Robolectric opens MainActivity with fresh app
 * storage, the agreement is accepted, start-up runs, D3Activity opens, one frame is drawn the way
 * the missing GL thread would, and each screen is written to target/screens as a PNG with its texts
 * and buttons printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        D3Activity d3 = startToD3(true);
        drawFrame(d3);
        idle(500);
        screen("3-d3");
    }

    /**
     * Opens MainActivity, accepts the agreement, waits for start-up to open the 3D screen and opens
     * it with that intent, as the system would.
     */
    public static D3Activity startToD3(boolean screens) throws Exception {
        return startD3Screen(screens).get();
    }

    /** As startToD3, with the screen's controller, so that a test can close the screen again. */
    public static ActivityController<D3Activity> startD3Screen(boolean screens) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(300);
        if (screens) {
            screen("1-agreement");
        }
        Dialog agreement = ShadowDialog.getLatestDialog();
        if (agreement instanceof AlertDialog && agreement.isShowing()) {
            ((AlertDialog) agreement).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(100);
            main.onWindowFocusChanged(true);
        }
        Intent next = waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 120_000)
                ? shadowOf(main).getNextStartedActivity() : null;
        if (screens) {
            screen("2-start");
        }
        if (next == null) {
            throw new AssertionError("start-up did not open the 3D screen");
        }
        ActivityController<D3Activity> d3 = Robolectric.buildActivity(D3Activity.class, next).setup();
        d3.get().onWindowFocusChanged(true);
        idle(500);
        return d3;
    }

    /** What the GL thread would do: one surface, its size, one frame. */
    public static void drawFrame(D3Activity d3) {
        View gl = d3.getGlView();
        android.opengl.GLSurfaceView.Renderer r = ReflectionHelpers.getField(gl, "renderer");
        r.onSurfaceCreated(null, null);
        r.onSurfaceChanged(null, Math.max(1, gl.getWidth()), Math.max(1, gl.getHeight()));
        r.onDrawFrame(null);
    }

    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Draws every window of the screen into one PNG and prints its texts and buttons. */
    static void screen(String name) throws Exception {
        List<View> windows = new ArrayList<>(ReflectionHelpers.<List<View>>getField(WindowManagerGlobal.getInstance(), "mViews"));
        // a window on top is painted last: activities, then dialogs and floating buttons, each in the order added
        windows.sort(Comparator.comparingInt(w -> ((WindowManager.LayoutParams) w.getLayoutParams()).type));
        int width = 0, height = 0;
        for (View w : windows) {
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            width = Math.max(width, at[0] + w.getWidth());
            height = Math.max(height, at[1] + w.getHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        System.out.println("== screen " + name);
        for (View w : windows) {
            if (w.getVisibility() != View.VISIBLE || w.getWidth() == 0) {
                continue;
            }
            int[] at = new int[2];
            w.getLocationOnScreen(at);
            canvas.save();
            canvas.translate(at[0], at[1]);
            w.draw(canvas);
            canvas.restore();
            print(w);
        }
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   written target/screens/" + name + ".png");
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof Button) {
            System.out.println("   [button] " + ((Button) v).getText());
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("   " + ((TextView) v).getText());
        } else if (v instanceof ImageButton) {
            System.out.println("   [image button] " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
