/*
 * Hosts a 3D OpenGL view beside a side panel that slides in and out, and keeps a set of singleton
 * overlays placed to match the content. The content layout moves only through its layout margins,
 * clamped between -slideRange and 0: by left margin in landscape, where the panel moves with it,
 * and by top margin in portrait. Scroll gestures drag the margins directly, while taps start a
 * SlideAnimator that moves them in 50-pixel steps. Every move passes the content's new edge to the
 * same overlay managers. onPostInit finds the views, sizes the layout once on the first pre-draw
 * and starts the overlays for the current orientation, and onActivityResult routes returned
 * results to the web view, crop dialog or screen capture.
 */
package com.jalbevik.acs.d3;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.account.LoginManager;
import app.acs.webview.AcsD3WebView;
import app.camera.CameraManager;
import app.crop.CropDialog;
import app.crop.GridSettings;
import app.crop.WealthBox;
import app.selsalio.SelsaLioFactory;
import app.selsalio.RefreshScheduler;
import app.error.ErrorReporter;
import app.floorplan.LoadMode;
import app.geometry.OpeningManager;
import app.overlay.CustomerServiceManager;
import app.overlay.FloatingButtonManager;
import app.overlay.FloatingControls;
import app.overlay.FloorPlanManager;
import app.overlay.LandscapeController;
import app.overlay.MenuController;
import app.overlay.MenuManager;
import app.overlay.OverlayManager;
import app.overlay.OverlayViewManager;
import app.overlay.SettingsOverlay;
import app.overlay2.FloatingToggleButton;
import app.overlay2.MainOverlayActivity;
import app.overlay2.ScreenCaptureManager;
import app.overlay2.SoftKeyboardResizer;
import app.overlay3.OverlayGuide;
import app.util.AppSettings;
import app.util.DeviceInfo;
import app.util.PermissionManager;
import app.util.ProgressManager;
import app.wxpay.WxAuthHandler;
import app.wxpay.WxPayHandler;

import com.jalbevik.acs.d3.view.AcsD3OpenglView;

@SuppressLint({"HandlerLeak", "SetJavaScriptEnabled", "NewApi"})
public class D3Activity extends MainOverlayActivity {

    // Static, so the reference is shared by every instance and outlives this activity until the
    // next initViews replaces it.
    public static RelativeLayout contentLayout;
    // Shared by both pre-draw listeners so the sizing body runs only on the first draw, after
    // which later draws skip it.
    private boolean layoutApplied = false;
    // Distance in pixels the content can travel; it stays 0 until the first pre-draw sets it, and
    // with 0 a tap-driven slide computes zero steps and no remainder, so nothing moves.
    private int slideRange = 0;
    // Last scroll distance passed to slideHorizontal or slideVertical; onDown resets it at the
    // start of each gesture.
    private float dragOffset;
    public static LinearLayout rightPanel;
    protected AcsD3OpenglView glView = null;
    // Built in initViews with long press turned off, so it is null before onPostInit runs.
    private GestureDetector gestureDetector = null;

    //===============================================================================

    private class PanelGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true from onDown lets GestureDetector go on to report the scroll and tap
         * events that follow; pressing down also clears any selection in the 3D view and redraws
         * it.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            try {
                // Each gesture starts with a zero offset; onScroll sets it to each new distance
                // and subtracts that distance from the margins.
                dragOffset = 0;

                // Looked up by id each time rather than taken from glView, and null-checked in
                // case the layout lacks the view.
                AcsD3OpenglView glview = (AcsD3OpenglView) findViewById(R.id.DetailGlView);
                if (glview != null) {
                    glview.clearSelection();
                    glview.requestRender();
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            return true;
        }

        /**
         * A confirmed single tap and a double tap both toggle the panel; because
         * onSingleTapConfirmed waits out the double-tap timeout, one gesture triggers at most one
         * toggle.
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            try {
                toggleSlide();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            try {
                toggleSlide();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
            return true;
        }

        /**
         * dx is the distance since the last onScroll event, positive when the finger moves left,
         * so subtracting it pushes the content left and shows more of the panel.
         */
        private void slideHorizontal(float dx) {
            dragOffset = dx;

            RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            contentParams.leftMargin = (int) (contentParams.leftMargin - dragOffset);

            // Keeps the content between fully closed (0) and fully open (-slideRange); with
            // slideRange 300, margin -280 and dx 50, the result -330 clamps to -300.
            if (contentParams.leftMargin >= 0) {
                contentParams.leftMargin = 0;
            } else if (contentParams.leftMargin <= -slideRange) {
                contentParams.leftMargin = -slideRange;
            }
            contentLayout.setLayoutParams(contentParams);

            RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            panelParams.leftMargin = (int) (panelParams.leftMargin - dragOffset);
            // Each call adds one pixel to the panel margin before it is clamped to the span
            // between screenWidth - slideRange and screenWidth.
            panelParams.leftMargin += 1;

            if (panelParams.leftMargin >= screenWidth) {
                panelParams.leftMargin = screenWidth;
            } else if (panelParams.leftMargin <= screenWidth - slideRange) {
                panelParams.leftMargin = screenWidth - slideRange;
            }
            rightPanel.setLayoutParams(panelParams);

            // The content's right edge is the one value passed to every overlay, so they all
            // follow the same drag.
            int currentX = getContentX();
            ProgressManager.getInstance().updateOffsetX(currentX);
            CameraManager.getInstance().setLevel(currentX);
            FloorPlanManager.getInstance().updateX(currentX);
            WealthBox.getInstance().dragX(currentX);
            FloatingControls.getInstance().updateHorizontal(currentX);
            CustomerServiceManager.getInstance().updateX(currentX);
        }

        /**
         * Portrait moves only the content's top margin; the panel stays put and is covered or
         * uncovered as the content slides.
         */
        private void slideVertical(float dy) {
            dragOffset = dy;

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            params.topMargin = (int) (params.topMargin - dragOffset);

            // Same clamp as the horizontal case, applied to the top margin between -slideRange and
            // 0.
            if (params.topMargin >= 0) {
                params.topMargin = 0;
            } else if (params.topMargin <= -slideRange) {
                params.topMargin = -slideRange;
            }
            contentLayout.setLayoutParams(params);

            int currentY = getContentY();
            ProgressManager.getInstance().updateOffsetY(currentY);
            WealthBox.getInstance().dragY(currentY);
            OverlayManager.getInstance().onScroll(currentY);
            FloatingControls.getInstance().updateVertical(currentY);
            CustomerServiceManager.getInstance().updatePosition(currentY);
        }

        /**
         * Landscape reads only dx and portrait only dy, so movement along the other axis is
         * ignored; returning false leaves the event unconsumed.
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
            try {
                if (isLandscape()) {
                    slideHorizontal(dx);
                } else {
                    slideVertical(dy);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }

            return false;
        }
    }

    //===============================================================================

    class SlideAnimator extends AsyncTask<Integer, Integer, Void> {

        /**
         * Runs on the main thread for each publishProgress call, so the margin changes and overlay
         * updates happen there and never on the background thread.
         */
        @Override
        protected void onProgressUpdate(Integer... values) {
            try {
                if (isLandscape()) {
                    slideLeft(values);
                } else {
                    slideUp(values);
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }

        /**
         * A positive step moves the content back toward 0 and the panel toward screenWidth; a
         * negative step moves both toward the open limits. Math.min and Math.max stop them at
         * those limits.
         */
        private void slideLeft(Integer... values) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (0 < values[0]) {
                params.leftMargin = Math.min(params.leftMargin + values[0], 0);
            } else {
                params.leftMargin = Math.max(params.leftMargin + values[0], -slideRange);
            }
            contentLayout.setLayoutParams(params);

            RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
            if (0 < values[0]) {
                panelParams.leftMargin = Math.min(panelParams.leftMargin + values[0], screenWidth);
            } else {
                panelParams.leftMargin = Math.max(panelParams.leftMargin + values[0], screenWidth - slideRange);
            }
            rightPanel.setLayoutParams(panelParams);

            int currentX = getContentX();
            ProgressManager.getInstance().updateOffsetX(currentX);
            CameraManager.getInstance().setLevel(currentX);
            FloorPlanManager.getInstance().updateX(currentX);
            WealthBox.getInstance().dragX(currentX);
            FloatingControls.getInstance().updateHorizontal(currentX);
            CustomerServiceManager.getInstance().updateX(currentX);
            // Once the content is within 2 pixels of the closed position, each update that leaves
            // it there posts a menu refresh; a full close from -320 in +50 steps reaches 0 only on
            // the final +20 step.
            if (Math.abs(params.leftMargin) <= 2) {
                MenuController.getInstance().postRefresh();
            }
        }

        /**
         * Portrait version of slideLeft: it moves only the top margin, within the same limits.
         */
        private void slideUp(Integer... values) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
            if (0 < values[0]) {
                params.topMargin = Math.min(params.topMargin + values[0], 0);
            } else {
                params.topMargin = Math.max(params.topMargin + values[0], -slideRange);
            }
            contentLayout.setLayoutParams(params);

            int currentY = getContentY();
            ProgressManager.getInstance().updateOffsetY(currentY);
            WealthBox.getInstance().dragY(currentY);
            OverlayManager.getInstance().onScroll(currentY);
            FloatingControls.getInstance().updateVertical(currentY);
            CustomerServiceManager.getInstance().updatePosition(currentY);

            if (Math.abs(params.topMargin) <= 2) {
                MenuController.getInstance().postRefresh();
            }
        }

        /**
         * values[0] is the signed step, and its magnitude is also the sleep in milliseconds
         * between steps, which paces the animation.
         */
        @Override
        protected Void doInBackground(Integer... values) {
            try {
                // Move in fixed steps over the slide range, then apply the leftover distance
                int count = slideRange / Math.abs(values[0]);
                // With slideRange 320 and a step of -50, count is 6 and remainder 20, which
                // becomes -20, so six -50 steps and one -20 step cover exactly 320 pixels.
                int remainder = slideRange % Math.abs(values[0]);

                if (values[0] < 0) {
                    remainder = -remainder;
                }

                for (int i = 0; i < count; i++) {
                    publishProgress(values[0]);
                    Thread.sleep(Math.abs(values[0]));
                }

                if (0 != remainder) {
                    publishProgress(remainder);
                    Thread.sleep(Math.abs(remainder));
                }

            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }

            return null;
        }
    }

    //===============================================================================

    private void layoutLandscape() {
        // The listener is never removed, so it fires before every draw; the layoutApplied check is
        // what keeps the sizing from running again.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    if (layoutApplied) {
                        return true;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentParams.width = screenWidth;
                    contentLayout.setLayoutParams(contentParams);

                    // Read here because the panel has been measured by the time it is about to
                    // draw, and its width then becomes the travel distance.
                    slideRange = rightPanel.getWidth();

                    RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
                    panelParams.leftMargin = screenWidth;
                    // Starts the panel just past the right screen edge, so it is hidden until the
                    // content slides left.
                    panelParams.rightMargin = screenWidth + slideRange;
                    rightPanel.setLayoutParams(panelParams);

                    layoutApplied = true;
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                return true;
            }
        });
    }

    private void layoutPortrait() {
        // Portrait counterpart of layoutLandscape, with the same one-time guard through
        // layoutApplied.
        contentLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                try {
                    if (layoutApplied) {
                        return true;
                    }
                    RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
                    contentParams.height = screenHeight;
                    contentLayout.setLayoutParams(contentParams);

                    // Travel distance is derived from the screen rather than the panel: with
                    // screenHeight 2000 and cutoutSize 80 it is 2000 - 80 - 460 = 1460, and the
                    // panel takes that height.
                    slideRange = screenHeight - cutoutSize - 460;

                    RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams) rightPanel.getLayoutParams();
                    panelParams.height = slideRange;
                    panelParams.topMargin = 0;
                    rightPanel.setLayoutParams(panelParams);

                    layoutApplied = true;
                } catch (Exception ex) {
                    ErrorReporter.getInstance().report(ex);
                }
                return true;
            }
        });
    }

    // contentLayout and rightPanel must be assigned before the layout listeners and the overlay
    // setup, because getContentX and the slide code read their layout params.
    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(R.id.contentLayout);
        rightPanel = (LinearLayout) findViewById(R.id.panelView);
        glView = (AcsD3OpenglView) this.findViewById(R.id.DetailGlView);
        glView.requestRender();

        CropDialog.getInstance().init(this);
        AcsD3WebView.getInstance().init(this);

        gestureDetector = new GestureDetector(this, new PanelGestureListener());
        gestureDetector.setIsLongpressEnabled(false);

        ProgressManager.getInstance().restart();
        OverlayGuide.getInstance().setActivity(this);
        WxAuthHandler.getInstance().setActivity(this);

        // The pre-draw listener only defers the sizing, so the overlays start with the margins the
        // layout has right now, and bottomOffset is set after them.
        if (isLandscape()) {
            layoutLandscape();
            startLandscapeModules();
            bottomOffset = 0;
        } else {
            layoutPortrait();
            startPortraitModules();
            bottomOffset = 120;
        }
    }

    // contentX comes from the current left margin, while contentY is the full screen height. Sizes
    // go through DeviceInfo.scaleDimen, and cutoutSize is passed as the first offset argument here
    // but as the third one in portrait.
    private void startLandscapeModules() {
        int contentX = getContentX();
        int contentY = screenHeight;
        int animGap = FloatingToggleButton.defaultHeight;

        int blockSize = DeviceInfo.getInstance().scaleDimen(100);
        MenuManager.getInstance().show(this, cutoutSize, 0, 0, topMargin);
        SettingsOverlay.getInstance().show(this, cutoutSize, blockSize, 0, topMargin);
        int leftGap = DeviceInfo.getInstance().scaleDimen(200);
        LandscapeController.getInstance().show(this, cutoutSize, leftGap, 0, topMargin);

        MenuController.getInstance().init(this);
        SelsaLioFactory.getInstance().setActivity(this);
        LoginManager.getInstance().ensureUserDir(this);
        WxPayHandler.getInstance().setActivity(this);

        int halfHeight = DeviceInfo.getInstance().scaleDimen(165);
        OverlayViewManager.getInstance().init(this, cutoutSize, 0, topMargin);
        FloorPlanManager.getInstance().show(this, contentX, halfHeight, 0, topMargin);
        FloatingControls.getInstance().attach(this);
        int camGap = DeviceInfo.getInstance().scaleDimen(100);
        CameraManager.getInstance().start(this, contentX, halfHeight + camGap, 0, topMargin);

        WealthBox.getInstance().show(this, contentX, halfHeight, contentY, 0);
        OverlayManager.getInstance().show(this, cutoutSize, 0, contentY, 0);

        int infoGap = DeviceInfo.getInstance().scaleDimen(200);
        CustomerServiceManager.getInstance().show(this, contentX, halfHeight, contentY, infoGap);
        int buttonGap = DeviceInfo.getInstance().scaleDimen(80);
        FloatingButtonManager.getInstance().show(this, buttonGap, contentY, animGap);
    }

    // Same set of overlays as landscape, but anchored at the full screen width, with the cutout
    // inset moved to the other argument and extra bottom padding from pad.
    private void startPortraitModules() {
        int contentX = screenWidth;
        int contentY = screenHeight;
        int centerY = FloatingToggleButton.defaultHeight;

        int margin = DeviceInfo.getInstance().scaleDimen(90);
        int pad = DeviceInfo.getInstance().scaleDimen(80);
        MenuManager.getInstance().show(this, 0, 0, cutoutSize, topMargin);
        int blockSize = DeviceInfo.getInstance().scaleDimen(100);
        SettingsOverlay.getInstance().show(this, 0, blockSize, cutoutSize, topMargin);
        int leftGap = DeviceInfo.getInstance().scaleDimen(200);
        LandscapeController.getInstance().show(this, 0, leftGap, cutoutSize, topMargin);

        MenuController.getInstance().init(this);
        SelsaLioFactory.getInstance().setActivity(this);
        LoginManager.getInstance().ensureUserDir(this);
        WxPayHandler.getInstance().setActivity(this);

        OverlayViewManager.getInstance().init(this, 0, cutoutSize, topMargin);
        FloorPlanManager.getInstance().show(this, contentX, margin, cutoutSize, topMargin);
        FloatingControls.getInstance().attach(this);
        int camGap = DeviceInfo.getInstance().scaleDimen(100);
        CameraManager.getInstance().start(this, contentX, margin + camGap, cutoutSize, topMargin);

        OverlayManager.getInstance().show(this, 0, 0, contentY, pad);
        WealthBox.getInstance().show(this, contentX, margin, contentY, pad);

        int infoGap = DeviceInfo.getInstance().scaleDimen(200);
        CustomerServiceManager.getInstance().show(this, contentX, margin, contentY, pad + infoGap);
        FloatingButtonManager.getInstance().show(this, 0, contentY, pad + centerY);
    }

    // Picks the axis by orientation; each branch starts a new SlideAnimator, so tapping again
    // during a slide runs a second one on the same margins.
    private void toggleSlide() {
        if (isLandscape()) {
            slideHorizontal();
        } else {
            slideVertical();
        }
    }

    private void slideHorizontal() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        // A margin at 0 counts as closed and opens with -50 steps; any negative margin, including
        // a partial drag, counts as open and closes with +50 steps.
        if (params.leftMargin >= 0) {
            new SlideAnimator().execute(-50);
        } else {
            new SlideAnimator().execute(50);
        }
    }

    private void slideVertical() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params.topMargin >= 0) {
            new SlideAnimator().execute(-50);
        } else {
            new SlideAnimator().execute(50);
        }
    }

    private void showGuideIfNotStudied() {
        // The guide is shown until it has been studied.
        if (AppSettings.getInstance().is2DHouseStudied()) {
            return;
        }
        OverlayGuide.getInstance().show();
    }

    //===============================================================================

    private void handleBack() {
        // onDestroy sets the load state to null, so the next time this runs it takes the else
        // branch unless something sets CREATE again.
        LoadMode loadStateValue = SelsaLioFactory.getInstance().getLoadState();
        if (loadStateValue == LoadMode.CREATE) {
            SelsaLioFactory.getInstance().requestLocalLoad();
        } else {
            OpeningManager.getInstance().loadBitmaps(this);
            RefreshScheduler.getInstance().pause();
        }
    }

    // All releases share one try block, so an exception stops the calls after the one that threw.
    // If the activity is later destroyed, onDestroy repeats most of these calls.
    private void releaseModules() {
        try {
            //=================== release ===================
            SelsaLioFactory.getInstance().release();
            RefreshScheduler.getInstance().cancel();
            ProgressManager.getInstance().destroyProgressView();
            AcsD3WebView.getInstance().destroyWebView();
            FloatingButtonManager.getInstance().hide();
            CameraManager.getInstance().release();
            MenuManager.getInstance().hide();
            SettingsOverlay.getInstance().hide();
            LandscapeController.getInstance().hide();
            OverlayViewManager.getInstance().destroy();
            FloorPlanManager.getInstance().hide();
            OverlayManager.getInstance().hide();
            WealthBox.getInstance().release();
            FloatingControls.getInstance().destroy();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    // Returns the same value as getContentX, the content's right edge: with screenWidth 1920 and
    // left margin -300 it gives 1620.
    public int getLeftPanelX() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        return screenWidth + params.leftMargin;
    }

    public int getContentX() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        return screenWidth + params.leftMargin;
    }

    // Bottom edge of the content: with screenHeight 2000 and top margin -1460 it gives 540.
    public int getContentY() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        return screenHeight + params.topMargin;
    }

    // False before initViews assigns glView; after that it defers to the view's own readiness.
    public boolean isGlReady() {
        if (glView == null) {
            return false;
        }
        return glView.isRenderReady();
    }

    // The check reads only the left margin, while the animator picks its axis by orientation; the
    // -50 step drives the margin toward -slideRange.
    public void closeLeftPanel() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        if (params.leftMargin <= 0) {
            new SlideAnimator().execute(-50);
        }
    }

    // Both GL helpers do nothing while glView is null, so they can be called before initViews and
    // from onDestroy.
    public void refreshGlView() {
        if (glView == null) return;

        glView.clearSelection();
        glView.requestRender();
    }

    public void requestGlRender() {
        if (glView == null) return;
        glView.requestRender();
    }

    // Resets the crop dialog and web view flags before swapping panels, since the panel content
    // they used is removed here.
    public void addRightView(View view) {
        CropDialog.getInstance().setDialogShowing(false);
        AcsD3WebView.getInstance().setAddedToView(false);
        LinearLayout panelView = (LinearLayout) findViewById(R.id.panelView);
        // Clearing first means the panel holds only the view just added.
        panelView.removeAllViews();
        panelView.addView(view);
    }

    // super.onPostInit runs first, and initViews must come before requestGlRender, which needs
    // glView. An exception anywhere skips every later step.
    @Override
    protected void onPostInit() {
        try {
            super.onPostInit();
            initViews();
            handleBack();
            requestGlRender();
            showGuideIfNotStudied();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Request 1 takes a single Uri, which is null when the user cancelled or no data came
            // back; clearing the callback afterwards keeps it from being answered twice.
            if (requestCode == 1) {
                ValueCallback<Uri> uploadCallback = AcsD3WebView.getInstance().getUploadCallback();
                if (null == uploadCallback) {
                    return;
                }
                Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
                uploadCallback.onReceiveValue(result);
                AcsD3WebView.getInstance().setUploadCallback(null);
            } else if (requestCode == 2) {
                ValueCallback fileChooserCallback = AcsD3WebView.getInstance().getFileChooserCallback();
                if (null == fileChooserCallback) {
                    return;
                }
                // parseResult turns the result code and intent into the Uri array the file chooser
                // expects, or null when nothing was picked.
                Uri[] result = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
                fileChooserCallback.onReceiveValue(result);
                AcsD3WebView.getInstance().setFileChooserCallback(null);
            } else if (requestCode == 100) {
                // A successful result carries a string extra named result, which is passed on as
                // the order id for the web page before the panel slide.
                if (resultCode == RESULT_OK) {
                    Bundle bundle = data.getExtras();
                    String orderId = bundle.getString("result");
                    AcsD3WebView.getInstance().setPageUrlAndLoad(orderId);
                    AcsD3WebView.getInstance().reloadPage();
                    closeLeftPanel();
                }
            } else if (requestCode == 99) {
                if (resultCode == RESULT_OK) {
                    ScreenCaptureManager.getInstance().startCaptureService(resultCode, data);
                }
            } else if (CropDialog.getInstance().isDialogShowing()) {
                if (resultCode == RESULT_OK) {
                    CropDialog.getInstance().onActivityResult(requestCode, data);
                }
            } else if (requestCode == 101) {
                AcsD3WebView.getInstance().reloadPage();
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_d3);
            // Registers this activity as a layout change listener on the root view, so its layout
            // callback runs when the root's bounds change.
            findViewById(R.id.rootLayout).addOnLayoutChangeListener(this);

            SoftKeyboardResizer.attach(this);
            // A permit-all policy lifts StrictMode's main-thread checks, such as those on disk and
            // network access, for this thread.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the GL selection and redraws before the overlays are torn down.
        refreshGlView();
        // Resets the shared load state so the next handleBack does not see a stale CREATE.
        SelsaLioFactory.getInstance().setLoadStateValue(null);
        ProgressManager.getInstance().destroyProgressView();
        OverlayGuide.getInstance().dismiss();
        FloatingButtonManager.getInstance().hide();
        CustomerServiceManager.getInstance().hide();
        CameraManager.getInstance().release();
        MenuManager.getInstance().hide();
        SettingsOverlay.getInstance().hide();
        LandscapeController.getInstance().hide();
        OverlayViewManager.getInstance().destroy();
        FloorPlanManager.getInstance().hide();
        OverlayManager.getInstance().hide();
        WealthBox.getInstance().release();
        FloatingControls.getInstance().destroy();
        super.onDestroy();
    }

    // Only the back key releases the modules, and every key, back included, is still passed to the
    // superclass.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            releaseModules();
        }
        return super.onKeyDown(keyCode, event);
    }

    // Codes 1001 and 1002 each trigger a different PermissionManager cleanup whatever grantResults
    // contains; other codes only reach the superclass.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1001) {
            PermissionManager.getInstance().release();
        } else if (requestCode == 1002) {
            PermissionManager.getInstance().releaseResources();
        }
    }


    // Returns null before initViews has run.
    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }


    public AcsD3OpenglView getGlView() {
        return glView;
    }

    // The right panel is closed while the content sits at margin 0 on both axes.
    public boolean isPanelHidden() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentLayout.getLayoutParams();
        return params.leftMargin == 0 && params.topMargin == 0;
    }

    // Grabs the current 3D frame as the house's 3D picture.
    public void captureScreen() {
        SelsaLioFactory.getInstance().setBitmapD3(GridSettings.getInstance().captureBitmap(glView));
    }

    // The clip is stored with a null label, so only the plain text is kept.
    public void copyText(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    // ACTION_DIAL opens the dialer with the number filled in but does not place the call.
    public void dialPhone(String phone) {
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    // A touch released on the web panel needs nothing from this screen.
    public void onWebTouchUp() {
    }
}
