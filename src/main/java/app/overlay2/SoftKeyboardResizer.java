package app.overlay2;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Lets the window resize when the soft keyboard opens (the web panel's input fields of D3Activity).
 * A full-screen window ignores adjustResize, so the screen's root view is also cut to the part of
 * the window that the keyboard leaves visible.
 */
public class SoftKeyboardResizer {

  public static void attach(Activity activity) {
    if (activity == null) return;
    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    final View root = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        ViewGroup.LayoutParams params = root.getLayoutParams();
        if (params.height == visible.bottom) return;
        params.height = visible.bottom;
        root.requestLayout();
      }
    });
  }
}
