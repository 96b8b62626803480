/*
 * Robolectric tests that drive the 2D plan screen through real taps on its views and dialogs, then
 * read the results back from the AppSettings, FlatRoomLayout and RulerController singletons.
 * openAlbum, confirmImport and openSettings hold the shared steps. An import calls openAlbum
 * first, because its returned pick Intent is what confirmImport answers with a generated
 * floor-plan picture before it confirms the recognition prompt. Every assertion reads singleton
 * state after idling, so each step waits for its UI work before the next step checks anything.
 */
package com.jalbevik.acs.d2;

import static com.jalbevik.acs.d2.D2PlanJobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

import app.geometry.FlatRoomLayout;
import app.util.AppSettings;

/**
 * The 2D screen's tools, reached from the 3D
 * screen's "户型图" after the normal start-up; the steps are D2PlanJobsTest's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class D2ToolJobsTest {

    /** 设置: each row flips its own flag and the reopened panel's checkbox shows it. */
    @Test
    public void settingsRowsToggleTheirFlags() throws Exception {
        openD2();
        // labels, boxes and flags are parallel arrays, so index i in each must describe the same
        // settings row; reordering one array without the others pairs a label with the wrong flag.
        int[] labels = {R.id.label1, R.id.label2, R.id.label3, R.id.label4, R.id.label5};
        int[] boxes = {R.id.checkbox1, R.id.checkbox2, R.id.checkbox3, R.id.checkbox4, R.id.checkbox5};
        AppSettings s = AppSettings.getInstance();
        BooleanSupplier[] flags = {s::isRightAngleHide, s::isPainterHide, s::isWallLengthHide, s::isVibrationCancel, s::isScaleplateHide};
        for (int row = 0; row < 5; row++) {
            // Two rounds flip each flag and then flip it back, which covers both directions and
            // leaves the flag where it started.
            for (int round = 0; round < 2; round++) {
                boolean was = flags[row].getAsBoolean();
                View panel = openSettings();
                assertEquals("row " + (row + 1) + " shows its flag", was, ((CheckBox) panel.findViewById(boxes[row])).isChecked());
                // The tap goes to the row's label rather than its checkbox, so the label click
                // alone must update both the flag and the box.
                tap(panel.findViewById(labels[row]));
                assertEquals("row " + (row + 1) + " flips its flag", !was, flags[row].getAsBoolean());
                // The other four boxes of the same panel must still match their stored flags after
                // this row's tap.
                for (int other = 0; other < 5; other++) {
                    if (other != row) {
                        assertEquals("row " + (row + 1) + " leaves row " + (other + 1), ((CheckBox) panel.findViewById(boxes[other])).isChecked(), flags[other].getAsBoolean());
                    }
                }
                // A freshly opened panel must show the new value, which proves the checkbox is
                // rebuilt from the stored flag.
                assertEquals(!was, ((CheckBox) openSettings().findViewById(boxes[row])).isChecked());
                ShadowDialog.getLatestDialog().dismiss();
            }
        }
    }

    /** 临摹 → 照片 → picked picture → "智能绘图" 确认: the plan is replaced by the recognised walls. */
    @Test
    public void pictureImportDrawsTheRecognisedWalls() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        Intent pick = openAlbum(d2);
        assertNotNull("the album opens", pick);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Before the import the start-up plan holds exactly one room, which the import must clear.
        assertEquals(1, FlatRoomLayout.getInstance().getRooms().size());
        confirmImport(d2, pick);
        // Recognition can finish late, so waitFor polls for up to 20 000 ms until there are four
        // wall lines, one per side of the drawn rectangle.
        assertTrue("the outline's four walls drawn", waitFor(() -> FlatRoomLayout.getInstance().getWallLines().size() == 4, 20_000));
        assertEquals("the earlier plan is cleared", 0, FlatRoomLayout.getInstance().getRooms().size());
    }

    /**
     * On a plan with no ruler and nothing else (after an import, its walls deleted through their
     * double-tap menus), the first wall drawn asks its length: the answer sets the ruler.
     */
    @Test
    public void firstWallAsksItsLength() throws Exception {
        D2Activity d2 = openD2();
        loginPaid();
        confirmImport(d2, openAlbum(d2));
        assertTrue(waitFor(() -> FlatRoomLayout.getInstance().getWallLines().size() == 4, 20_000));
        // A ruler value of 0 means no wall length has been given yet, which is the case that makes
        // the first new wall ask for one.
        assertEquals(0, app.geometry.RulerController.getInstance().getValue());
        AcsD2OpenglView gl = d2.getGlView();
        // Each pass deletes wall 0 at the midpoint of its ends, for example (0,0)–(4,0) gives
        // (2,0), and confirms with the neutral button, taking the count from 4 down to 0.
        for (int left = 4; left > 0; left--) {
            app.geometry.LineSegment wall = FlatRoomLayout.getInstance().getWallLines().get(0);
            float[] at = screenOf((wall.getStart().getX() + wall.getEnd().getX()) / 2, (wall.getStart().getY() + wall.getEnd().getY()) / 2);
            doubleTap(gl, at[0], at[1]);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.menu_delete_label));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            idle(100);
            assertEquals(left - 1, FlatRoomLayout.getInstance().getWallLines().size());
        }
        // With the plan now empty, this draws one wall between the two given points.
        brushTo(-0.4f, 0.5f);
        wallTo(gl, 0.1f, 0.5f);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue("墙长 asked", ask instanceof AlertDialog && ask.isShowing());
        EditText length = ask.findViewById(R.id.wall_length_input);
        // The prompt is prefilled with 400, and answering 300 must set the ruler value to 300.
        assertEquals("400", length.getText().toString());
        length.setText("300");
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(300, app.geometry.RulerController.getInstance().getValue());
    }

    /** 临摹 → 照片, with the storage permissions granted: returns the Intent that opens the album. */
    static Intent openAlbum(D2Activity d2) {
        // All three storage permissions are granted up front so that the photo choice goes
        // straight to starting the album activity.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        button("临摹").performClick();
        idle(100);
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.label_photo));
        // The return is null when no activity was started, and callers assert on it or pass it on.
        return shadowOf(d2).getNextStartedActivity();
    }

    /** The picked picture comes back from the album; "智能绘图" 确认. */
    static void confirmImport(D2Activity d2, Intent pick) throws Exception {
        // A 400x300 white picture with an 8-pixel stroked rectangle from (50,50) to (350,250)
        // gives a 300x200 outline, whose four sides the recognition should turn into four walls.
        Bitmap plan = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        new Canvas(plan).drawColor(Color.WHITE);
        Paint pen = new Paint();
        pen.setStyle(Paint.Style.STROKE);
        pen.setStrokeWidth(8);
        new Canvas(plan).drawRect(50, 50, 350, 250, pen);
        File file = new File(d2.getCacheDir(), "plan.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            plan.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG is handed back as a file Uri, with RESULT_OK, as the reply to the pick Intent.
        shadowOf(d2).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle(100);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue("智能绘图 asks", prompt instanceof AlertDialog && prompt.isShowing());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
    }

    /**
     * Each call presses 设置 again and returns the newest dialog's decor view, so the caller looks
     * up the row views inside it.
     */
    static View openSettings() {
        button("设置").performClick();
        idle(100);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }
}
