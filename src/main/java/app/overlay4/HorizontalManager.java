/*
 * Shows one floating toggle button that switches the screen between landscape and portrait through
 * ViewLifecycleHelper. The button starts on when the helper already reports landscape, and each
 * click passes the button's toggled state to setLandscape. Failures are sent to ErrorReporter
 * instead of escaping the click.
 */
package app.overlay4;

import com.jalbevik.acs.R;
import android.view.View;

import com.jalbevik.acs.d2.D2Activity;

import app.overlay2.FloatingToggleButton;
import app.floorplan.DrawConstants;
import app.screen.ViewLifecycleHelper;
import app.error.ErrorReporter;

public class HorizontalManager {
    private static HorizontalManager instance = new HorizontalManager();
    public static HorizontalManager getInstance() { return instance; }
    private HorizontalManager() { }
    private HorizontalWindow window = null;
    public void show(D2Activity activity, int x0, int dx, int y1, int dy) {
        hide();
        offsetX = dx;
        offsetY = dy;
        // Unlike the brush and tool buttons, the offset is added on x: x0=300, dx=50 gives x=350.
        window = new HorizontalWindow(activity, x0 + offsetX, y1 + offsetY);
        window.show();
    }
    protected int offsetX = 0;
    protected int offsetY = 0;
    public void hide() {
        if (window != null) {
            window.removeImmediately();
            window = null;
        }
    }
    public class HorizontalWindow extends FloatingToggleButton {
        private D2Activity activity;
        public HorizontalWindow(D2Activity activity, int x0, int y1) {
            super(activity, x0, y1, R.drawable.hold_horizontal, R.drawable.shot_horizontal, "横屏", DrawConstants.BLACK_OPAQUE);
            this.switchEnabled = true;
            this.activity = activity;
            boolean landscape = ViewLifecycleHelper.getInstance().isLandscape();
            if (landscape) {
                turnOn();
            }
        }
        @Override
        public void onClick(View v) {
            try {
                super.onClick(v);
                // toggledOn is read after super.onClick has run, so the orientation follows the
                // state the superclass leaves.
                ViewLifecycleHelper.getInstance().setLandscape(activity, toggledOn);
            }
            catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
    }
}
