/*
 * Floating toggle button that opens or closes the WealthBox furniture overlay; errors from
 * toggling or loading are reported, never thrown.
 */
package app.overlay;

import android.view.View;

import app.crop.WealthBox;
import app.error.ErrorReporter;
import app.overlay2.FloatingToggleButton;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.R;

public class FurnitureButton extends FloatingToggleButton {
	
	public FurnitureButton(D3Activity activity, int x, int y) {
		super(activity, x, y, R.drawable.dialog_furniture_icon, R.drawable.dialog_furniture_icon_on, "家具");
	}
	
	public void closeFurniture() {
		try {
			turnOff();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public void openFurniture() {
		try {
			turnOn();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			super.onClick(v);
			// An active WealthBox is detached; otherwise the GL view is refreshed before a load is
			// requested.
			if (WealthBox.getInstance().isActive()) {
				WealthBox.getInstance().requestDetach();
			} else {
				D3Activity activity = (D3Activity) (this.activity);
				activity.refreshGlView();
				WealthBox.getInstance().requestLoad();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
