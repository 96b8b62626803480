/*
 * Places and drives floating overlay controls for the 3D view: a large resize button, a smaller
 * drag handle centered on it, a vertical slider that sets the camera height, and two text labels
 * above and below the slider. attach builds all five views. layoutButtons shows the buttons, and
 * updateLabels shows the slider and labels. updateHorizontal, updateVertical and refresh
 * reposition them, and act only while the camera is in free mode. Every layout step is measured
 * from the resize button, so it is placed first and the others follow it. The syncingProgress flag
 * keeps the slider and the camera height from feeding back into each other.
 */
package app.overlay;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.d3.D3Activity;

import app.overlay2.MainOverlayActivity;
import app.overlay2.VerticalSeekBar;
import app.overlay2.VisibilityCallback;
import app.camera.CameraManager;
import app.floorplan.ColorRgba;
import app.util.DeviceInfo;
import app.error.ErrorReporter;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 悬浮缩放按钮、拖动按钮和视高滑条的控制器
 */
public class FloatingControls
{
    /**
     * Created during class initialization, so the private constructor's DeviceInfo scaling runs
     * the first time this class is touched, using whatever DeviceInfo reports at that moment.
     */
    private static FloatingControls instance = new FloatingControls();
    /**
     * Set by attach and read by refresh; a refresh before attach fails on the null, and the
     * exception is reported rather than thrown.
     */
    private D3Activity activity = null;

    protected int offsetX = 0;
    protected int offsetY = 0;

    private ResizeButton resizeButton = null;
    private DraggableButton dragButton = null;
    private ScaleSlider slider = null;
    private FloatingLabel distanceLabel = null;
    private FloatingLabel eyeHeightLabel = null;

    /**
     * Spacing values start unscaled; the constructor replaces each with its DeviceInfo-scaled
     * size, so all later arithmetic uses scaled values.
     */
    private int gap = 25;
    private int sliderHeight = 40;
    private int gapBelow = 40;
    private int labelGap = 0;

    /**
     * Compared with the y passed to updateVertical and with the activity's content y in refresh;
     * at or above it the slider and labels are shown.
     */
    private int thresholdY = 1150; //小于该y坐标时隐藏标尺

    /**
     * True only while updateLabels pushes the camera height into the slider, so onProgressChanged
     * updates the label without writing the same height back to the camera.
     */
    private boolean syncingProgress = false;


    public static FloatingControls getInstance()
    {
        return instance;
    }

    private FloatingControls(){
        gap = DeviceInfo.getInstance().scaleDimen(gap);
        sliderHeight = DeviceInfo.getInstance().scaleDimen(sliderHeight);
        gapBelow = DeviceInfo.getInstance().scaleDimen(gapBelow);
        labelGap = DeviceInfo.getInstance().scaleDimen(labelGap);
        thresholdY = DeviceInfo.getInstance().scaleDimen(thresholdY);
    }

    //点是否在缩放按钮的外接圆内
    private boolean isInsideCircle(float x,float y){
        // The radius is half the button's diagonal, so the circle passes through its corners: a
        // 150 by 150 button gives about 106. A point exactly on the circle counts as inside.
        float centerX = resizeButton.getCenterX();
        float centerY = resizeButton.getCenterY();
        float width = resizeButton.getButtonWidth();
        float height = resizeButton.getButtonHeight();
        float radius = (float) (Math.sqrt(width*width + height*height)/2);
        double distance = Math.sqrt((x - centerX)*(x - centerX) + (y - centerY)*(y - centerY));
        if(distance > radius){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Drag handle centered on the resize button. The user may move it only while its center stays
     * inside the resize button's circumscribed circle, and it snaps back to that center on
     * release.
     */
    public class DraggableButton extends AcsImageButton
    {
        private D3Activity activity3 = null;

        /**
         * Raw screen position of the last accepted touch point; -1 means no gesture is in
         * progress.
         */
        private float downX = -1;
        private float downY = -1;

        public DraggableButton(D3Activity activity,int buttonWidth,int buttonHeight){
            super(activity, R.drawable.another_drag_nofill, buttonWidth, buttonHeight);
            this.activity3 = activity;
            vibratorEnabled = false;
            setListener(new ScaleListener());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event){
            // super runs first so the base button still sees every event; its result is ignored
            // and every path returns true.
            super.onTouchEvent(event);

            // Without a resize button there is no circle to constrain against, so events are
            // consumed and ignored.
            if(resizeButton == null){
                return true;
            }

            // Masking strips the pointer index so only the action code is compared.
            int action = event.getAction() & MotionEvent.ACTION_MASK;
            if(action == MotionEvent.ACTION_DOWN){
                setBackgroundResource(R.drawable.another_drag_fill);
                downX = event.getRawX();
                downY = event.getRawY();
                longPressed = true;
            }else if(action == MotionEvent.ACTION_UP){
                setBackgroundResource(R.drawable.another_drag_nofill);

                // On release the handle is recentered: its top-left is the resize button's center
                // minus half its own size, e.g. center (540, 1600) with a 90 by 90 handle gives
                // (495, 1555).
                int x = (int)resizeButton.getCenterX() - this.getButtonWidth()/2;
                int y = (int)resizeButton.getCenterY() - this.getButtonHeight()/2;
                this.moveTo(x,y);
                downX = -1;
                downY = -1;
                longPressed = false;
            }
            else if(action == MotionEvent.ACTION_MOVE){
                float x = event.getRawX();
                float y = event.getRawY();
                float dx = x - downX;
                float dy = y - downY;
                // Moves of 10 pixels or less from the last accepted point are ignored; downX and
                // downY stay put, so small moves add up until they pass the threshold.
                double length = Math.sqrt(dx*dx + dy*dy);
                if(length <= 10){
                    return true;
                }

                // The candidate top-left is the current position plus the whole delta since the
                // last accepted point; the point tested next is the candidate's center.
                int px = this.getPositionX() + (int)dx;
                int py = this.getPositionY() + (int)dy;
                int rightX = px + this.getButtonWidth()/2;
                int rightY = py + this.getButtonHeight()/2;
                // A move that would carry the handle's center outside the circle is dropped
                // without updating the reference point, so the next event measures from the last
                // accepted position.
                if(!isInsideCircle(rightX,rightY)){
                    return true;
                }
                this.moveTo(px,py);
                downX = x;
                downY = y;
            }
            return true;
        }

        /**
         * Registered with the base button through setListener. Example for onShow: resize center x
         * 540 and handle center x 600 give dx = 0.5 × (540 − 600) = −30, half the handle's offset
         * with the sign reversed.
         */
        private class ScaleListener implements VisibilityCallback
        {
            @Override
            public void onShow(){
                try{
                    //按拖动按钮相对缩放按钮中心的偏移平移相机
                    float dx = 0.5f * (resizeButton.getCenterX() - DraggableButton.this.getCenterX());
                    float dy = 0.5f * (resizeButton.getCenterY() - DraggableButton.this.getCenterY());

                    CameraManager.getInstance().pan(dx,dy);
                    activity3.requestGlRender();
                }catch(Exception e){
                    ErrorReporter.getInstance().report(e);
                }
            }

            @Override
            public void onHide(){ }
        }

        /**
         * Overrides the base handler without calling it and reports every long click as consumed.
         */
        @Override
        public boolean onLongClick(View view){
            return true;
        }
    }

    /**
     * The fixed target the drag handle is centered on and held within; it adds nothing to the base
     * button except turning vibration off.
     */
    public class ResizeButton extends AcsImageButton
    {
        private D3Activity activity2 = null;
        public ResizeButton(D3Activity activity, int buttonWidth,int buttonHeight)
        {
            super(activity, R.drawable.another_resize, buttonWidth, buttonHeight);
            this.activity2 = activity;
            vibratorEnabled = false;
        }
    }


    /**
     * Vertical slider whose progress 0 to 100 maps to a camera height of 0.20 to 2.40 through
     * progressToMeters. The thumb is a square as wide as the slider, and the track width is a
     * scaled 10.
     */
    @SuppressLint("AppCompatCustomView")
    public class ScaleSlider extends VerticalSeekBar
    {
        private D3Activity activity4 = null;
        public ScaleSlider(D3Activity activity,int buttonWidth,int buttonHeight)
        {
            super(activity,buttonWidth,buttonHeight);
            this.activity4 = activity;
            setThumbImage(R.drawable.arrow_c,this.buttonWidth,this.buttonWidth);
            setProgressBarWidth(DeviceInfo.getInstance().scaleDimen(10));
            setOnSeekBarChangeListener(new ProgressListener());
        }

        private class ProgressListener implements SeekBar.OnSeekBarChangeListener{
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser){
                try{
                    // Every change updates the label and requests a redraw. The camera height is
                    // left alone while updateLabels syncs the slider to it.
                    float height = progressToMeters(progress);
                    if(distanceLabel != null){
                        distanceLabel.setText(height + "米");
                    }
                    if(!syncingProgress){
                        CameraManager.getInstance().setHeight(height);
                    }
                    activity4.requestGlRender();
                }catch(Exception e){
                    ErrorReporter.getInstance().report(e);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar){ }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){ }
        }
    }

    /**
     * A text label added straight to the WindowManager rather than to a layout. Its size is scaled
     * inside the constructor.
     */
    @SuppressLint("AppCompatCustomView")
    public class FloatingLabel extends TextView
    {
        private D3Activity activity;
        protected WindowManager windowManager = null;
        protected WindowManager.LayoutParams layoutParams = null;
        /**
         * Guards attach and detach so that repeated calls do nothing; attach sets it before adding
         * the view and detach clears it before removing.
         */
        private boolean attached = false;
        protected int labelWidth = 0;
        protected int labelHeight = 0;
        private int posX = 0;
        private int posY = 0;

        /**
         * labelWidth and labelHeight are scaled here, so callers pass unscaled values.
         */
        public FloatingLabel(D3Activity activity, int labelWidth, int labelHeight)
        {
            super(activity);
            this.activity = activity;
            windowManager = activity.getWindowManager();

            this.labelWidth = DeviceInfo.getInstance().scaleDimen(labelWidth);
            this.labelHeight = DeviceInfo.getInstance().scaleDimen(labelHeight);

            this.setTextColor(ColorRgba.AMBER_HEX);
            this.setTextSize(11);
        }

        /**
         * Returns the already scaled width, which the layout code uses to center the label on the
         * slider.
         */
        public int getButtonWidth(){
            return labelWidth;
        }

        public int getButtonHeight(){
            return labelHeight;
        }

        /**
         * The overlay window parameters are built from the position and the scaled size and kept
         * in layoutParams, which moveTo later edits in place.
         */
        private void attachTo(WindowManager windowManager, int x, int y){
            if(windowManager == null){ return; }

            layoutParams = DeviceInfo.getInstance().createOverlayParams(x, y, labelWidth, labelHeight);
            windowManager.addView(this,layoutParams);
        }

        /**
         * The flag is cleared before removal, so even if removeView throws, the label counts as
         * detached and a later attach adds it again.
         */
        public void detach()
        {
            try{
                if(!attached){ return; }
                attached = false;

                if(windowManager == null){ return; }

                windowManager.removeView(this);
            }catch(Exception e){
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Calls made while attached are ignored, including their position; use moveToY to move a
         * label that is already attached.
         */
        public void attach(int x,int y)
        {
            try{
                if(attached){ return; }
                attached = true;

                posX = x;
                posY = y;
                attachTo(windowManager,x,y);
            }catch(Exception e){
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Does nothing until the label is attached and has window parameters; otherwise it edits
         * the stored parameters and pushes them to the window manager.
         */
        private void moveTo(int x, int y)
        {
            try{
                if(windowManager == null){ return; }
                if(!attached){ return; }
                if(layoutParams == null){ return; }

                layoutParams.x = x;
                layoutParams.y = y;
                windowManager.updateViewLayout(this,layoutParams);
            }catch(Exception e){
                ErrorReporter.getInstance().report(e);
            }
        }

        /**
         * Keeps the current window x and changes only y; before the first attach layoutParams is
         * null and the call does nothing.
         */
        public void moveToY(int y){
            try{
                if(layoutParams == null){ return; }
                posY = y;
                moveTo(layoutParams.x,y);
            }catch(Exception e){
                ErrorReporter.getInstance().report(e);
            }
        }
    }

    /**
     * Linear map from 0 to 100 onto 0.20 to 2.40 m, rounded to two decimals: progress 50 gives 0.2
     * + 1.0999999 = 1.2999999, which becomes 1.30; progress 100 gives 2.40.
     */
    private float progressToMeters(int progress){
        float rawHeight = 0.2f + (float)progress * 2.1999998f/100.0f;
        float height = roundToTwoDecimals(rawHeight);
        return height;
    }

    /**
     * Inverse of progressToMeters, clamped to 0 and 100 at the ends. The cast truncates: 1.31 m
     * gives about 50.45, so progress 50, which reads back as 1.30.
     */
    private int metersToProgress(float meters){
        if(meters <= 0.2f){
            return 0;
        }else if(meters >= 2.3999999f){
            return 100;
        }else{
            return (int)(100.0f*(meters - 0.2f)/2.1999998f);
        }
    }

    /**
     * The float is widened to double, BigDecimal.valueOf takes that double's decimal string, and
     * HALF_UP rounds it to two places: 1.2999999f becomes 1.30 before converting back to float.
     */
    private float roundToTwoDecimals(float value)
    {
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(2, RoundingMode.HALF_UP);
        return bd.floatValue();
    }

    /**
     * The buttons are hidden but stay in their fields, unlike in destroy, so layoutButtons can
     * show them again.
     */
    private void hideButtons()
    {
        if(resizeButton != null){
            resizeButton.hide();
        }
        if(dragButton != null){
            dragButton.hide();
        }
    }

    /**
     * The slider leaves the window and both labels detach; each is null-checked, so this does
     * nothing before attach.
     */
    private void hideLabels(){
        if(slider != null){
            slider.removeFromWindow();
        }
        if(distanceLabel != null){
            distanceLabel.detach();
        }
        if(eyeHeightLabel != null){
            eyeHeightLabel.detach();
        }
    }

    /**
     * Puts the resize button's top at y minus the menu bar height, the button's own height and the
     * gap. The local gap below is the handle's centering offset, not the field: 150 and 90 wide
     * give 30.
     */
    private void layoutY(int y){
        if(resizeButton == null){ return; }

        int menuBarHeight = MenuController.getInstance().getBarHeight();
        int posY = y - menuBarHeight - resizeButton.getButtonHeight() - gap;
        resizeButton.moveToY(posY);

        int gap = (resizeButton.getButtonWidth() - dragButton.getButtonWidth())/2;
        dragButton.moveToY(posY + gap);
    }

    /**
     * Centers the resize button on cameraX, half of screen width plus left margin minus menu bar
     * width and cutout: (2400 + 0 − 200 − 100) / 2 = 1050, so a 150-wide button goes to 975.
     */
    private void layoutX(int x){
        if(resizeButton == null){ return; }

        int buttonWidth = resizeButton.getButtonWidth();
        int menuBarWidth = MenuController.getInstance().getBarWidth();
        RelativeLayout.LayoutParams menuBarParams = (RelativeLayout.LayoutParams)D3Activity.contentLayout.getLayoutParams();
        int leftMargin = menuBarParams.leftMargin;
        int cameraX = (MainOverlayActivity.screenWidth + leftMargin - menuBarWidth - MainOverlayActivity.cutoutSize)/2;
        int posX = cameraX - buttonWidth/2;
        resizeButton.moveToX(posX);

        if(dragButton == null){ return; }

        // The handle's x is read back from the button and shifted by half the width difference.
        posX = resizeButton.getPositionX();
        int gap = (buttonWidth - dragButton.getButtonWidth())/2;
        dragButton.moveToX(posX + gap);
    }

    /**
     * Shows or hides the slider and labels by comparing y with thresholdY, then repositions them
     * either way: slider above the resize button, labels above and below the slider.
     */
    private void layoutLabels(int y){
       if(y < thresholdY){
            hideLabels();
       }else{
           updateLabels();
       }

       if(resizeButton == null){ return; }

       int posY = resizeButton.getPositionY() - slider.getButtonHeight() - gapBelow;
       slider.updateY(posY);

       // The distance label's top sits one label height plus labelGap above the slider's top edge;
       // the eye-height label's top sits labelGap below the slider's bottom edge.
       int y2 = (int)(slider.getCenterY() - slider.getButtonHeight()/2 - labelGap - distanceLabel.getButtonHeight());
       distanceLabel.moveToY(y2);

       y2 = (int)(slider.getCenterY() + slider.getButtonHeight()/2 + labelGap);
       eyeHeightLabel.moveToY(y2);
    }

    /**
     * Shows the slider above the resize button, pushes the current camera height into it, then
     * attaches both labels at the same x, centered on the slider.
     */
    private void updateLabels()
    {
        if(resizeButton == null){
            return;
        }

        int posY = resizeButton.getPositionY();
        // In landscape the slider goes five gaps lower than in portrait.
        if(MainOverlayActivity.screenHeight < MainOverlayActivity.screenWidth){
            posY += gap*5; //横屏
        }

        int y = posY - slider.getButtonHeight() - gapBelow;
        slider.showAt(sliderHeight,y);

        float height = CameraManager.getInstance().getHeight();
        int progress = metersToProgress(height);
        // The flag is raised around setProgress so the listener does not write the height back to
        // the camera; finally lowers it even if setProgress throws.
        syncingProgress = true;
        try{
            slider.setProgress(progress);
        }finally{
            syncingProgress = false;
        }

        int x = (int)(slider.getCenterX() - distanceLabel.getButtonWidth()/2);
        y = (int)(slider.getCenterY() - slider.getButtonHeight()/2 - labelGap - distanceLabel.getButtonHeight());
        distanceLabel.attach(x,y);
        // The text comes from the camera height itself, so it shows the rounded height rather than
        // the value recovered from the truncated progress.
        distanceLabel.setText(roundToTwoDecimals(height) + "米");

        y = (int)(slider.getCenterY() + slider.getButtonHeight()/2 + labelGap);
        eyeHeightLabel.attach(x,y);
    }

    /**
     * Works out the resize button's spot for the current orientation and shows it there. Then it
     * shows the handle, shifting both axes by half the size difference so the handle sits
     * centered.
     */
    private void layoutButtons(){
        if(D3Activity.contentLayout == null){ return; }
        if(resizeButton == null){ return; }

        int x = 0;
        int y = 0;
        int buttonWidth = resizeButton.getButtonWidth();

        if(MainOverlayActivity.screenHeight > MainOverlayActivity.screenWidth){
            //竖屏
            int menuBarHeight = MenuController.getInstance().getBarHeight();
            RelativeLayout.LayoutParams menuBarParams = (RelativeLayout.LayoutParams)D3Activity.contentLayout.getLayoutParams();
            int topMargin = menuBarParams.topMargin;
            // Portrait: the button's width doubles as its height, so screen height 2400, top
            // margin 0, bar 200, button 150 and gap 25 give y = 2025, one gap above the bar.
            y = MainOverlayActivity.screenHeight + topMargin - menuBarHeight - buttonWidth - gap;
            x = MainOverlayActivity.screenWidth/2 - buttonWidth/2;
        }else{
            //横屏
            int menuBarWidth = MenuController.getInstance().getBarWidth();
            RelativeLayout.LayoutParams menuBarParams = (RelativeLayout.LayoutParams)D3Activity.contentLayout.getLayoutParams();
            int leftMargin = menuBarParams.leftMargin;
            int cameraX = (MainOverlayActivity.screenWidth + leftMargin - menuBarWidth - MainOverlayActivity.cutoutSize)/2;
            x = cameraX - buttonWidth/2;
            // Landscape: centered the same way as in layoutX, and three gaps plus the button's
            // size above the screen bottom.
            y = MainOverlayActivity.screenHeight - buttonWidth - gap*3;
        }

        int resizeWidth = resizeButton.getButtonWidth();
        resizeButton.show(x,y);

        if(dragButton == null){ return; }

        int posX = resizeButton.getPositionX();
        int posY = resizeButton.getPositionY();
        int offset = (resizeWidth - dragButton.getButtonWidth())/2;
        dragButton.show(posX + offset,posY + offset);
    }

    /**
     * 创建悬浮按钮、滑条和标签
     */
    public void attach(D3Activity activity)
    {
        try{
            // The buttons' sizes are scaled here, but the slider's and labels' sizes are passed
            // unscaled; FloatingLabel scales its own.
            this.activity = activity;

            int buttonWidth = DeviceInfo.getInstance().scaleDimen(150);
            int buttonHeight = DeviceInfo.getInstance().scaleDimen(150);
            resizeButton = new ResizeButton(activity,buttonWidth,buttonHeight);

            buttonWidth = DeviceInfo.getInstance().scaleDimen(90);
            buttonHeight = DeviceInfo.getInstance().scaleDimen(90);
            dragButton = new DraggableButton(activity,buttonWidth,buttonHeight);

           int barHeight = 300;
           // Landscape gets a slider length of 300, portrait 500.
           if(MainOverlayActivity.screenWidth > MainOverlayActivity.screenHeight){ //横屏
               barHeight = 300;
           }else{
               barHeight = 500;
           }

           buttonWidth = 40;
           slider = new ScaleSlider(activity,buttonWidth,barHeight);

           buttonWidth = 100;
           buttonHeight = 50;
           distanceLabel = new FloatingLabel(activity,buttonWidth,buttonHeight);
           distanceLabel.setText("2.6米");
           distanceLabel.setGravity(Gravity.CENTER);

           eyeHeightLabel = new FloatingLabel(activity,buttonWidth,buttonHeight);
           eyeHeightLabel.setText("视高");
           eyeHeightLabel.setGravity(Gravity.CENTER);
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 销毁缩放按钮和拖动按钮
     */
    public void destroy()
    {
        // Only the two buttons are dismissed and cleared; after this, the methods that check
        // resizeButton stop at that check.
        try{
            if(resizeButton != null){
                resizeButton.dismiss();
                resizeButton = null;
            }

            if(dragButton != null){
                dragButton.dismiss();
                dragButton = null;
            }
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 隐藏按钮、滑条和标签
     */
    public void hide()
    {
        try{
            // Buttons go first, then the slider and labels; an exception in hideButtons is
            // reported and skips hideLabels.
            hideButtons();
            hideLabels();
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 自由模式下重新水平布局按钮
     */
    public void updateHorizontal(int w){
        try{
            // Outside free mode the layout is left unchanged.
            if(!CameraManager.getInstance().isFreeMode()){ return; }

            layoutX(w);
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 自由模式下按给定高度重新垂直布局按钮和标签
     */
    public void updateVertical(int h){
        try{
            if(!CameraManager.getInstance().isFreeMode()){ return; }

            // Buttons move before the labels because layoutLabels measures from the resize
            // button's new position.
            layoutY(h);
            layoutLabels(h);
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }

    /**
     * 自由模式下重新显示按钮，必要时显示标签
     */
    public void refresh()
    {
        try{
            if(!CameraManager.getInstance().isFreeMode()){ return; }

            layoutButtons();

            // Same threshold rule as layoutLabels: labels appear when the panel is hidden or the
            // content starts at or below thresholdY.
            if(activity.isPanelHidden() || activity.getContentY() >= thresholdY){
                updateLabels();
            }
        }catch(Exception e){
            ErrorReporter.getInstance().report(e);
        }
    }
}
