package app.overlay4;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.EditText;

import app.control.OverlayController;
import app.dialog.ImmersiveDialogBuilder;
import app.error.ErrorReporter;
import app.geometry.FlatCeilingStore;
import app.geometry.Polygon;
import app.overlay2.BoundedStepper;
import app.overlay2.FloatingView;
import app.overlay2.StepperPanel;
import app.overlay2.VisibilityCallback;
import app.util.DeviceInfo;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsEditText;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.common.component.AcsSizeEditText;
import com.jalbevik.acs.d2.D2Activity;

/*
 * Edit menu for the ceiling shape being manipulated.
 */
@SuppressWarnings("deprecation")
@SuppressLint("InflateParams")
public class EditMenu {
	// Scaled panel dimensions.
	private static final int panelWidth = DeviceInfo.getInstance().scaleDimen(285),
				             panelHeight = DeviceInfo.getInstance().scaleDimen(360);

	// Singleton instance.
	private static EditMenu instance = new EditMenu();

	private D2Activity 		   activity = null;
	private FloatingView 	   	   frame = null;
	private AcsImageButton   closeButton = null;
	private AcsEditText      titleText = null;
	private StepperPanel   widthStepper = null,
			               heightStepper = null;
	private VisibilityCallback        listener = null;
	/**
	 * bind() proceeds only while this is false; hide() and dismiss() proceed only while it is
	 * true.
	 */
	private boolean                 showing = false;
	// Anchor position of the menu.
	private int anchorX = 0,
			    anchorY = 0;
	/**
	 * The steppers, the dialog and setTitle() edit this shape in place.
	 */
	private Polygon item = null;                // item being edited.
	private View contentView = null;            // top-level content view.

	/*
	 * Class constructor.
	 */
	private EditMenu() {
		super();
	}

	/*
	 * Reference to singleton instance.
	 */
	public static EditMenu getInstance() {
		return instance;
	}

	/*
	 * Create the edit dialog view.
	 */
	private void showEditDialog() {
		// Without a bound shape there is nothing to prefill the fields from, so no dialog opens.
		if (item == null) {
			return;
		}

		// Load dialog content.
		View dialogContent = LayoutInflater.from(activity).inflate(R.layout.dialog_add_shape, null);
		// Title field.
		EditText name = (EditText)dialogContent.findViewById(R.id.input_name);
		name.setText(item.getLabel());
		// Width field.
		EditText width = (EditText)dialogContent.findViewById(R.id.et_width);
		width.setText(String.valueOf(item.getPixelWidth()));
		// Length field.
		EditText len = (EditText)dialogContent.findViewById(R.id.et_height);
		len.setText(String.valueOf(item.getPixelHeight()));
		// Show the dialog.
		ImmersiveDialogBuilder	builder = new ImmersiveDialogBuilder(activity, dialogContent);
		builder.setTitle("吊顶").setIcon(android.R.drawable.ic_dialog_info)
			   .setView(dialogContent).setPositiveButton("确定", new DialogInterface.OnClickListener() {

			// A field that is empty after trimming is skipped, and that value stays unchanged. The
			// store is still reloaded and the view redrawn even when every field is blank. A number
			// that is not an int is reported, and the fields after it stay unchanged.
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Title.
					String nameInput = name.getText().toString().trim();
					// setTitle() writes the name to both the title view and the shape.
					if (!nameInput.equals("")) 		{
						setTitle(nameInput);
					}
					// Width.
					String widthInput = width.getText().toString().trim();
					if (!widthInput.equals("")) {
						setWidth(Integer.valueOf(widthInput));
					}
					// Height.
					String lengthInput = len.getText().toString().trim();
					if (!lengthInput.equals("")) {
						setHeight(Integer.valueOf(lengthInput));
					}
					// Notify shape store.
					FlatCeilingStore.getInstance().redraw();
					// Refresh the view.
					EditMenu.this.activity.redrawWithoutGuides();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

			// Set the negative button.
			public void onClick(DialogInterface dialog, int which) {}

		});
		// Place dialog on the screen.
		builder.showDialog();
	}

	/*
	 * Set up the edit menu views at the specified anchor.
	 */
	public void show(D2Activity activity, int x, int y) {
		// show() only builds the views and records the anchor. Nothing is added to the window
		// until bind(), which reads anchorX and anchorY, so show() must come first.
		this.activity = activity;
		// Track X, Y position.
		this.anchorX = x;
		this.anchorY = y;

		// Scaled dimensions.
		int closeButtonWidth = DeviceInfo.getInstance().scaleDimen(45),
			closeButtonHeight = DeviceInfo.getInstance().scaleDimen(45);

		// Open frame view.
		this.frame = new FloatingView(this.activity, R.drawable.dialog_frame, EditMenu.panelWidth, EditMenu.panelHeight);
		// Open close button.
		this.closeButton = new AcsImageButton(this.activity, R.drawable.ic_delete_default, R.drawable.ic_delete_latest,
				R.drawable.ic_delete_default, closeButtonWidth, closeButtonHeight);

		// Set the callback for the close button.
		this.closeButton.setListener(new EditMenuCallback());
		// Disable long click and vibration.
		this.closeButton.setLongClickable(false);
		this.closeButton.setVibratorEnable(false);

		// Attach the overlay controller.
		OverlayController.getInstance().attach(this.activity);

		// Open content view.
		View view = this.contentView = View.inflate(activity, R.layout.layout_edit_menu, null);
		// With no inflated view, the title and the steppers are not built. bind() and the setters
		// skip members that are null.
		if (view == null) {
			return;
		}
		// Open title text.
		this.titleText = (AcsEditText)view.findViewById(R.id.input_name);
		this.titleText.setOnClickListener(new TitleClickListener());
		// Open width stepper.
		AcsSizeEditText sizeText = (AcsSizeEditText)this.contentView.findViewById(R.id.et_width);
		AcsImageButton sizeLeft = (AcsImageButton)this.contentView.findViewById(R.id.btn_width_left),
						sizeRight = (AcsImageButton)this.contentView.findViewById(R.id.btn_width_right);
		this.widthStepper = new StepperPanel(activity, sizeText, sizeLeft, sizeRight, "cm");
		// Set width stepper listener.
		this.widthStepper.setStepper(new WidthStepperListener());
		// Open height stepper.
		sizeText = (AcsSizeEditText)this.contentView.findViewById(R.id.et_height);
		sizeLeft = (AcsImageButton)this.contentView.findViewById(R.id.btn_height_left);
		sizeRight = (AcsImageButton)this.contentView.findViewById(R.id.btn_height_right);
		this.heightStepper = new StepperPanel(activity, sizeText, sizeLeft, sizeRight, "cm");
		// Set height stepper listener.
		this.heightStepper.setStepper(new HeightStepperListener());

		// Set the flag indicating visibility.
		this.showing = false;
	}

	/*
	 * Hide the visible menu without removing.
	 */
	public void hide() {
		// Check if the menu is visible.
		if (this.showing == false) {
			// The flag is cleared before any removal, so a repeated call returns here even if a
			// removal below throws.
			return;
		}
		// Indicate not showing.
		this.showing = false;

		// Reference to window manager.
		WindowManager manager = null;
		// Close the frame.
		if (this.frame != null) {
			this.frame.dismissImmediately();
		}
		// Close the close button.
		if (this.closeButton != null) {
			this.closeButton.dismiss();
		}
		// Close the content view.
		if (this.activity == null) {
			// Without an activity or a window manager, the content view stays attached and the
			// overlay controller is not detached.
			return;
		}
		manager = this.activity.getWindowManager();
		if (manager == null)      {
			return;
		}
		// A bind() of null, or one that failed, never added the content view.
		if (this.contentView != null && this.contentView.getParent() != null) {
			// removeViewImmediate detaches the view before returning. dismiss() instead uses
			// removeView and calls release() rather than detach().
			manager.removeViewImmediate(this.contentView);
		}
		// Release the touch dispatch.
		OverlayController.getInstance().detach();
	}

	/*
	 * Close and cleanup the visible menu.
	 */
	public void dismiss() {
		// Check if menu is visible.
		if (this.showing == false) {
			// Same guard as hide(): a second call does nothing.
			return;
		}
		// Indicate not showing.
		this.showing = false;

		// References to window manager.
		ViewManager manager = null;
		// Close the frame.
		if (this.frame != null) {
			this.frame.dismiss();
		}
		// Close the close button.
		if (this.closeButton != null) {
			this.closeButton.hide();
		}
		// Close the content view.
		if (this.activity == null) {
			return;
		}
		manager = this.activity.getWindowManager();
		if (manager == null)     {
			return;
		}
		if (this.contentView != null && this.contentView.getParent() != null) {
			manager.removeView(this.contentView);
		}
		// Release the touch dispatch.
		OverlayController.getInstance().release();
	}

	/*
	 * Check if displayed.
	 */
	public boolean isShowing() {
		return this.showing;
	}

	/*
	 * Set the width stepper value.
	 */
	public void setWidth(int width) {
		// Does nothing until show() has built the steppers.
		if (this.widthStepper != null) {
			this.widthStepper.setValue(width);
		}
	}

	/*
	 * Set the title text.
	 */
	public void setTitle(String title) {
		// Indicate in the view display.
		if (this.titleText != null) {
			this.titleText.setText(title);
		}
		// Indicate on the shape.
		if (this.item != null) {
			this.item.setLabel(title);
		}
	}

	/*
	 * Set the height stepper value.
	 */
	public void setHeight(int height) {
		if (this.heightStepper != null) {
			this.heightStepper.setValue(height);
		}
	}

	/*
	 * Bind the menu to the specified shape and display it.
	 */
	public void bind(Polygon item) {
		try {
			// Only the first bind takes effect. Later calls are ignored until hide() or dismiss()
			// clears the flag. The flag is set before the null check, so binding null still marks
			// the menu as showing.
			if (this.showing == true) {
				return;
			}
			// Indicate showing.
			this.showing = true;
			// Store the shape.
			this.item = item;
			if (this.item == null) {
				return;
			}
			// Worked layout, assuming scaleDimen returns its argument. An anchor of (600, 700)
			// puts the frame at x = 600 - 285 - 10 = 305 and y = 700 - 400 - 67 = 233. The close
			// button lands at (600 - 59, 233 + 5) = (541, 238). The 265 by 250 content view lands
			// at (600 - 285 + 2, 233 + 200) = (317, 433).
			int margin = DeviceInfo.getInstance().scaleDimen(10);
			// Compute content X, Y position.
			int x = this.anchorX - EditMenu.panelWidth - margin,
				y = this.anchorY - DeviceInfo.getInstance().scaleDimen(400);
			// Place frame view on the screen.
			if (this.frame != null) {
				this.frame.setHeight(EditMenu.panelHeight);
				this.frame.setBackgroundResource(R.drawable.dialog_frame);
				// y is raised only when a frame exists. The close button, the overlay controller
				// and the content view all reuse this shifted y, so removing the shift moves all
				// of them.
				y += -DeviceInfo.getInstance().scaleDimen(67);
				this.frame.showAt(x, y);
			}
			// Place close button.
			int closeOffset = DeviceInfo.getInstance().scaleDimen(59),
				lx = this.anchorX - closeOffset,
				ly;
			// Place close button on the screen.
			if (this.closeButton != null) {
				// closeOffset is reused here. Its first value of 59 gave the x offset above; 5 is
				// the vertical gap below the frame top.
				closeOffset = DeviceInfo.getInstance().scaleDimen(5);
				ly = closeOffset + y;
				this.closeButton.show(lx, ly);
			}
			// Position the overlay controller.
			OverlayController.getInstance().placeAt(this.anchorX, y);

			// Place content view on the screen.
			if (this.contentView == null) {
				return;
			}
			// Set the title text.
			if (this.titleText != null) {
				this.titleText.setText(item.getLabel());
			}

			// Set width stepper value.
			if (this.widthStepper != null) {
				this.widthStepper.setValue(this.item.getPixelWidth());
			}
			// Set height stepper value.
			if (this.heightStepper != null) {
				this.heightStepper.setValue(this.item.getPixelHeight());
			}

			// Compute content view coordinates.
			int cx = DeviceInfo.getInstance().scaleDimen(265),              // static scaled width
				cy = DeviceInfo.getInstance().scaleDimen(250);              // static scaled height
			// ly briefly holds the 2-unit horizontal offset and is then overwritten with the
			// vertical position.
			ly = DeviceInfo.getInstance().scaleDimen(2);       // horizontal offset
			lx = this.anchorX - EditMenu.panelWidth + ly;
			ly = y + DeviceInfo.getInstance().scaleDimen(200);
			// Generate universal layout parameters.
			WindowManager.LayoutParams params = DeviceInfo.getInstance().createOverlayParams(lx, ly, cx, cy);

			// Open the view.
			this.activity.getWindowManager().addView(contentView, params);

		} catch (Exception e) {
			// Any failure while placing views is reported and not rethrown. showing stays true, so
			// a further bind() is ignored until hide() or dismiss().
			ErrorReporter.getInstance().report(e);
		}
	}

	////////////////////////////////////////////////////
	///// Inner class: stepper value listeners      ////
	////////////////////////////////////////////////////
	private class HeightStepperListener extends BoundedStepper {

		/*
		 * Handle stepper value change.
		 */
		public void onValueChanged(int value) {
			// Check for existing shape.
			if (EditMenu.this.item == null) {
				// A change that arrives with no bound shape is dropped. The store is notified only
				// after the shape has been resized.
				return;
			}
			// Adjust the shape size.
			EditMenu.this.item.setPixelHeight(value);
			// Notify the shape store.
			FlatCeilingStore.getInstance().redraw();
			// Refresh the view.
			if (EditMenu.this.activity == null) {
				return;
			}
			EditMenu.this.activity.redrawWithoutGuides();
		}

		/*
		 * Handle click event.
		 */
		public void onEdit(int value) {
			// Failures while opening the dialog are reported here and do not propagate into the
			// stepper.
			try {
				showEditDialog();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}

	private class WidthStepperListener extends BoundedStepper {

		/*
		 * Handle stepper value change.
		 */
		public void onValueChanged(int value) {
			// Check for existing shape.
			if (EditMenu.this.item == null) {
				// A change that arrives with no bound shape is dropped. The store is notified only
				// after the shape has been resized.
				return;
			}
			// Adjust the shape size.
			EditMenu.this.item.setPixelWidth(value);
			// Notify the shape store.
			FlatCeilingStore.getInstance().redraw();
			// Refresh the view.
			if (EditMenu.this.activity  == null) {
				return;
			}
			EditMenu.this.activity.redrawWithoutGuides();
		}

		/*
		 * Handle click event.
		 */
		public void onEdit(int value) {
			try {
				showEditDialog();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}

	////////////////////////////////////////////////////
	///// Inner class: used to handle user touches /////
	/////           on the close button             /////
	////////////////////////////////////////////////////
	public class EditMenuCallback implements VisibilityCallback {

		/*
		 * No impl.
		 */
		@Override
		public void onShow() {
			// No op.
		}

		/*
		 * Handle menu hide.
		 */
		@Override
		public void onHide() {
			// Check if overlay behind is visible.
			if (OverlayMenu.getInstance().isEditMenuShowing() == true) {
				// Hide it out of the way.
				OverlayMenu.getInstance().hideEditMenu();
			}
			// Clear selection on ceiling store.
			FlatCeilingStore.getInstance().setFocusedRoom(null);

			// Reset default view overlays.
			EditMenu.this.activity.resetView();

			// Handle user-defined listener.
			if (EditMenu.this.listener == null) {
				// The optional listener runs last, after the selection is cleared and the view is
				// reset.
				return;
			}
			EditMenu.this.listener.onHide();
		}
	}

	////////////////////////////////////////////////////
	///// Inner class: used to handle user touches /////
	/////             on the title text             /////
	////////////////////////////////////////////////////
	private class TitleClickListener implements View.OnClickListener {

		/*
		 * Open the edit dialog.
		 */
		@Override
		public void onClick(View v) {
			try {
				showEditDialog();
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}
	}
}
