package app.overlay2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.jalbevik.acs.jni.JniPainter;

import app.account.AgreementManager;
import app.dialog.DialogManager;
import app.error.ErrorReporter;
import app.util.AppInfo;
import app.util.AssetStore;
import app.util.CloudStorage;
import app.util.DeviceInfo;
import app.util.PermissionManager;
import app.util.StoragePaths;
import app.util.ToastUtils;

/**
 * Base of MainActivity, D3Activity and D2Activity: a full-screen window, the registrations of the
 * helper singletons, the screen size and insets as statics for the overlays, and the onPostInit hook
 * that runs once the views are laid out.
 */
@SuppressLint("NewApi")
public class MainOverlayActivity extends Activity implements View.OnLayoutChangeListener {

  // Full screen size in px; portrait when height > width
  public static int screenWidth = 0;
  public static int screenHeight = 0;
  // Notch inset: left/right in landscape, top in portrait
  public static int cutoutSize = 0;
  // Top inset beside the notch
  public static int topMargin = 0;
  public static int bottomOffset = 0;

  // Members
  private boolean postInitDone = false;
  private boolean agreed = false;

  // --------------------------------------------------------- //
  // File: Lifecycle                                           //
  // --------------------------------------------------------- //

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 全屏窗口，同ImmersiveDialogBuilder
    Window window = getWindow();
    window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.setNavigationBarColor(Color.TRANSPARENT);
    window.setStatusBarColor(Color.TRANSPARENT);
    WindowManager.LayoutParams lp = window.getAttributes();
    lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    window.setAttributes(lp);
    View decor = window.getDecorView();
    decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    // The screen's own layout also reaches onLayoutChange (MainActivity adds no listener itself)
    decor.addOnLayoutChangeListener(this);

    // 注册当前活动，须在AppSettings、LoginManager首次使用之前
    AppInfo.getInstance().setClient(this);
    AssetStore.getInstance().setAppActivity(this);
    StoragePaths.getInstance().setActivity(this);
    CloudStorage.getInstance().setActivity(this);
    PermissionManager.getInstance().setActivity(this);
    ToastUtils.getInstance().setActivity(this);
    DeviceInfo.getInstance().readDisplayMetrics(this);
    // Floating buttons sit one block (100) apart
    FloatingToggleButton.defaultWidth = FloatingToggleButton.defaultHeight = DeviceInfo.getInstance().scaleDimen(100);
    try {
      JniPainter.loadLib();
    } catch (Error e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  @Override
  protected void onDestroy() {
    DialogManager.getInstance().dismissAll(this);
    super.onDestroy();
  }

  /**
   * Runs once on the main thread after the first layout, and once more when the privacy agreement
   * is given after that (the window gets its focus back from the agreement dialog). Subclasses call
   * super first.
   */
  protected void onPostInit() {
  }

  @Override
  public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
    try {
      View decor = getWindow().getDecorView();
      if (decor.getWidth() <= 0 || decor.getHeight() <= 0) return;
      screenWidth = decor.getWidth();
      screenHeight = decor.getHeight();
      readInsets(decor);

      if (postInitDone) return;
      postInitDone = true;
      agreed = AgreementManager.getInstance().hasAgreed();
      // Posted, so it runs after this layout pass
      decor.post(new Runnable() {
        @Override
        public void run() {
          onPostInit();
        }
      });
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    try {
      // 同意隐私协议后（协议对话框关闭），再执行一次onPostInit
      if (!hasFocus || !postInitDone || agreed) return;
      if (!AgreementManager.getInstance().hasAgreed()) return;
      agreed = true;
      onPostInit();
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }

  public boolean isLandscape() {
    return screenWidth > screenHeight;
  }

  // --------------------------------------------------------- //
  // File: Private Methods                                     //
  // --------------------------------------------------------- //

  private void readInsets(View decor) {
    WindowInsets insets = decor.getRootWindowInsets();
    if (insets == null) return;
    DisplayCutout cutout = insets.getDisplayCutout();
    int cutoutTop = 0;
    if (cutout != null) {
      cutoutTop = cutout.getSafeInsetTop();
      cutoutSize = isLandscape() ? Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()) : cutoutTop;
    } else {
      cutoutSize = 0;
    }
    topMargin = Math.max(0, insets.getSystemWindowInsetTop() - cutoutTop);
  }
}
