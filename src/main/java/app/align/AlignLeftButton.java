/*
 * Floating toolbar button built with left-align normal and selected drawables and with switching
 * turned off. A click runs the FloatingToggleButton click handling, then OverlayMenu.alignLeft,
 * then an UndoHistory snapshot.
 */
package app.align;

import android.view.View;

import app.geometry.UndoHistory;
import app.overlay2.FloatingToggleButton;
import app.overlay4.OverlayMenu;

import app.floorplan.DrawConstants;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

import app.error.ErrorReporter;

public class AlignLeftButton extends FloatingToggleButton {

    public AlignLeftButton(D2Activity activity, int initPosX, int initPosY) {
        super(activity, initPosX, initPosY, R.drawable.drawer_left_align, R.drawable.drawer_left_align_sel, "左对齐", DrawConstants.WHITE_OPAQUE);

        setSwitchEnable(false);
    }

    @Override
    public void onClick(View v) {
        try {
            // super.onClick runs before the alignment. Any exception from these three calls goes
            // to ErrorReporter, and a failing step leaves the later steps unrun.
            super.onClick(v);

            OverlayMenu.getInstance().alignLeft();
            UndoHistory.getInstance().recordState();
        } catch (Exception exception) {
            ErrorReporter.getInstance().report(exception);
        }
    }
}
