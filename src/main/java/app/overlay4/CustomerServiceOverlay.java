package app.overlay4;

import android.content.Intent;
import android.view.View;

import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.wxapi.WXServiceEntryActivity;

/*
 * Floating button that opens the customer service screen.
 */
public class CustomerServiceOverlay {
	/**
	 * Used as a raw pixel count, not passed through scaleDimen.
	 */
	private static int buttonSize = 85;
	
	// Singleton instance.
	private static CustomerServiceOverlay instance = new CustomerServiceOverlay();
	
	protected int   offsetX = 0,
			        offsetY = 0;
	
	private D2Activity   activity = null;
	private ServiceButton button = null;

	/*
	 * Class constructor.
	 */
	private CustomerServiceOverlay() {
		super();
	}
	
	/*
	 * Get singleton instance.
	 */
	public static CustomerServiceOverlay getInstance() {
		return instance;
	}
	
	/*
	 * Show customer service button. Offset both x and y coordinates by
	 * respective magnitude of screen edge.
	 */
	public void show(D2Activity activity, int screenX, int offsetX, int offsetY, int screenY) {
		hide();
		this.activity = activity;
		// Defines the screen offset.
		this.offsetX = offsetX;
		// The field offsetY is not the parameter of the same name. The field holds screenY -
		// buttonSize, and y = parameter - field. With screenY 1920 and a parameter of 2000: the
		// field is 1920 - 85 = 1835 and y = 165. x = screenX - offsetX, e.g. 1080 - 120 = 960.
		this.offsetY = screenY - buttonSize;
		// Draw customer service button.
		this.button = new ServiceButton(activity, screenX - this.offsetX, offsetY - this.offsetY);
		this.button.show();
	}
	
	/*
	 * Hide customer service button and release the activity.
	 */
	public void hide() {
		if (this.button != null) {
			this.button.removeImmediately();
			this.button = null;
		}
		this.activity = null;
	}
	
	////////////////////////////////////////////////////
	///// Inner class: used to instantiate a menu //////
	////////////////////////////////////////////////////
	public class ServiceButton extends FloatingToggleButton {
		
		/*
		 * Instantiate a layout item object.
		 */
		public ServiceButton(D2Activity activity, int x, int y) {
			// Pass through call to compound image parent.
			super(activity, x, y, R.drawable.ic_service_default, R.drawable.ic_service_latest, "客服", DrawConstants.BLACK_OPAQUE);
			// Disable button toggling.
			this.switchEnabled = false;
		}
		
		/*
		 * Handle item clicks. Opens the customer service activity.
		 */
		@Override
		public void onClick(View view) {
			try {
				// Capture click; used for visual toggle.
				super.onClick(view);
				
				// Construct the intent.
				Intent intent = new Intent();
				// An explicit intent for WXServiceEntryActivity, started from the host activity. A
				// failed start is reported, not thrown.
				intent.setClass(this.activity, WXServiceEntryActivity.class);
				this.activity.startActivity(intent);
				
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}
}
