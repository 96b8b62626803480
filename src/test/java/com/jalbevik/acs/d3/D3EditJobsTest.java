package com.jalbevik.acs.d3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.acs.webview.AcsD3WebView;
import app.camera.CameraManager;
import app.ceiling.CeilingObject;
import app.ceiling.CeilingTemplate;
import app.ceiling.Wall;
import app.ceiling.WallRecord;
import app.crop.CropDialog;
import app.crop.WealthBox;
import app.floorplan.SurfaceType;
import app.furniture.FurnitureItem;
import app.furniture.FurnitureObjectFactory;
import app.overlay.FloatingControls;
import app.overlay2.PressImageView;
import app.selsalio.RefreshScheduler;
import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsVector3f;
import com.jalbevik.acs.common.crop.CropImageView;
import com.jalbevik.acs.d3.button.config.SelectButton;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;
import com.jalbevik.acs.d3.view.IAcsD3WebContact;

/**
 * The 3D view's own jobs after the normal start-up with the asset house: the camera follows one and
 * two fingers, a tap picks a surface, an object from the catalogue goes through the treasure box into
 * the scene on its floor, its property panel edits it, its action icon opens the crop dialog, the
 * ceiling is drawn and picked, and a door set into a wall lets the walking camera through.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xhdpi")
public class D3EditJobsTest {

    // Points of the 720x1560 view on the house's floor and on its back wall, seen from the start camera.
    // The tests drop their objects on the floor at FLOOR (the treasure-box test at its own ITEM); the
    // scene's singletons keep them across tests, so a tap meant for the bare floor goes to CLEAR.
    private static final float FLOOR_X = 450, FLOOR_Y = 700, WALL_X = 450, WALL_Y = 900;
    private static final float CLEAR_X = 300, CLEAR_Y = 700, ITEM_X = 380, ITEM_Y = 700;

    @After
    public void leave() {
        D3Start.leave();
    }

    @Test
    public void fingersTurnAndZoomTheCameraAndATapPicks() throws Exception {
        D3Activity d3 = D3Start.start();
        View gl = d3.getGlView();

        D3Start.tap(gl, CLEAR_X, CLEAR_Y);
        assertEquals(SurfaceType.FLOOR, AcsD3OpenglView.selectedItem.getSurfaceType());
        assertNotNull(AcsD3OpenglView.touchPoint);
        D3Start.tap(gl, WALL_X, WALL_Y);
        assertEquals(SurfaceType.WALL, AcsD3OpenglView.selectedItem.getSurfaceType());

        float[] start = D3Start.frame(d3);
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 300, 1200));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, 380, 1200));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_UP, 380, 1200));
        float[] turned = D3Start.frame(d3);
        assertFalse("a drag turns the camera", java.util.Arrays.equals(start, turned));
        assertEquals("the orbit keeps its distance", distance(start), distance(turned), 0.01);

        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 300, 1200));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 1200, 420, 1200));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, 294, 1200, 426, 1200));
        float[] closer = D3Start.frame(d3);
        assertTrue("spreading two fingers brings the camera closer", distance(closer) < distance(turned) - 1);
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, 300, 1200, 420, 1200));
        assertTrue("pinching takes it back", distance(D3Start.frame(d3)) > distance(closer) + 1);
    }

    @Test
    public void treasureBoxPlacesACatalogueObjectInTheScene() throws Exception {
        D3Activity d3 = D3Start.start();
        FurnitureItem item = loadIntoBox();
        assertFalse(item.isOnFloor());
        assertFalse(FurnitureObjectFactory.getInstance().findObjects("所有", null).contains(item));

        place(d3, item, ITEM_X, ITEM_Y);
        assertTrue("the object is in the scene", item.isOnFloor());
        assertNull("and out of the box", WealthBox.getInstance().findItem(item.getName()));
        assertTrue(FurnitureObjectFactory.getInstance().findObjects("所有", null).contains(item));
        RefreshScheduler.getInstance().setRefreshing(true);
        assertEquals(Boolean.TRUE, RefreshScheduler.getInstance().pollPending());

        D3Start.tap(d3.getGlView(), WALL_X, WALL_Y);
        assertEquals(SurfaceType.WALL, AcsD3OpenglView.selectedItem.getSurfaceType());
        D3Start.tap(d3.getGlView(), ITEM_X, ITEM_Y);
        assertSame("a tap on the placed object picks it", item.item, AcsD3OpenglView.selectedItem);
    }

    @Test
    public void itemPanelSteppersEditThePickedObject() throws Exception {
        D3Activity d3 = D3Start.start();
        FurnitureItem item = loadIntoBox();
        place(d3, item);
        // What the back key does: nothing waits for a refresh any more
        RefreshScheduler.getInstance().cancel();
        select(item);

        TextView angle = (TextView) D3Start.byId(R.id.angle_editor);
        assertNotNull("the property panel shows", angle);
        int turn = item.getAngleInt();
        D3Start.byId(R.id.angle_up).performClick();
        D3Start.idle(100);
        assertEquals((turn + 1) % 360, item.getAngleInt());
        D3Start.byId(R.id.angle_down).performClick();
        D3Start.byId(R.id.angle_down).performClick();
        D3Start.idle(100);
        assertEquals((turn + 359) % 360, item.getAngleInt());
        assertEquals(item.getAngleInt() + " deg", angle.getText().toString());
        // a negative angle typed in the angle dialog turns the object the other way
        angle.performClick();
        android.app.AlertDialog typed = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) typed.findViewById(R.id.angle)).setText("-30");
        typed.getButton(Dialog.BUTTON_POSITIVE).performClick();
        D3Start.idle(100);
        assertEquals(330, item.getAngleInt());

        int length = item.getLength();
        D3Start.byId(R.id.width_up).performClick();
        D3Start.idle(100);
        assertEquals(length + 1, item.getLength());
        RefreshScheduler.getInstance().setRefreshing(true);
        assertEquals("the change waits for the 2D refresh", Boolean.TRUE, RefreshScheduler.getInstance().pollPending());
    }

    @Test
    public void sizeStepperStopsAtOneCentimetre() throws Exception {
        D3Activity d3 = D3Start.start();
        FurnitureItem item = loadIntoBox();
        place(d3, item);
        select(item);

        TextView length = (TextView) D3Start.byId(R.id.width_editor);
        View down = D3Start.byId(R.id.width_down);
        for (int i = 0; i < 3 && item.getLength() > 1; i++) {
            down.performClick();
            D3Start.idle(100);
        }
        down.performClick();
        D3Start.idle(100);
        assertEquals(1, item.getLength());
        assertEquals("1 cm", length.getText().toString());
        D3Start.byId(R.id.width_up).performClick();
        D3Start.idle(100);
        assertEquals(2, item.getLength());
    }

    @Test
    public void actionIconOpensTheCropDialog() throws Exception {
        D3Activity d3 = D3Start.start();
        FurnitureItem item = loadIntoBox();
        place(d3, item);
        select(item);

        D3Start.byId(R.id.action).performClick();
        D3Start.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(CropDialog.getInstance().isDialogShowing());
        CropImageView crop = dialog.findViewById(R.id.crop_view);
        android.graphics.Matrix before = new android.graphics.Matrix(crop.getImageMatrix());
        dialog.findViewById(R.id.crop_90_button_id).performClick();
        D3Start.idle(100);
        android.graphics.Matrix turned = new android.graphics.Matrix(crop.getImageMatrix());
        assertNotEquals(before, turned);
        dialog.findViewById(R.id.scale_up_button_id).performClick();
        D3Start.idle(100);
        assertNotEquals(turned, crop.getImageMatrix());
    }

    /** The asset house's ceiling (a 吊顶 inside its room) is drawn, and picked looking up while walking. */
    @Test
    public void ceilingIsDrawnAndPickedLookingUp() throws Exception {
        D3Activity d3 = D3Start.start();
        View gl = d3.getGlView();
        CeilingObject ceiling = (CeilingObject) CeilingTemplate.getInstance().getNode("r_1_c");
        assertEquals("the ceiling has its region to draw", 1, ceiling.getRegions().size());

        // from the side wall towards the middle, looking up as far as the camera turns
        D3Start.tap(gl, 200, CLEAR_Y);
        D3Start.button("视角").performClick();
        D3Start.idle(100);
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 360, 300));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, 360, 1300));
        gl.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_UP, 360, 1300));
        D3Start.frame(d3);
        D3Start.tap(gl, 360, 500);
        D3Start.button("视角").performClick();
        assertEquals(SurfaceType.CEILING, AcsD3OpenglView.selectedItem.getSurfaceType());
    }

    /** A dropped object stands on its floor: the select button turns it to the floor's next free angle. */
    @Test
    public void selectButtonTurnsADroppedObjectToItsFloorsNextAngle() throws Exception {
        D3Activity d3 = D3Start.start();
        FurnitureItem item = loadIntoBox();
        place(d3, item, 420, 730);
        select(item);
        for (int i = 0; i < 360 && item.getAngleInt() != 40; i++) {
            D3Start.byId(R.id.angle_up).performClick();
            D3Start.idle(50);
        }
        D3Start.findAll(SelectButton.class).get(0).performClick();
        D3Start.idle(100);
        assertEquals(90, item.getAngleInt());
    }

    /** A catalogue door dropped on a wall is set into it, can be tapped, and lets the walking camera out where the bare wall stops it. */
    @Test
    public void doorOnAWallIsTappedAndWalkedThrough() throws Exception {
        D3Activity d3 = D3Start.start();
        D3Start.tap(d3.getGlView(), 360, WALL_Y);
        float wall = AcsD3OpenglView.touchPoint.getZ();
        assertTrue("the wall stops the walk", walkToWall(d3) < wall);

        FurnitureItem door = loadIntoBox("1");
        place(d3, door, 360, WALL_Y);
        assertTrue(door.isEmbedded());
        List<WallRecord.SideFaces> openings = ((Wall) door.getAttachedItem()).getWallRecord().buildFaceList();
        assertEquals("the wall has one opening", 1, openings.size());
        float middle = (openings.get(0).getPoints().get(0).z + openings.get(0).getEdgePoints().get(0).z) / 2;
        assertEquals("the door stands in the wall's middle", middle, door.item.getCenter().z, 0.01);
        assertEquals(0, door.item.getCenter().y - door.item.getHeight() / 2, 0.01);
        D3Start.tap(d3.getGlView(), 360, WALL_Y);
        assertSame(door.item, AcsD3OpenglView.selectedItem);
        assertTrue("the door lets it out", walkToWall(d3) > wall);
    }

    /** A bay window's side panel moved with the item hung in it: the cut-out it draws already follows the item. */
    @Test
    public void baySideMovesWithItsItem() throws Exception {
        D3Start.start();
        app.furniture.BayWindow host = new app.furniture.BayWindow("bay" + System.nanoTime());
        furniture.BayWindow side = ReflectionHelpers.getField(host, "leftBay");
        side.setItem(new furniture.BayWindow(host.getName() + "_hung", host, 15f, 40f, 60f));
        side.moveBy(0.3f, 0.2f);
        String drawn = ReflectionHelpers.getField(side, "frontProjectedStart").toString();
        side.onDeselect();
        assertEquals(ReflectionHelpers.getField(side, "frontProjectedStart").toString(), drawn);
    }

    /** From the far side of the floor, the walking camera goes with one steady push of the joystick towards the wall at WALL_Y; returns where it stops. */
    private static float walkToWall(D3Activity d3) throws InterruptedException {
        D3Start.tap(d3.getGlView(), 360, CLEAR_Y);
        D3Start.button("视角").performClick();
        D3Start.idle(100);
        View stick = D3Start.findAll(FloatingControls.DraggableButton.class).get(0);
        stick.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 100, 100));
        stick.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, 100, 40));
        float z = Float.NaN;
        for (int i = 0; i < 40 && z != eye().z; i++) {
            z = eye().z;
            Thread.sleep(500);
        }
        stick.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_UP, 100, 40));
        D3Start.button("视角").performClick();
        D3Start.idle(100);
        return z;
    }

    private static AcsVector3f eye() {
        return ReflectionHelpers.getField(CameraManager.getInstance().getFreeCamera(), "start");
    }

    private static FurnitureItem loadIntoBox() throws Exception {
        return loadIntoBox("1001");
    }

    /** JS onLoad3DObject from the web catalogue: the object's model loads into the treasure box. */
    private static FurnitureItem loadIntoBox(String productId) throws Exception {
        WebView web = ReflectionHelpers.getField(AcsD3WebView.getInstance(), "webView");
        IAcsD3WebContact js = (IAcsD3WebContact) shadowOf(web).getJavascriptInterface("AppClient");
        List<FurnitureItem> before = new ArrayList<>(FurnitureObjectFactory.getInstance().getAllObjects());
        assertEquals("ERROR_SUCCESS", js.onLoad3DObject(productId, ""));
        assertTrue("the model loads", D3Start.waitFor(
                () -> FurnitureObjectFactory.getInstance().getAllObjects().size() > before.size(), 30_000));
        List<FurnitureItem> added = new ArrayList<>(FurnitureObjectFactory.getInstance().getAllObjects());
        added.removeAll(before);
        FurnitureItem item = added.get(0);
        D3Start.idle(200);
        assertNotNull("the box holds it", WealthBox.getInstance().findItem(item.getName()));
        return item;
    }

    /** Presses the item in the box and lets go of it over the floor. */
    private static void place(D3Activity d3, FurnitureItem item) {
        place(d3, item, FLOOR_X, FLOOR_Y);
    }

    private static void place(D3Activity d3, FurnitureItem item, float x, float y) {
        View box = WealthBox.getInstance().findItem(item.getName());
        box.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 10, 10));
        box.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_MOVE, x, y));
        box.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_UP, x, y));
        D3Start.idle(200);
        D3Start.frame(d3);
    }

    /** "搜索" lists the scene's objects; a double tap on the item's thumbnail selects it. */
    private static void select(FurnitureItem item) {
        D3Start.button("搜索").performClick();
        D3Start.idle(200);
        PressImageView thumb = null;
        for (PressImageView v : D3Start.findAll(PressImageView.class)) {
            if (v.getObb() == item.item) {
                thumb = v;
            }
        }
        assertNotNull("the search lists the object", thumb);
        for (int i = 0; i < 2; i++) {
            thumb.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_DOWN, 5, 5));
            D3Start.idle(50);
            thumb.dispatchTouchEvent(D3Start.touch(MotionEvent.ACTION_UP, 5, 5));
            D3Start.idle(50);
        }
        D3Start.idle(300);
        assertSame(item.item, AcsD3OpenglView.selectedItem);
    }

    /** Camera to model origin: the length of the model-view translation. */
    private static double distance(float[] modelView) {
        return Math.sqrt(modelView[12] * modelView[12] + modelView[13] * modelView[13] + modelView[14] * modelView[14]);
    }
}
