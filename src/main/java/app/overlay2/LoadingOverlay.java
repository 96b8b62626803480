/*
 * Shows a spinning icon with a text label below it, centred on screen as two overlay windows. show
 * and hide only post messages 1 and 3 to a handler on the main looper, so addViews and removeViews
 * run on the UI thread whichever thread calls them. While the views are shown, a Timer posts
 * message 2 on each tick and rotateStep turns the icon. The running flag keeps each add paired
 * with one removal.
 */
package app.overlay2;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageView;

import app.error.ErrorReporter;
import app.util.DeviceInfo;

import java.util.Timer;
import java.util.TimerTask;

/* File Notes:
 *
 * - The spinner uses a TimerTask object to animate the display.
 *
 */
public class LoadingOverlay {

  // Members
  private MainOverlayActivity context = null;
  private AcsImageView spinner = null;
  private TextView label = null;
  private Timer rotateTimer = null;
  /**
   * Delay before the first rotation tick and the interval between ticks, both in milliseconds.
   */
  private int startDelay = 1000;
  private int period = 200;
  private boolean running = false;

  // Handler
  private Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      try {
        // Message codes: 1 adds the views, 2 turns the spinner one step and 3 removes the views;
        // other codes are ignored. Exceptions are reported and do not reach the looper.
        if (msg.what == 1) {
          addViews();
        } else if (msg.what == 2) {
          rotateStep();
        } else if (msg.what == 3) {
          removeViews();
        }

      } catch (Exception e) {
        ErrorReporter.getInstance().report(e);
      }
    }
  };

  // --------------------------------------------------------- //
  // File: Constructor                                         //
  // --------------------------------------------------------- //

  public LoadingOverlay(MainOverlayActivity context, String message) {
    this.context = context;

    // With no context, the spinner and label stay null, and addViews later returns at its context
    // check before it touches them.
    if (this.context == null) return;

    // Initialize Spinner
    spinner = new AcsImageView(context);
    spinner.setImageResource(R.drawable.dialog_spinner);

    // Initialize Text Label
    label = new TextView(context);
    label.setText(message);
    label.setTextColor(Color.argb(255, 11, 194, 167));
    label.setTypeface(label.getTypeface(), Typeface.BOLD);
  }

  // --------------------------------------------------------- //
  // File: Private Icon Methods                                //
  // --------------------------------------------------------- //

  private synchronized void removeViews() {
    try {
      // Check if Running
      if (!running) return;

      // running is cleared first, so a second hide does nothing even when a step below returns
      // early.
      running = false;

      // Stop timer
      if (rotateTimer == null) return;

      // Cancelling stops further ticks; a rotate message already queued still runs, and it needs
      // only the spinner.
      rotateTimer.cancel();
      rotateTimer = null;

      // Remove Views
      if (context == null) return;

      WindowManager windowManager = context.getWindowManager();
      if (windowManager == null) return;

      windowManager.removeViewImmediate(spinner);
      windowManager.removeViewImmediate(label);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  private synchronized void rotateStep() {

    if (spinner == null) return;

    // Each tick adds 10 degrees and wraps at 360, so with the 200 ms period a full turn takes 36
    // ticks, or 7.2 seconds.
    float angle = spinner.getRotation() + 10;
    angle %= 360;

    spinner.setRotation(angle);
  }

  private synchronized void addViews() {
    try {
      // Check if Already Running
      if (running) return;
      running = true;

      // Preliminary Data
      if (context == null) return;

      WindowManager windowManager = context.getWindowManager();
      if (windowManager == null) return;

      int width = MainOverlayActivity.screenWidth;
      int height = MainOverlayActivity.screenHeight;

      int iconSize = DeviceInfo.getInstance().scaleDimen(75);

      // The icon is centred horizontally, and its bottom edge sits on the screen's vertical
      // midpoint. For example, on a 1080 x 1920 screen where scaleDimen(75) gave 150, the icon
      // goes to x = 465, y = 810.
      int xPos = (int) ((width - iconSize) * 0.5f);
      int yPos = (int) (height * 0.5f - iconSize);

      WindowManager.LayoutParams params = DeviceInfo.getInstance().createOverlayParams(xPos, yPos, iconSize, iconSize);
      windowManager.addView(spinner, params);

      int textWidth = DeviceInfo.getInstance().scaleDimen(180);
      int textHeight = iconSize;

      // The label is centred, moved right by scaleDimen(15) and placed scaleDimen(85) below the
      // icon's top. Continuing the example with each scaleDimen doubling its input: x = 360 + 30 =
      // 390 and y = 810 + 170 = 980.
      xPos = (int) ((width - textWidth) * 0.5f);
      xPos += DeviceInfo.getInstance().scaleDimen(15);
      yPos += DeviceInfo.getInstance().scaleDimen(85);

      WindowManager.LayoutParams textParams = DeviceInfo.getInstance().createOverlayParams(xPos, yPos, textWidth, textHeight);
      windowManager.addView(label, textParams);

      if (rotateTimer != null) return;

      // Create Rotation Timer
      rotateTimer = new Timer();
      // The task runs on the Timer's own thread, so it only posts message 2 and leaves the view
      // change to the handler on the main thread.
      TimerTask task = new TimerTask() {
        @Override
        public void run() {
          try {
            Message updateMessage = new Message();
            updateMessage.what = 2;
            handler.sendMessage(updateMessage);

          } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
          }
        }
      };
      rotateTimer.schedule(task, startDelay, period);

    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public void hide() {
    Message updateMessage = new Message();
    updateMessage.what = 3;
    handler.sendMessage(updateMessage);
  }

  public void show() {
    Message updateMessage = new Message();
    updateMessage.what = 1;
    handler.sendMessage(updateMessage);
  }

  // --------------------------------------------------------- //
  // File: End Of Class: LoadingOverlay                        //
  // --------------------------------------------------------- //
}
