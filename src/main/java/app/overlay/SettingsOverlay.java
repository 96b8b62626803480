/*
 * Keeps one floating settings button. A click opens a popup panel of four check boxes filled from
 * AppSettings, and dismissing that panel switches the button off and redraws the 3D view. hide
 * only has something to remove after show.
 */
package app.overlay;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import app.dialog.TogglePanel;
import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.overlay2.FloatingToggleButton;
import app.popup.PopupManager;
import app.util.AppSettings;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.R;

public class SettingsOverlay{
	private static SettingsOverlay instance = new SettingsOverlay();
	protected int x = 0;
	protected int y = 0;
	private SettingsButton settingsButton = null;

	private SettingsOverlay() {
	}

	public static SettingsOverlay getInstance() {
		return instance;
	}

	/**
	 * Unlike OverlayManager.show, the offsets come first here and both are added: offsetX = 20, x
	 * = 50, offsetY = 100 and y = 30 place the button at (70, 130).
	 */
	public void show(D3Activity activity, int offsetX, int x, int offsetY, int y) {
		this.x = x;
		this.y = y;
		settingsButton = new SettingsButton(activity, offsetX + this.x, offsetY + this.y);
		settingsButton.addToWindow();
	}

	public void hide() {
		if (settingsButton != null) {
			settingsButton.removeImmediately();
			settingsButton = null;
		}
	}

	public class SettingsButton extends FloatingToggleButton {
		public SettingsButton(D3Activity activity, int x, int y) {
			super(activity, x, y, R.drawable.dialog_settings_icon, R.drawable.dialog_settings_icon_on, "设置", DrawConstants.WHITE_OPAQUE);
		}

		@Override
		public void onClick(View v) {
			try {
				super.onClick(v);
				// The view is inflated anew on every click, so the check boxes show the stored
				// settings each time the panel opens.
				LayoutInflater inflater = LayoutInflater.from(activity);
				View view = inflater.inflate(R.layout.dialog_settings, null);
				((CheckBox) view.findViewById(R.id.dlg_setting_saveGrid)).setChecked(AppSettings.getInstance().is2DHouseStudied());
				((CheckBox) view.findViewById(R.id.dlg_setting_recorder)).setChecked(AppSettings.getInstance().isVibrationCancel());
				((CheckBox) view.findViewById(R.id.dlg_setting_saveFloorGrid)).setChecked(AppSettings.getInstance().is2DPaintStudied());
				((CheckBox) view.findViewById(R.id.dlg_setting_gallery)).setChecked(AppSettings.getInstance().isGalleryChecked());
				final TogglePanel panel = new TogglePanel(activity, view, true);
				DismissListener dlg = new DismissListener(this);
				panel.setOnDismissListener(dlg);
				// Centres the panel under the button, 10 below its bottom edge; x, y, width and
				// height are the button's own fields.
				panel.showBelow(x + width / 2, y + height + 10);
				PopupManager.getInstance().showDialog(panel,activity);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/**
		 * Holds the button so that dismissal, however it happens, turns the button off and
		 * requests a redraw; with a null button it does nothing.
		 */
		private class DismissListener implements DialogInterface.OnDismissListener {
			private SettingsButton button;

			public DismissListener(SettingsButton button) {
				this.button = button;
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (button == null) {
						return;
					}
					button.turnOff();
					D3Activity activity = (D3Activity) (SettingsButton.this.activity);
					activity.requestGlRender();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	}
}
