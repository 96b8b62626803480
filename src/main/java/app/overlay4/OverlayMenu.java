package app.overlay4;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

import app.align.AlignBottomButton;
import app.align.AlignLeftButton;
import app.align.AlignRightButton;
import app.align.AlignTopButton;
import app.align.CropView;
import app.display.DisplayConfig;
import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.floorplan.Point3D;
import app.geometry.AlignmentGuides;
import app.geometry.FlatCeilingStore;
import app.geometry.FlatRoomLayout;
import app.overlay2.FloatingToggleButton;
import app.overlay2.MainOverlayActivity;
import app.overlay2.VisibilityCallback;
import app.util.DeviceInfo;

/*
 * Menu used for ceiling creation.
 */
@SuppressLint({"NewApi","RtlHardcoded"})
@SuppressWarnings("deprecation")
public class OverlayMenu {
	// Singleton instance.
	private static OverlayMenu instance = new OverlayMenu();

	private D2Activity   activity = null;
	protected WindowManager.LayoutParams layoutParams = null;
	private AlignButton editMenu = null;
	private CropView panel = null;
	// Align control buttons.
	private AlignTopButton    topButton = null;
	private AlignBottomButton bottomButton = null;
	private AlignLeftButton   leftButton = null;
	private AlignRightButton  rightButton = null;
	private int anchorX = 0,
			    anchorY = 0;
	// Margins passed in.
	protected int marginLeft = 0,
						marginTop = 0,
						marginBottom = 0;

	/*
	 * Class constructor.
	 */
	private OverlayMenu() {
		super();
	}

	/*
	 * Get singleton instance.
	 */
	public static OverlayMenu getInstance() {
		return instance;
	}

	/*
	 * Align top.
	 */
	public synchronized void alignTop() {
		try {
			// The align methods share this instance's lock with removeViews(), so the panel
			// cannot be nulled partway through a call. Without a panel they do nothing.
			if (this.panel == null) {
				return;
			}
			// Execute complementary operation.
			this.panel.alignTop();
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Align left.
	 */
	public synchronized void alignLeft() {
		try {
			if (this.panel == null) {
				return;
			}
			// Execute complementary operation.
			this.panel.alignLeft();
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Align right.
	 */
	public synchronized void alignRight() {
		try {
			if (this.panel == null) {
				return;
			}
			// Execute complementary operation.
			this.panel.alignRight();
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Align bottom.
	 */
	public synchronized void alignBottom() {
		try {
			if (this.panel == null) {
				return;
			}
			// Execute complementary operation.
			this.panel.alignBottom();
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Hide this menu.
	 */
	public void hideEditMenu() {
		// Returns early before show() has created the toggle.
		if (this.editMenu == null) {
			return;
		}
		// Hide all tools.
		this.editMenu.turnOff();
		// Remove views from screen.
		this.removeViews();
	}

	/*
	 * Show this menu.
	 */
	public void show(D2Activity activity, int screenX, int menuWidth, int offsetY, int shiftX, int shiftY) {
		this.activity = activity;
		// Set instance-wide margins and members.
		this.marginLeft = menuWidth;
		this.marginTop = shiftX;
		this.marginBottom = shiftY;
		// anchorX = screenX - menuWidth and anchorY = offsetY + shiftX, e.g. 1080 - 100 = 980 and
		// 50 + 20 = 70. shiftX is stored as marginTop and shiftY as marginBottom; addPanel() adds
		// marginBottom to anchorY for the button row.
		this.anchorX = screenX - menuWidth;
		this.anchorY = offsetY + this.marginTop;
		// Create menu.
		if (this.editMenu != null) {
			this.editMenu.removeImmediately();
		}
		this.editMenu = new AlignButton(this.activity, this.anchorX, this.anchorY);
		this.editMenu.show();
	}

	/*
	 * Close this menu.
	 */
	public synchronized void close() {
		try {
			// Remove views from layout.
			this.removeViews();
			// Remove overlay menu next.
			if (this.editMenu != null) {
				this.editMenu.removeImmediately();
				// With editMenu null, isEditMenuShowing() returns false and hideEditMenu() does
				// nothing.
				this.editMenu = null;
			}

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Remove all overlay items from layout.
	 */
	public synchronized void removeViews() {
		// Each view is removed and its field nulled, so a repeated call removes nothing. It still
		// redraws, shows the control panel, dismisses EditMenu and clears the guides whenever an
		// activity and a window manager exist.
		try {
			// Activity null check.
			if (this.activity == null) {
				return;
			}
			// Grab view references from activity.
			WindowManager manager = this.activity.getWindowManager();
			if (manager == null) {
				return;
			}
			// Handle panel item.
			if (this.panel != null) {
				// removeViewImmediate detaches the panel before returning.
				manager.removeViewImmediate(this.panel);
				this.panel = null;
			}
			// Handle top button.
			if (this.topButton != null) {
				this.topButton.removeImmediately();
				this.topButton = null;
			}
			// Handle bottom button.
			if (this.bottomButton != null) {
				this.bottomButton.removeImmediately();
				this.bottomButton = null;
			}
			// Handle left button.
			if (this.leftButton != null) {
				this.leftButton.removeImmediately();
				this.leftButton = null;
			}
			// Handle right button.
			if (this.rightButton != null) {
				this.rightButton.removeImmediately();
				this.rightButton = null;
			}
			// Release layout params.
			this.layoutParams = null;
			// Issue redraw.
			this.activity.redrawWithoutGuides();

			// Restore state for the control panel and edit menu.
			D2ControlPanel.getInstance().collapse();
			EditMenu.getInstance().dismiss();
			// Clear guides.
			AlignmentGuides.getInstance().clearAll();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Check if the point lies within a shape on the panel.
	 */
	public boolean containsShape(Point3D pt) {
		// Handle null panel.
		if (this.panel == null) {
			// Only queries the panel; returns false when no panel exists.
			return false;
		}
		// Check if point intersects shape.
		return this.panel.containsShape(pt);
	}

	/*
	 * Check if edit menu is in active mode.
	 */
	public boolean isEditMenuShowing() {
		// Returns false before show() and after close().
		if (this.editMenu == null) {
			return false;
		}
		return this.editMenu.isOn();
	}

	/*
	 * Handle touch on the top-level view.
	 */
	public synchronized boolean dispatchTouch(MotionEvent event) {
		// Handle null panel.
		if (this.panel == null) {
			// Without a panel, the event is reported as not handled.
			return false;
		}
		return this.panel.onTouchEvent(event);
	}

	/*
	 * Refresh the panel view.
	 */
	public synchronized void refreshPanel() {
		try {
			// Handle null panel.
			if (this.panel == null) {
				return;
			}
			// Refresh shapes on the panel view.
			this.panel.refreshShapes();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Add panel view.
	 */
	public synchronized void addPanel() {
		// If the panel already exists this returns early, so toggling on twice adds nothing.
		// show() must have run first to supply the activity and anchorY.
		if (this.panel != null) {
			return;
		}
		if (this.activity == null) {
			return;
		}
		// Grab view references from activity.
		ViewManager manager = this.activity.getWindowManager();
		if (manager == null) {
			return;
		}

		// Grab screen dimensions.
		int screenWidth = MainOverlayActivity.screenWidth,
			  screenHeight = MainOverlayActivity.screenHeight;
		// Generate the layout params.
		this.layoutParams = DeviceInfo.getInstance().createInteractiveOverlayParams(0, 0, screenWidth, screenHeight);
		// Create panel view.
		this.panel = new CropView(this.activity);
		// The panel covers the whole screen from the origin, sized from MainOverlayActivity's
		// screen dimensions.
		manager.addView(this.panel, this.layoutParams);

		// Lay out the control panel.
		D2ControlPanel.getInstance().layout(null, new OverlayCallback(), false);

		// Button size and spacing.
		int iconSize = DeviceInfo.getInstance().scaleDimen(85),
				margin = DeviceInfo.getInstance().scaleDimen(10);

		// Place function buttons.
		int padding = (screenWidth - (iconSize*4) - (margin*3))/2;
		// Open top button.
		this.topButton = new AlignTopButton(this.activity, padding, this.anchorY + this.marginBottom);
		// The four buttons sit in one centred row sharing y = anchorY + marginBottom. With scale 1
		// and a 1080-wide screen, padding = (1080 - 4*85 - 3*10)/2 = 355, giving x = 355, 450, 545
		// and 640. Integer division drops an odd leftover pixel.
		this.topButton.show();
		// Open bottom button.
		this.bottomButton = new AlignBottomButton(this.activity, padding + iconSize + margin, this.anchorY + this.marginBottom);
		this.bottomButton.show();
		// Open left button.
		this.leftButton = new AlignLeftButton(this.activity, padding + (iconSize + margin)*2, this.anchorY + this.marginBottom);
		this.leftButton.show();
		// Open right button.
		this.rightButton = new AlignRightButton(this.activity, padding + (iconSize + margin)*3, this.anchorY + this.marginBottom);
		this.rightButton.show();
	}

	/*
	 * Set X-axis displacement.
	 */
	public synchronized void movePanelX(float localX) {
		// The offset is divided by DisplayConfig.density before it reaches the panel, e.g. 30 at a
		// density of 3.0 moves it by 10.
		try {
			// Handle null panel.
			if (this.panel == null) {
				return;
			}
			// Issue translate to crop view.
			this.panel.moveX(localX / DisplayConfig.density);
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/*
	 * Set Y-axis displacement.
	 */
	public synchronized void movePanelY(float localY) {
		try {
			// Handle null panel.
			if (this.panel == null) {
				return;
			}
			// Issue translate to crop view.
			this.panel.moveY(localY / DisplayConfig.density);
			// Issue redraw.
			this.activity.redrawWithoutGuides();

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	////////////////////////////////////////////////////
	///// Inner class: used to instantiate a menu //////
	////////////////////////////////////////////////////
	public class AlignButton extends FloatingToggleButton {

		/*
		 * Instantiate a layout item object.
		 */
		public AlignButton(D2Activity activity, int x, int y) {
			// Pass through call to compound image parent.
			super(activity, x, y, R.drawable.ic_alignment_default, R.drawable.ic_alignment_active, "对齐", DrawConstants.BLACK_OPAQUE);
		}

		/*
		 * Handle item clicks. Opens or closes the alignment panel
		 * depending on the toggle state.
		 */
		@Override
		public void onClick(View view) {
			// super.onClick runs first; the branch below reads toggledOn as the parent left it.
			try {
				// Capture click; used for visual toggle.
				super.onClick(view);

				// Grab host activity.
				D2Activity currentAct = (D2Activity)this.activity;
				if (currentAct == null) {
					return;
				}

				// Check current state.
				if (super.toggledOn == true) {
					// Add layout items.
					OverlayMenu.getInstance().addPanel();
				} else {
					// Close view.
					OverlayMenu.getInstance().removeViews();
					// Reset default view.
					currentAct.resetView();
				}

			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}

	////////////////////////////////////////////////////
	///// Inner class: control panel callback     //////
	////////////////////////////////////////////////////
	class OverlayCallback implements VisibilityCallback {

		/*
		 * No impl.
		 */
		@Override
		public void onShow() {
			// No op.
		}

		/*
		 * Handle control panel hide.
		 */
		@Override
		public void onHide() {
			// Export room geometry.
			FlatRoomLayout.getInstance().exportRoom();
			// Notify shape store.
			FlatCeilingStore.getInstance().exportRoom();
		}
	}
}
