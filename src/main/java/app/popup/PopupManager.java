package app.popup;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.jalbevik.acs.R;

import app.dialog.TogglePanel;
import app.overlay2.MainOverlayActivity;
import app.util.AppSettings;

/**
 * Shows the 3D settings panel (dialog_settings, SettingsOverlay) and writes each of its four
 * checkboxes to AppSettings when it changes, as the 2D settings panel (FloatMenu) does for its own.
 */
public class PopupManager {

	private static PopupManager instance = new PopupManager();

	private PopupManager() {
	}

	public static PopupManager getInstance() {
		return instance;
	}

	public void showDialog(TogglePanel panel, MainOverlayActivity activity) {
		if (panel == null) {
			return;
		}
		View view = panel.getView();
		if (view != null) {
			// Same flags as SettingsOverlay presets them from
			((CheckBox) view.findViewById(R.id.dlg_setting_saveGrid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					AppSettings.getInstance().setHouse2DStudied(checked);
				}
			});
			((CheckBox) view.findViewById(R.id.dlg_setting_recorder)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					AppSettings.getInstance().setVibrationCancel(checked);
				}
			});
			((CheckBox) view.findViewById(R.id.dlg_setting_saveFloorGrid)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					AppSettings.getInstance().setPaint2DStudied(checked);
				}
			});
			((CheckBox) view.findViewById(R.id.dlg_setting_gallery)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					AppSettings.getInstance().setGalleryChecked(checked);
				}
			});
		}
		// moveTo has usually shown it already
		if (!panel.isShowing()) {
			panel.show();
		}
	}
}
