/*
 * Shows a floating panel that edits the length, width and height of one selected furniture node.
 * The panel has three numeric steppers, two check boxes and an icon button. setUp inflates the
 * layout once and wires each control to a listener. show loads the target's values into the
 * controls and adds the panel to the window, and hide or hideAndRemove remove it. Stepper changes
 * write straight to currentTarget, save it and request a redraw, while tapping a stepper opens a
 * dialog for typing all three values.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsCheck;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.common.component.AcsSizeEditText;
import com.jalbevik.acs.d3.D3Activity;

import app.crop.CropDialog;
import app.crop.RotatableTexture;
import app.dialog.ImmersiveDialogBuilder;
import app.furniture.AbstractFurnitureNode;
import app.furniture.FurnitureItem;
import app.overlay2.BoundedStepper;
import app.overlay2.Checkable;
import app.overlay2.StepperPanel;
import app.overlay2.VisibilityCallback;
import app.error.ErrorReporter;
import app.selsalio.RefreshScheduler;
import app.util.AppSettings;
import app.util.DeviceInfo;

@SuppressLint("InflateParams")
public class ButtonConfigPanel {
	/**
	 * Created eagerly; PanelVisibilityListener reaches back to it through getInstance.
	 */
	private static ButtonConfigPanel instance = new ButtonConfigPanel();
	private D3Activity activity = null;
	/**
	 * Replaced on each show and read by every listener, so the controls act on the item shown most
	 * recently; it is null before the first show.
	 */
	private AbstractFurnitureNode currentTarget = null;

	private int maxValue = 50;

	private StepperPanel firstSlider = null;
	private StepperPanel secondSlider = null;
	private StepperPanel thirdSlider = null;

	private AcsCheck autoCheck = null;
	private AcsCheck lockCheck = null;
	private AcsImageButton vibrateButton = null;

	/**
	 * Holds the last value passed to setEnabledState.
	 */
	private boolean openFlag = false;

	private View contentView = null;
	/**
	 * Set by show and cleared by hide or hideAndRemove; while it is true, further show calls
	 * return early.
	 */
	private boolean shown = false;

	public static ButtonConfigPanel getInstance() {
		return instance;
	}

	private ButtonConfigPanel() {

	}

	/**
	 * Builds a dialog with one field per stepper, each prefilled with the stepper's value and
	 * disabled when the stepper is. It does nothing until setUp has built all three steppers.
	 */
	private void showValueDialogBody() {
		if (firstSlider == null)
			return;
		if (secondSlider == null)
			return;
		if (thirdSlider == null)
			return;

		View linearLayout = LayoutInflater.from(activity).inflate(
				R.layout.alert_panel_box, null);

		final EditText firstEdit = (EditText) linearLayout
				.findViewById(R.id.panelFirstEdit);
		firstEdit.setText(String.valueOf(firstSlider.getValue()));
		firstEdit.setEnabled(firstSlider.isEnabled());

		final EditText secondEdit = (EditText) linearLayout
				.findViewById(R.id.panelSecondEdit);
		secondEdit.setText(String.valueOf(secondSlider.getValue()));
		secondEdit.setEnabled(secondSlider.isEnabled());

		final EditText thirdEdit = (EditText) linearLayout
				.findViewById(R.id.panelThirdEdit);
		thirdEdit.setText(String.valueOf(thirdSlider.getValue()));
		thirdEdit.setEnabled(thirdSlider.isEnabled());

		ImmersiveDialogBuilder dialog = new ImmersiveDialogBuilder(activity,
				linearLayout);
		dialog.setTitle("对象")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(linearLayout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Fields are applied in order and a blank one is skipped. Text that
						// Integer.valueOf cannot parse throws, so earlier fields keep their new
						// values, later ones are not applied, and the error is reported.
						try {
							String firstValue = firstEdit.getText().toString()
									.trim();
							if (!firstValue.isEmpty()) {
								firstSlider.setValue(Integer
										.valueOf(firstValue));
							}
							String secondValue = secondEdit.getText()
									.toString().trim();
							if (!secondValue.isEmpty()) {
								secondSlider.setValue(Integer
										.valueOf(secondValue));
							}
							String thirdValue = thirdEdit.getText().toString()
									.trim();
							if (!thirdValue.isEmpty()) {
								thirdSlider.setValue(Integer.valueOf(thirdValue));
							}
						} catch (Exception ex) {
							ErrorReporter.getInstance().report(ex);
						}
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		dialog.showDialog();
	}

	private class ActionSliderListener extends BoundedStepper {

		/**
		 * Writes the height. Values of zero or below, and values equal to the current height,
		 * return early so nothing is saved twice. Unlike the width and length listeners, this one
		 * schedules no RefreshScheduler call.
		 */
		@Override
		public void onValueChanged(int value) {
			try {
				if (currentTarget == null)
					return;
				if (value <= 0)
					return;
				if (currentTarget.getHeight() == value)
					return;

				currentTarget.setHeight(value);
				currentTarget.saveProperty();

				activity.requestGlRender();
			} catch (Exception ex) {
				ErrorReporter.getInstance().report(ex);
			}
		}

		/**
		 * A tap on any stepper opens the same three-field dialog.
		 */
		@Override
		public void onTap(int value) {
			showValueDialogBody();
		}
	}

	private class DistanceSliderListener extends BoundedStepper {

		/**
		 * Uses the same guards as the height listener, applied to width, and also schedules the
		 * target with RefreshScheduler before the redraw.
		 */
		@Override
		public void onValueChanged(int value) {
			try {
				if (currentTarget == null)
					return;
				if (value <= 0)
					return;
				if (currentTarget.getWidth() == value)
					return;

				currentTarget.setWidth(value);
				currentTarget.saveProperty();
				RefreshScheduler.getInstance().schedule(currentTarget);

				activity.requestGlRender();
			} catch (Exception ex) {
				ErrorReporter.getInstance().report(ex);
			}
		}

		@Override
		public void onTap(int value) {
			showValueDialogBody();
		}
	}

	private class SizeSliderListener extends BoundedStepper {

		/**
		 * Handles length the same way. For an item of length 100, a value of 120 sets 120, saves,
		 * schedules a refresh and redraws, while 0 or 100 changes nothing.
		 */
		@Override
		public void onValueChanged(int value) {
			try {
				if (currentTarget == null)
					return;
				if (value <= 0)
					return;
				if (currentTarget.getLength() == value)
					return;

				currentTarget.setLength(value);
				currentTarget.saveProperty();
				RefreshScheduler.getInstance().schedule(currentTarget);

				activity.requestGlRender();
			} catch (Exception ex) {
				ErrorReporter.getInstance().report(ex);
			}
		}

		@Override
		public void onTap(int value) {
			showValueDialogBody();
		}
	}

	/**
	 * Must run before show, which returns early while activity is null. The first stepper edits
	 * length, the second width and the third height, matching what show loads. If inflation gives
	 * no view, the steppers stay null, which also disables the value dialog.
	 */
	public void setUp(D3Activity activity) {
		this.activity = activity;

		contentView = View.inflate(activity, R.layout.alert_panel_base, null);
		if (contentView == null)
			return;

		AcsSizeEditText firstText = (AcsSizeEditText) contentView
				.findViewById(R.id.panelFirstSizeEdit);
		AcsImageButton firstOneButton = (AcsImageButton) contentView
				.findViewById(R.id.panelFirstSizeOne);
		AcsImageButton firstTwoButton = (AcsImageButton) contentView
				.findViewById(R.id.panelFirstSizeTwo);
		firstSlider = new StepperPanel(activity, firstText, firstOneButton,
				firstTwoButton, "cm");
		firstSlider.setStepper(new SizeSliderListener());

		AcsSizeEditText secondText = (AcsSizeEditText) contentView
				.findViewById(R.id.panelSecondSizeEdit);
		AcsImageButton secondOneButton = (AcsImageButton) contentView
				.findViewById(R.id.panelSecondSizeOne);
		AcsImageButton secondTwoButton = (AcsImageButton) contentView
				.findViewById(R.id.panelSecondSizeTwo);
		secondSlider = new StepperPanel(activity, secondText, secondOneButton,
				secondTwoButton, "cm");
		secondSlider.setStepper(new DistanceSliderListener());

		AcsSizeEditText thirdText = (AcsSizeEditText) contentView
				.findViewById(R.id.panelThirdSizeEdit);
		AcsImageButton thirdOneButton = (AcsImageButton) contentView
				.findViewById(R.id.panelThirdSizeOne);
		AcsImageButton thirdTwoButton = (AcsImageButton) contentView
				.findViewById(R.id.panelThirdSizeTwo);
		thirdSlider = new StepperPanel(activity, thirdText, thirdOneButton,
				thirdTwoButton, "cm");
		thirdSlider.setStepper(new ActionSliderListener());

		autoCheck = (AcsCheck) contentView.findViewById(R.id.panelAutoCheck);
		// autoCheck writes a global flag in AppSettings, and lockCheck drives setEnabledState for
		// the current target.
		autoCheck.setListener(new SettingToggleListener());
		lockCheck = (AcsCheck) contentView.findViewById(R.id.panelLockCheck);
		lockCheck.setListener(new PanelVisibilityListener());

		vibrateButton = (AcsImageButton) contentView
				.findViewById(R.id.panelVibrateIcon);
		// The icon button's hide callback opens the crop dialog for currentTarget.
		vibrateButton.setListener(new ActionButtonListener());
		vibrateButton.setVibratorEnable(false);
	}

	private class SettingToggleListener implements Checkable {
		@Override
		public void setChecked(boolean checked) {
			AppSettings.getInstance().setEnabled(checked);
		}
	}

	/**
	 * shown is cleared before removal, so a failed removal still lets the next show proceed. This
	 * method removes the view with removeViewImmediate, while hideAndRemove uses removeView.
	 */
	public void hide() {
		try {
			if (!shown)
				return;
			shown = false;
			WindowManager wm = activity.getWindowManager();
			if (wm == null)
				return;
			if (contentView != null) {
				wm.removeViewImmediate(contentView);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public void hideAndRemove() {
		try {
			if (!shown)
				return;
			shown = false;
			WindowManager wm = activity.getWindowManager();
			if (wm == null)
				return;
			if (contentView != null) {
				wm.removeView(contentView);
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	private class PanelVisibilityListener implements Checkable {
		@Override
		public void setChecked(boolean checked) {
			ButtonConfigPanel.getInstance().setEnabledState(checked);
		}
	}

	private class ActionButtonListener implements VisibilityCallback {
		@Override
		public void onHide() {
			CropDialog.getInstance().showDialog(currentTarget);
		}

		@Override
		public void onShow() {

		}
	}

	/**
	 * The flag is stored even when no target is selected. With a target, its texture is rotated to
	 * ROTATION_STEP when enabled or 0 when not, then saved and redrawn.
	 */
	public void setEnabledState(boolean enabled) {
		openFlag = enabled;
		if (currentTarget == null) {
			return;
		}

		currentTarget.rotateTextureTo(enabled ? RotatableTexture.ROTATION_STEP : 0);
		currentTarget.save();
		if (activity != null) {
			activity.requestGlRender();
		}
	}

	public void show(FurnitureItem target, int x, int y) {
		try {
			if (activity == null) {
				return;
			}
			if (shown)
				return;
			shown = true;

			// The cast expects an AbstractFurnitureNode. Any other type throws, and the catch
			// reports the error.
			currentTarget = (AbstractFurnitureNode) target;
			if (target == null) {
				return;
			}

			// Each stepper is enabled by a different capability of the target, read once here.
			if (firstSlider != null) {
				firstSlider.setValue(currentTarget.getLength());
				firstSlider.setEnabled(currentTarget.isResizable());
			}
			if (secondSlider != null) {
				secondSlider.setValue(currentTarget.getWidth());
				secondSlider.setEnabled(currentTarget.isDraggable());
			}
			if (thirdSlider != null) {
				thirdSlider.setValue(currentTarget.getHeight());
				thirdSlider.setEnabled(currentTarget.isTouchable());
			}
			// Brings the check box in line with the stored flag that SettingToggleListener writes.
			if (autoCheck != null) {
				boolean show = AppSettings.getInstance().isEnabled();
				autoCheck.setChecked(show);
			}

			if (null == contentView) {
				return;
			}

			// Puts the panel to the left of and below the touch point. If scaleDimen returned its
			// input, a touch at (400, 300) would give a 265 by 250 panel at (125, 380).
			int width = DeviceInfo.getInstance().scaleDimen(265);
			int height = DeviceInfo.getInstance().scaleDimen(250);
			int iOffsetX = DeviceInfo.getInstance().scaleDimen(10);
			int iOffsetY = DeviceInfo.getInstance().scaleDimen(80);
			WindowManager.LayoutParams params = DeviceInfo.getInstance()
					.createOverlayParams(x - width - iOffsetX, y + iOffsetY, width,
							height);

			WindowManager wm = activity.getWindowManager();
			wm.addView(contentView, params);
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

}
