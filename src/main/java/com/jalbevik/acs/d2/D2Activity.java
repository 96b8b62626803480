/*
 * Runs the 2D drawing screen on top of the shared overlay activity base. onCreate inflates the
 * layout and registers the activity as a layout-change listener on the root view. onPostInit then
 * binds the GL view, snapshots the flat room and ceiling state, restarts undo history and lays out
 * overlay widgets for the current orientation. Images picked through onActivityResult go to a
 * dialog that either decodes the image into a new plan or hands its URI to the quad manager.
 * onDestroy hides, dismisses, releases or closes the overlay singletons and clears selections
 * before the scene controller detaches.
 */
package com.jalbevik.acs.d2;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import app.selsalio.RefreshScheduler;
import app.dialog.ImmersiveDialogBuilder;
import app.floorplan.NamedImage;
import floorplan.FloorplanManager;
import floorplan.BlueprintPanel;
import app.geometry.ImageQuadManager;
import app.geometry.OpeningManager;
import app.geometry.FlatRoomLayout;
import app.geometry.FlatCeilingStore;

import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

import app.util.AppSettings;
import app.util.AssetStore;
import app.util.DeviceInfo;

import app.error.ErrorReporter;

import app.overlay2.MainOverlayActivity;
import app.overlay2.FloatingToggleButton;
import app.overlay2.ScreenCaptureManager;

import app.overlay4.BottomButtons;
import app.overlay4.CustomerServiceOverlay;
import app.overlay4.D2ControlPanel;
import app.overlay4.D2ToD3Switcher;
import app.overlay4.DrawManager;
import app.overlay4.EditMenu;
import app.overlay4.FloatMenu;
import app.overlay4.HorizontalManager;
import app.overlay4.MenuManager;
import app.overlay4.OverlayMenu;
import app.overlay4.ToolbarManager;

import app.display.DisplayConfig;

import scene.SceneController;

import app.control.OverlayController;

import java.io.InputStream;

/**
 * 2D模式 Activity
 */
@SuppressLint("NewApi")
public class D2Activity extends MainOverlayActivity
{

    /**
     * Stays null until initScene looks it up. clearPlan, resetView and redrawWithoutGuides return
     * early while it is null, and getGlView can return null before onPostInit has run.
     */
    private AcsD2OpenglView glView;

    public D2Activity()
    {
        glView = null;
    }

    /**
     * Starts the scene controller only when the right-angle-hide setting is off. It is called last
     * in onPostInit, after initScene has attached the controller to this activity.
     */
    private void ensureSetup()
    {
        if (AppSettings.getInstance().isRightAngleHide())
            return;

        SceneController.getInstance().start();
    }

    private void initScene()
    {
        glView = findViewById(R.id.acs_d2_opengl_view);
        glView.stopEditing();
        // 2D 编辑开始：记下改动的基准和撤销的第一个状态
        FlatRoomLayout.getInstance().takeSnapshot();
        FlatCeilingStore.getInstance().takeSnapshot();
        // History is cleared first, so the recordState that follows starts a fresh history instead
        // of appending to one left from before.
        app.geometry.UndoHistory.getInstance().clearHistory();
        app.geometry.UndoHistory.getInstance().recordState();
        SceneController.getInstance().attach(this);
        FloorplanManager.getInstance().attach(this);

        // Orientation picks one of two layouts, which place the same widgets with different
        // coordinates.
        if (isLandscape())
        {
            layoutLandscape();
        } else
        {
            layoutPortrait();
        }
    }

    /**
     * Left-side groups start at x = cutoutSize with y at 0, 100 and 200 scaled units. Right-side
     * controls use x = SCREEN_WIDTH with y stacked in button-width steps plus a gap scaled from
     * 20. Example: with BUTTON_WIDTH 60 and GAP 20, DrawManager gets y 260, OverlayMenu 200,
     * ToolbarManager 140 and the switcher 80.
     */
    private void layoutLandscape()
    {
        final int SCREEN_WIDTH = MainOverlayActivity.screenWidth;
        final int SCREEN_HEIGHT = MainOverlayActivity.screenHeight;
        final int BUTTON_WIDTH = FloatingToggleButton.defaultWidth;
        final int BUTTON_HEIGHT = FloatingToggleButton.defaultHeight;
        final int GAP = DeviceInfo.getInstance().scaleDimen(20);
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        x = cutoutSize;
        y = 0;
        w = 0;
        h = topMargin;
        MenuManager.getInstance().show(this, x, y, w, h);
        {
            x = cutoutSize;
            y = DeviceInfo.getInstance().scaleDimen(100);
            w = 0;
            h = topMargin;
            FloatMenu.getInstance().show(this, x, y, w, h);
        }
        // 画水平方向按钮组
        x = cutoutSize;
        y = DeviceInfo.getInstance().scaleDimen(200);
        w = 0;
        h = topMargin;
        HorizontalManager.getInstance().show(this, x, y, w, h);
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 4 + GAP;
        w = 0;
        h = topMargin;
        DrawManager.getInstance().show(this, x, y, w, h);
        // 画菜单按钮
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 3 + GAP;
        w = 0;
        h = topMargin;
        // Landscape passes no bottom margin to the overlay menu, while portrait reserves one.
        int bottomMargin = 0;
        OverlayMenu.getInstance().show(this, x, y, w, h, bottomMargin);
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 2 + GAP;
        w = 0;
        h = topMargin;
        ToolbarManager.getInstance().show(this, x, y, w, h);
        // 画2D -> 3D切换按钮
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH + GAP;
        w = 0;
        h = topMargin;

        D2ToD3Switcher.getInstance().show(this, x, y, w, h);

        // For the bottom buttons, the blueprint panel and the customer-service overlay, the third
        // argument is the screen height and the fourth is the button height.
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH;
        w = SCREEN_HEIGHT;
        h = BUTTON_HEIGHT;
        BottomButtons.getInstance().show(this, x, y, w, h);

        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH + DeviceInfo.getInstance().scaleDimen(10);
        w = SCREEN_HEIGHT;
        h = BUTTON_HEIGHT;
        BlueprintPanel.getInstance().show(this, x, y, w, h);


        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH + DeviceInfo.getInstance().scaleDimen(10);
        w = SCREEN_HEIGHT;
        // Same origin as the blueprint panel, but 200 scaled units taller.
        h = BUTTON_HEIGHT + DeviceInfo.getInstance().scaleDimen(200);
        CustomerServiceOverlay.getInstance().show(this, x, y, w, h);

        // These two take the screen size directly instead of a position.
        D2ControlPanel.getInstance().init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        EditMenu.getInstance().show(this, SCREEN_WIDTH, SCREEN_HEIGHT);

        // Quad layout is initialised only after all the overlays above have been shown.
        ImageQuadManager.getInstance().initLayout();
    }

    /**
     * Portrait variant: left groups start at x = 0 and get cutoutSize as their width, GAP is
     * scaled from 10, and the switcher uses BUTTON_WIDTH plus 10 scaled units. Example: with
     * BUTTON_WIDTH 60 and GAP 10, DrawManager gets y 250, OverlayMenu 190, ToolbarManager 130 and
     * the switcher 70.
     */
    private void layoutPortrait()
    {
        final int SCREEN_WIDTH = MainOverlayActivity.screenWidth;
        final int SCREEN_HEIGHT = MainOverlayActivity.screenHeight;
        final int BUTTON_WIDTH = FloatingToggleButton.defaultWidth;
        final int BUTTON_HEIGHT = FloatingToggleButton.defaultHeight;
        final int GAP = DeviceInfo.getInstance().scaleDimen(10);

        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        x = 0;
        y = 0;
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;
        MenuManager.getInstance().show(this, x, y, w, h);
        {
            x = 0;
            y = DeviceInfo.getInstance().scaleDimen(100);
            w = MainOverlayActivity.cutoutSize;
            h = MainOverlayActivity.topMargin;
            FloatMenu.getInstance().show(this, x, y, w, h);
        }
        // 画水平方向按钮组
        x = 0;
        y = DeviceInfo.getInstance().scaleDimen(200);
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;
        HorizontalManager.getInstance().show(this, x, y, w, h);
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 4 + GAP;
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;
        DrawManager.getInstance().show(this, x, y, w, h);
        // 画菜单按钮
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 3 + GAP;
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;
        // Scaled 20 plus one button height; at a scale of 1 with a button height of 50, the menu
        // gets a bottom margin of 70.
        int bottomMargin = DeviceInfo.getInstance().scaleDimen(20) + BUTTON_HEIGHT;
        OverlayMenu.getInstance().show(this, x, y, w, h, bottomMargin);
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH * 2 + GAP;
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;
        ToolbarManager.getInstance().show(this, x, y, w, h);
        // 画2D -> 3D切换按钮
        x = SCREEN_WIDTH;
        y = BUTTON_WIDTH + DeviceInfo.getInstance().scaleDimen(10);
        w = MainOverlayActivity.cutoutSize;
        h = MainOverlayActivity.topMargin;

        D2ToD3Switcher.getInstance().show(this, x, y, w, h);

        {
            x = SCREEN_WIDTH;
            y = BUTTON_WIDTH;
            w = SCREEN_HEIGHT;
            h = BUTTON_HEIGHT;
            BottomButtons.getInstance().show(this, x, y, w, h);
        }

        {
            x = SCREEN_WIDTH;
            y = BUTTON_WIDTH + DeviceInfo.getInstance().scaleDimen(10);
            w = SCREEN_HEIGHT;
            h = BUTTON_HEIGHT;
            BlueprintPanel.getInstance().show(this, x, y, w, h);
        }

        {
            x = SCREEN_WIDTH;
            y = BUTTON_WIDTH + DeviceInfo.getInstance().scaleDimen(10);
            w = SCREEN_HEIGHT;
            h = BUTTON_HEIGHT + DeviceInfo.getInstance().scaleDimen(200);
            CustomerServiceOverlay.getInstance().show(this, x, y, w, h);
        }

        D2ControlPanel.getInstance().init(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        EditMenu.getInstance().show(this, SCREEN_WIDTH, SCREEN_HEIGHT);
        ImageQuadManager.getInstance().initLayout();
    }

    /**
     * Polls a three-way flag once. Null means nothing is pending and the method returns; false is
     * taken with no further action; true triggers a refresh and then a redraw with the overlay
     * flag off.
     */
    private void handlePendingState()
    {
        Boolean state = RefreshScheduler.getInstance().pollPending();
        if (state == null)
            return;

        if (state.booleanValue())
        {
            // 挂起状态
            RefreshScheduler.getInstance().refresh();
            redrawWithoutGuides();
        }
    }

    /**
     * Builds a dialog from the image prompt layout, showing a bundled asset image. Confirm decodes
     * the picked image into a new plan; cancel loads the URI into the quad manager and redraws. A
     * null URI returns without showing anything, and errors while building or showing the dialog
     * are reported.
     */
    private void showImportDialog(final Uri uri)
    {
        if (uri == null)
            return;

        try
        {
            // Captured for the cancel listener; the confirm listener uses D2Activity.this instead.
            final D2Activity activity = this;
            View view = LayoutInflater.from(this).inflate(R.layout.image_prompt_popup, null);
            ImageView image = view.findViewById(R.id.image);
            Bitmap b = AssetStore.getInstance().getBitmap("res/house001.jpg");
            image.setImageBitmap(b);
            ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(this, view);
            builder.setTitle("智能绘图").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton(
                "确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        try
                        {

                            InputStream is = getContentResolver().openInputStream(uri);
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // A full decode returns the bitmap and also fills outWidth, outHeight
                            // and outMimeType, which the following steps read.
                            options.inJustDecodeBounds = false;
                            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                            if (is != null)
                                is.close();
                            NamedImage namedImage;
                            // The current plan is reset before the new bitmap is set and loaded;
                            // clearPlan does nothing if glView is still null.
                            clearPlan();
                            ImageQuadManager.getInstance().setBitmap(bitmap, options.outWidth, options.outHeight);
                            // The format comes from the decoded MIME type: jpeg gives JPEG, png
                            // gives PNG, and anything else, or null, gives null.
                            Bitmap.CompressFormat format = toCompressFormat(D2Activity.this, options.outMimeType);
                            namedImage = new NamedImage(bitmap, format);
                            FloorplanManager.getInstance().loadImage(namedImage);

                        } catch (Exception e)
                        {
                            // Any failure while opening, decoding or loading is reported, and the
                            // listener then returns normally.
                            ErrorReporter.getInstance().report(e);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int id)
                {
                    ImageQuadManager.getInstance().loadFromUri(activity, uri);
                    redrawWithoutGuides();
                }
            });
            builder.showDialog();

        } catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Static bridge into the private parser, called from the anonymous confirm listener.
     */
    static Bitmap.CompressFormat toCompressFormat(D2Activity a, String mime)
    {
        return a.parseCompressFormat(mime);
    }

    /**
     * Matches substrings of the MIME type, checking JPEG before PNG. For example, "image/jpeg"
     * yields JPEG, "image/webp" yields null, and a null input also yields null.
     */
    private Bitmap.CompressFormat parseCompressFormat(String s)
    {
        Bitmap.CompressFormat t = null;
        if (s == null)
            return t;

        if (s.contains("jpeg"))
        {
            return Bitmap.CompressFormat.JPEG;
        }

        if (s.contains("png"))
        {
            return Bitmap.CompressFormat.PNG;
        }

        return t;
    }

    @Override
    protected  void onPostInit()
    {
        // An exception thrown partway through is reported, not rethrown, so any remaining steps in
        // this block are skipped.
        try
        {
            super.onPostInit();
            initScene();
            // Order matters: super sets up the base overlay, initScene assigns glView and attaches
            // the controllers, and only then can the pending state redraw without guides. redrawWithoutGuides
            // does nothing while glView is still null.
            handlePendingState();
            ensureSetup();

        } catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Handles two request codes. 98 with RESULT_OK passes the returned URI to the import dialog;
     * 99 with RESULT_OK starts the screen-capture service with the result code and intent. The
     * overlay controller is updated for every code, as long as nothing earlier in the block threw.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == 98)
            {
                int result = resultCode;
                if (result == Activity.RESULT_OK)
                {
                    Uri uri = data.getData();
                    showImportDialog(uri);
                }
            }
            else if (requestCode == 99)
            {
                if (resultCode == Activity.RESULT_OK)
                {
                    ScreenCaptureManager.getInstance().startCaptureService(resultCode, data);
                }
            }
            OverlayController.getInstance().update();
        } catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }

        // Called outside the try, so the base class still sees the result when the handling above
        // reported an exception.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Errors during inflation or listener registration are reported, not thrown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_mode_draw_2d);
            View root = findViewById(R.id.activity_root);
            root.addOnLayoutChangeListener(this);
        } catch (Exception e)
        {
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * Clears the refresh listener first, then takes down the overlays and clears selections in the
     * room, ceiling and opening stores. The scene controller detaches before the base class
     * destroy runs.
     */
    @Override
    protected void onDestroy()
    {
        RefreshScheduler.getInstance().setListener(null);
        MenuManager.getInstance().hide();
        FloatMenu.getInstance().dismiss();
        HorizontalManager.getInstance().hide();
        DrawManager.getInstance().hide();
        D2ToD3Switcher.getInstance().dismiss();
        D2ControlPanel.getInstance().hide();
        EditMenu.getInstance().hide();
        BlueprintPanel.getInstance().release();
        BottomButtons.getInstance().hide();
        CustomerServiceOverlay.getInstance().hide();
        ToolbarManager.getInstance().hide();
        OverlayMenu.getInstance().close();

        FlatRoomLayout.getInstance().clearSelection();
        FlatCeilingStore.getInstance().clearSelection();
        OpeningManager.getInstance().deselectAll();
        SceneController.getInstance().detach();

        super.onDestroy();
    }

    /**
     * Resets the GL view and requests a frame; does nothing before initScene has run.
     */
    public void clearPlan()
    {
        if (glView == null)
            return;

        glView.resetAll();
        glView.requestRender();
    }

    /**
     * Deselects everything in the GL view and requests a frame; does nothing while glView is null.
     */
    public void resetView()
    {
        if (glView == null)
            return;

        glView.deselectAll();
        glView.requestRender();
    }

    public AcsD2OpenglView getGlView()
    {
        return glView;
    }

    /**
     * Turns the overlay flag in DisplayConfig off before requesting a frame, so the next render
     * runs with it off. The flag is not set back here.
     */
    public void redrawWithoutGuides()
    {
        if (glView == null)
            return;

        DisplayConfig.setOverlayVisible(false);
        glView.requestRender();
    }

}
