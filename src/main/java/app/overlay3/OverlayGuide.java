/*
 * Shows a one-time guide over the floor-plan area as a set of window-manager overlays: a mask that
 * dims the screen except the floor-plan bounds, a finger image, a tip text, a confirm button and a
 * close icon. show() reads the bounds from FloorPlanManager and adds each view at positions
 * derived from them. dismiss() and detach() remove whichever views exist and null their fields, so
 * a later show() can add them again. show, dismiss and detach all do nothing until setActivity has
 * stored an activity. Tapping the confirm button, or releasing a touch inside the bounds, detaches
 * the guide and sets the studied flag in AppSettings.
 */
package app.overlay3;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbevik.acs.common.component.AcsImageView;
import com.jalbevik.acs.d3.D3Activity;

import app.floorplan.Bounds;
import app.floorplan.DrawConstants;
import app.error.ErrorReporter;
import app.overlay.FloorPlanManager;
import app.overlay2.MainOverlayActivity;
import app.util.AppSettings;
import app.util.DeviceInfo;

@SuppressLint({"DrawAllocation", "ClickableViewAccessibility"})
public class OverlayGuide
{    
	// Created eagerly; the click listeners and the mask reach this instance through getInstance
	// rather than through an outer reference.
	private static OverlayGuide instance = new OverlayGuide();
	public static OverlayGuide getInstance()
	{
		return instance;
	}
	
	private D3Activity activity = null;
	
	// show() reassigns this for each view it adds, so afterwards it holds the close icon's params.
	protected WindowManager.LayoutParams layoutParams = null;

	// Also serves as the showing flag: show() returns early while this is non-null.
	private MaskView maskView = null;
	private AcsImageView fingerImage = null;
	private TextView tipText = null;
	private TextView okButton = null;
	private AcsImageView closeIcon = null;
	
	private OverlayGuide()
	{
	}
		
	// Removes views with removeViewImmediate, which removes them synchronously. Exceptions are
	// reported, not thrown; if one removal throws, the views after it stay attached and keep their
	// fields set.
	public synchronized void dismiss()
	{
		try
		{
			Activity ctr = activity;
			if (ctr == null)
			{
				return;
			}
			
			WindowManager wm = ctr.getWindowManager();
			if (wm == null)
			{
				return;
			}
			
			if (maskView != null)
			{
				wm.removeViewImmediate(maskView);
				maskView = null;
			}
			
			if (fingerImage != null)
			{
				wm.removeViewImmediate(fingerImage);
				fingerImage = null;
			}
			
			if (tipText != null)
			{
				wm.removeViewImmediate(tipText);
				tipText = null; 
			}
			
			if (okButton != null)
			{
				wm.removeViewImmediate(okButton);
				okButton = null;
			}
			
			if (closeIcon != null)
			{
				wm.removeViewImmediate(closeIcon);
				closeIcon = null;
			}
		}
		catch (Exception ex)
		{
			ErrorReporter.getInstance().report(ex);
		}
	}
	
	// Same teardown as dismiss but with removeView; both click handlers and the mask's touch
	// handler take this path.
	public synchronized void detach() {
		try {
			Activity ctr = activity;
			if (ctr == null) {
				return;
			}
			
			WindowManager wm = ctr.getWindowManager();
			if (wm == null) {
				return;
			}
			if (maskView != null) {
				wm.removeView(maskView);
				maskView = null;
			}
			
			if (fingerImage != null)
			{
				wm.removeView(fingerImage);
				fingerImage = null;
			}
			
			if (tipText != null) {
				wm.removeView(tipText);
				tipText = null;
			}
			
			if (okButton != null) {
				wm.removeView(okButton);
				okButton = null;
			}
			
			if (closeIcon != null) {
				wm.removeView(closeIcon);
				closeIcon = null;
			}
			
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}
	
	// Not synchronized; the activity must be stored before show() is called or show() returns
	// without adding anything.
	public void setActivity(D3Activity activity)
	{
		this.activity = activity;
	}	
	
	// Adds nothing if the guide is already showing, or if there is no activity, no window manager
	// or no floor-plan bounds.
	public synchronized void show()
	{
		if (maskView != null)
		{
			return;
		}
		
		Activity ctr = activity;
		if (ctr == null)
		{
			return;
		}
		
		WindowManager wm = ctr.getWindowManager();
		if (wm == null)
		{
			return;
		}
		
		Bounds bounds = FloorPlanManager.getInstance().getBounds();
		if (bounds == null)
		{
			return;
		}
		
		int rectWidth = (int)bounds.getWidth();
		int rectHeight = (int)bounds.getHeight();
		int rectX = (int)bounds.getX();
		int rectY = (int)bounds.getY();
		// The 300x300 finger image sits 40 px inside the right edge of the bounds and 20 px below
		// their bottom; e.g. bounds x=100, y=200, w=800, h=600 give fingerX=100+800-340=560 and
		// fingerY=200+600+20=820.
		int fingerX = rectX + rectWidth - 300 - 40;
		int fingerY = rectY + rectHeight + 20;
		int tipX = 300;
		// The tip starts 20 px below the finger image; with the example above,
		// tipY=820+300+20=1140, and btnY=200+600=800.
		int tipY = fingerY + 300 + 20;
		int btnX = 400;
		int btnY = rectY + 600;
		int screenWidth = MainOverlayActivity.screenWidth;
		int screenHeight = MainOverlayActivity.screenHeight;
		
		// Covers the full screen size taken from MainOverlayActivity. It gets the same rectangle
		// as the confirm button below, so its rounded outline frames that button.
		maskView = new MaskView(activity);
		maskView.setButtonRect(new Bounds(btnX, btnY, 550, 120));
		layoutParams = DeviceInfo.getInstance().createOverlayParams(0, 0, screenWidth, screenHeight);
		wm.addView(maskView, layoutParams);
		
		fingerImage = new AcsImageView(activity);
		fingerImage.setImageResource(R.drawable.guide_finger);
		layoutParams = DeviceInfo.getInstance().createOverlayParams(fingerX, fingerY, 300, 300);
		wm.addView(fingerImage, layoutParams);
		
		tipText = new TextView(activity);
		tipText.setText("请按指示点击按钮，可以进入户型图绘制界面");
		tipText.setTextColor(Color.WHITE);
		tipText.setTextSize(15.0f);
		layoutParams = DeviceInfo.getInstance().createOverlayParams(tipX, tipY, 750, 120);
		wm.addView(tipText, layoutParams);
		
		okButton = new TextView(activity);
		okButton.setText("我知道了");
		okButton.setGravity(Gravity.CENTER);
		okButton.setTextColor(Color.WHITE);
		okButton.setTextSize(16.0f);
		// Confirm detaches and sets the studied flag; the close icon below only detaches and
		// leaves the flag unset.
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OverlayGuide.getInstance().detach();
				AppSettings.getInstance().setHouse2DStudied(true);
			}
			
		});
		layoutParams = DeviceInfo.getInstance().createOverlayParams(btnX, btnY, 550, 120);
		wm.addView(okButton, layoutParams);
		
		closeIcon = new AcsImageView(activity);
		closeIcon.setImageResource(R.drawable.guide_close);
		closeIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OverlayGuide.getInstance().detach();
			}
			
		});
		// x works out to btnX+550+12, just right of the confirm button on its top line.
		layoutParams = DeviceInfo.getInstance().createOverlayParams(btnX+550+12, btnY, 60, 60);
		wm.addView(closeIcon, layoutParams);
	}
	
	// Full-screen view that dims everything except the floor-plan rectangle, outlines that
	// rectangle and the button, and turns a touch released inside the rectangle into a floor-plan
	// click.
	public class MaskView extends View
	{
		/**
		 * Density is truncated to an int, so for example 2.75 becomes 2 and the stroke width
		 * becomes 4 px.
		 */
		private int density = (int)getResources().getDisplayMetrics().density;
		private int color = DrawConstants.WHITE_OPAQUE;
		private int strokeWidth = 2 * density;
		private Bounds buttonRect = null;
		
		public MaskView(D3Activity activity)
		{
			super(activity);
		}
		
		// 判断点击位置是否在户型图区域内.
		private boolean containsPoint(int x, int y)
		{
			Bounds bounds = FloorPlanManager.getInstance().getBounds();
			if (bounds == null)
			{
				return false;
			}
			
			int startX = (int)bounds.getX();
			int startY = (int)bounds.getY();
			int spanX = (int)bounds.getWidth();
			int spanY = (int)bounds.getHeight();
			
			Rect rect = new Rect(startX, startY, startX + spanX, startY + spanY);
			if (rect.contains(x, y))
			{
				return true;
			}
			
			return false;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Bounds bounds = FloorPlanManager.getInstance().getBounds();
			if (bounds == null)
			{
				return;
			}
			
			int pixelWidth = canvas.getWidth();
			int pixelHeight = canvas.getHeight();
			
			Paint paint = new Paint();
			// Drawing into a separate layer lets the CLEAR mode below punch a transparent hole
			// into the shadow alone; restoreToCount then composites the layer back onto the
			// canvas.
			int count = canvas.saveLayer(0.0f,
					0.0f,
					pixelWidth,
					pixelHeight,
					null,
					Canvas.ALL_SAVE_FLAG);
			
			paint.setColor(DrawConstants.SHADOW);
			canvas.drawRect(0.0f, 0.0f, pixelWidth, pixelHeight, paint);
			
			// CLEAR erases the shadow inside the floor-plan rectangle, leaving that area undimmed.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			float startX = bounds.getX();
			float startY = bounds.getY();
			float endX = startX + bounds.getWidth();
			float endY = startY + bounds.getHeight();
			canvas.drawRect(startX, startY, endX, endY, paint);
			
			paint.setXfermode(null);
			canvas.restoreToCount(count);
			
			Paint linePaint = new Paint();
			linePaint.setColor(color);
			linePaint.setStrokeWidth(strokeWidth);
			linePaint.setAntiAlias(true);
			
			// Drawn after the layer is restored, so the outline lies on top of the hole and is not
			// erased.
			canvas.drawLine(startX, startY, endX, startY, linePaint);
			canvas.drawLine(endX, startY, endX, endY, linePaint);
			canvas.drawLine(startX, endY, endX, endY, linePaint);
			canvas.drawLine(startX, startY, startX, endY, linePaint);
			
			Paint ellipsePaint = new Paint();
			ellipsePaint.setStyle(Paint.Style.STROKE);
			ellipsePaint.setColor(color);
			ellipsePaint.setStrokeWidth(strokeWidth);
			ellipsePaint.setAntiAlias(true);
			// buttonRect must be set before the first draw; show() sets it right after
			// constructing the view. The corners use radii of 20 by 15.
			RectF ovalRect = new RectF(buttonRect.getX(), buttonRect.getY(), buttonRect.getX() + buttonRect.getWidth(),
					buttonRect.getY() + buttonRect.getHeight());
			canvas.drawRoundRect(ovalRect, 20, 15, ellipsePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int x = (int)event.getX();
			int y = (int)event.getY();			
			// A touch outside the rectangle is still consumed by returning true, and it does
			// nothing else.
			if (!containsPoint(x, y))
			{
				return true;
			}
			
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				break;
				
			case MotionEvent.ACTION_MOVE:
				break;
				
			// Only the release acts: it forwards a click to the floor plan first, then removes the
			// guide and sets the studied flag. Down and move events are just consumed.
			case MotionEvent.ACTION_UP:
				FloorPlanManager.getInstance().triggerClick();
				OverlayGuide.getInstance().detach();
				AppSettings.getInstance().setHouse2DStudied(true);
				break;
			}
			
			return true;
		}	
		
		public void setButtonRect(Bounds rect)
		{
			buttonRect = rect;
		}
		
	}
}
