/*
 * Floating toggle that switches the camera in and out of free mode. It adds the overlay view and
 * floating controls in free mode and removes them otherwise. When built, the button state follows
 * the camera's current mode.
 */
package app.overlay;

import android.view.View;

import app.camera.CameraManager;
import app.ceiling.MainFloorContainer;
import app.selsalio.SelsaLioFactory;
import app.error.ErrorReporter;
import app.floorplan.Point3D;
import app.overlay2.FloatingToggleButton;

import com.jalbevik.acs.d3.D3Activity;
import com.jalbevik.acs.R;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

public class ViewAngleButton extends FloatingToggleButton {
	protected int modeIndex = 0;

	public ViewAngleButton(D3Activity activity, int x, int y) {
		super(activity, x, y, R.drawable.dialog_view_icon, R.drawable.dialog_view_icon_on, "视角");
		initState();
	}

	private void initState() {
		try {
			if (CameraManager.getInstance().isFreeMode()) {
				turnOn();
			} else {
				turnOff();
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	public void turnOff() {
		toggledOn = true;
		super.turnOff();
		OverlayViewManager.getInstance().destroy();
		FloatingControls.getInstance().hide();
	}

	@Override
	public void turnOn() {
		toggledOn = false;
		super.turnOn();
		OverlayViewManager.getInstance().addView();
		FloatingControls.getInstance().refresh();
	}

	/**
	 * The mode is read before it is flipped, so a false flag means free mode is being entered. The
	 * camera then follows the GL view's last touch point, or the first floor position when there
	 * is none, using its x and z. checkNotLoading runs before anything changes.
	 */
	@Override
	public void onClick(View v) {
		try {
			super.onClick(v);
			SelsaLioFactory.getInstance().checkNotLoading();
			boolean flag = CameraManager.getInstance().isFreeMode();
			CameraManager.getInstance().setFreeMode(!flag);
			if (!flag) {
				Point3D touchPoint = AcsD3OpenglView.touchPoint;
				if (touchPoint == null) {
					touchPoint =MainFloorContainer.getInstance().getFirstFloorPosition();
				}
				if (touchPoint != null) {
					CameraManager.getInstance().follow(touchPoint.getX(), touchPoint.getZ());
				}
				OverlayViewManager.getInstance().addView();
				FloatingControls.getInstance().refresh();
				D3Activity activity = (D3Activity) (this.activity);
				activity.requestGlRender();
			} else {
				OverlayViewManager.getInstance().destroy();
				FloatingControls.getInstance().hide();
			}
			D3Activity activity = (D3Activity) (this.activity);
			activity.requestGlRender();
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}
}
