/*
 * Touch listener that flips the toggled flag when each touch starts and calls the onTapUp hook,
 * which subclasses override, when the touch ends.
 */
package app.overlay2;

import android.view.MotionEvent;
import android.view.View;

import app.error.ErrorReporter;

public class TapToggleListener implements View.OnTouchListener {

  // Members
  protected boolean toggled = false;

  // --------------------------------------------------------- //
  // File: Callback Methods                                    //
  // --------------------------------------------------------- //

  protected void toggle() {
    toggled = !toggled;
  }

  protected void onTapUp() {
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    try {

      // Extract Info
      int action = event.getAction();
      // Other actions, such as moves, are ignored. true is returned even after an exception, so
      // the view consumes every event and receives the rest of each gesture.
      switch (action) {
        case MotionEvent.ACTION_DOWN:
          toggle();
          break;

        case MotionEvent.ACTION_UP:
          onTapUp();
          break;
      }

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }

    return true;
  }

  // --------------------------------------------------------- //
  // File: End Of Class: TapToggleListener                     //
  // --------------------------------------------------------- //
}
