/*
 * A Robolectric test presses each floating button of the 3D screen in turn, and each step starts
 * from the state the previous one left behind. 设置 flips a stored flag and restores it, 菜单 opens
 * its own dialog, 视角 enters and leaves free-camera mode, 搜索 lists the house's thumbnails, and 户型图
 * starts D2Activity while finishing the 3D screen. D3Start.leave runs after the test.
 */
package com.jalbevik.acs.d3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.camera.CameraManager;
import app.overlay.FloatingControls;
import app.overlay2.FloatingToggleButton;
import app.overlay2.PressImageView;
import app.util.AppSettings;
import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

/**
 * The floating buttons of the 3D screen after the normal start-up with the asset house: 设置, 菜单,
 * 视角, 搜索 and 户型图, each pressed the way a user does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class D3ScreenJobsTest {

    @After
    public void leave() {
        // This runs after every test, whether it passes or fails.
        D3Start.leave();
    }

    @Test
    public void floatingButtonsDoTheirJobs() throws Exception {
        D3Activity d3 = D3Start.start();

        // 设置: the panel starts from the stored flags and writes each box back
        FloatingToggleButton settings = (FloatingToggleButton) D3Start.button("设置");
        settings.performClick();
        D3Start.idle(100);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertTrue(panel.isShowing());
        CheckBox gallery = panel.findViewById(R.id.dlg_setting_gallery);
        CheckBox guide = panel.findViewById(R.id.dlg_setting_saveGrid);
        // The stored value is read first, so the checks hold whatever earlier runs left behind,
        // and the second click restores the flag.
        boolean was = AppSettings.getInstance().isGalleryChecked();
        assertEquals(was, gallery.isChecked());
        assertEquals(AppSettings.getInstance().is2DHouseStudied(), guide.isChecked());
        gallery.performClick();
        assertEquals(!was, AppSettings.getInstance().isGalleryChecked());
        gallery.performClick();
        assertEquals(was, AppSettings.getInstance().isGalleryChecked());
        panel.dismiss();
        D3Start.idle(100);
        // Dismissing the dialog must also switch the toggle button off, not just hide the panel.
        assertFalse("closing the panel turns the button off", settings.isOn());

        // 菜单: its panel
        D3Start.button("菜单").performClick();
        D3Start.idle(100);
        Dialog menu = ShadowDialog.getLatestDialog();
        // The menu has to be a new dialog, distinct from the dismissed settings panel.
        assertTrue(menu != panel && menu.isShowing());
        menu.dismiss();
        D3Start.idle(100);

        // 视角: the free camera, and back
        assertFalse(CameraManager.getInstance().isFreeMode());
        Button view = D3Start.button("视角");
        view.performClick();
        D3Start.idle(100);
        assertTrue(CameraManager.getInstance().isFreeMode());
        FloatingControls.ResizeButton ring = D3Start.find(FloatingControls.ResizeButton.class, null);
        D3Start.tap(ring, 5, 5);
        // After a press the ring's background must still be its image and not a plain
        // ColorDrawable.
        assertFalse("the resize ring keeps its image after a press", ring.getBackground() instanceof ColorDrawable);
        view.performClick();
        D3Start.idle(100);
        assertFalse(CameraManager.getInstance().isFreeMode());

        // 搜索: the search field, its dialog, the thumbnails of what the house holds
        D3Start.button("搜索").performClick();
        D3Start.idle(100);
        // The search field is found by its text 所有.
        EditText field = D3Start.find(EditText.class, "所有");
        assertNotNull("the search field shows", field);
        field.performClick();
        D3Start.idle(100);
        AlertDialog search = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(search.isShowing());
        assertNotNull(search.findViewById(R.id.search_dialog_p_spinner));
        // Confirming the search must add at least one PressImageView thumbnail to the screen.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        D3Start.idle(100);
        assertFalse("the house's surfaces are listed", D3Start.findAll(PressImageView.class).isEmpty());

        // 户型图: the 2D plan replaces the 3D screen
        D3Start.button("户型图").performClick();
        D3Start.idle(100);
        Intent next = shadowOf(d3).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(D2Activity.class.getName(), next.getComponent().getClassName());
        // Starting the 2D screen must also finish the 3D activity.
        assertTrue(d3.isFinishing());
    }
}
