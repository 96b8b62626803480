/*
 * Builds immersive fullscreen AlertDialogs for a MainOverlayActivity host. create registers each
 * dialog with DialogManager and sets the window type, the fullscreen and translucent bar flags and
 * the short-edge cutout mode. showAt and showWithSize each build a new dialog, show it and then
 * set the window position and size. The newest dialog is kept in a field that dismissDialog,
 * markHidden and markShowing act on. The overridden dismiss listener unregisters each dismissed
 * dialog.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

import app.overlay2.MainOverlayActivity;

@SuppressLint({"NewApi", "RtlHardcoded"})
public class ImmersiveDialogBuilder extends AlertDialog.Builder {
    protected MainOverlayActivity host = null;
    protected View view = null;
    // This value is applied only in create, so it must be set before showAt or showWithSize to
    // take effect.
    protected boolean canceledOnTouchOutside = false;
    protected AlertDialog dialog = null;
    // Only showWithSize installs this listener; showAt does not.
    protected DialogInterface.OnShowListener mOnShowListener = null;

    public ImmersiveDialogBuilder(MainOverlayActivity activity, View contentView) {
        super(activity);
        this.host = activity;
        applyView(contentView);
    }

    public void dismissDialog() {
        if (dialog == null)
            return;
        dialog.dismiss();
        // This repeats the unregister done by the dismiss listener, but unregister removes nothing
        // once the dialog is gone, so the repeat has no effect.
        DialogManager.getInstance().unregister(dialog);
    }

    //通过反射将对话框的mShowing标记为未显示
    public void markHidden() {
        try {
            if (dialog == null)
                return;
            // The field is looked up on the direct superclass of the dialog's runtime class, which
            // for a plain AlertDialog is Dialog. Any failure, such as a missing field, is
            // swallowed and leaves the flag unchanged.
            Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            f.setAccessible(true);
            f.set(dialog, false);
        } catch (Exception e) {
        }
    }

    //通过反射将对话框的mShowing标记为显示中
    public void markShowing() {
        try {
            if (dialog == null)
                return;
            Field f = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            f.setAccessible(true);
            f.set(dialog, true);
        } catch (Exception e) {
        }
    }

    @Override
    public AlertDialog create() {
        // This local shadows the dialog field. create only returns the dialog, and showAt and
        // showWithSize store it.
        AlertDialog dialog = super.create();
        if (dialog == null)
            return null;
        DialogManager.getInstance().register(dialog);
        // All window settings are made here, before show adds the window, which is why both show
        // methods call create first.
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null)
            return dialog;
        //第一步：设置窗口类型
        dialogWindow.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        //第二步：隐藏状态栏
        dialogWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //第三步：显示导航栏+状态栏透明
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialogWindow.setNavigationBarColor(0x00000000);
        dialogWindow.setStatusBarColor(0x00000000);
        //第四步：适配刘海屏，短边显示
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        dialogWindow.setAttributes(lp);
        return dialog;
    }

    public MainOverlayActivity getHost() {
        return host;
    }

    public View getView() {
        return view;
    }

    public void applyView(View view) {
        setView(view);
        this.view = view;
        if (view != null)
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void showAt(int x, int y, int width, int height) {
        // Each call builds and registers a new dialog and overwrites the field, so dismissDialog
        // and the mark methods then act only on the newest one.
        dialog = create();
        if (dialog == null)
            return;
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null)
            return;
        //第五步：修改窗口显示位置以及尺寸
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = width;
        layoutParams.height = height;
        layoutParams.x = x;
        layoutParams.y = y;
        // With LEFT|TOP gravity, x and y are offsets from the top-left corner. They are set after
        // show, so they update a window that has already been added.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        dialogWindow.setAttributes(layoutParams);
    }

    public void showDialog() {
        showWithSize(0, 0);
    }

    public void showWithSize(int width, int height) {
        dialog = create();
        if (dialog == null)
            return;
        if (mOnShowListener != null)
            dialog.setOnShowListener(mOnShowListener);
        dialog.show();
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow == null)
            return;
        //第五步：修改窗口显示位置以及尺寸
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        // Zero or negative values keep the size the window already has, so showDialog (0, 0)
        // only recentres the dialog.
        if (width > 0)
            layoutParams.width = width;
        if (height > 0)
            layoutParams.height = height;
        layoutParams.x = 0;
        layoutParams.y = 0;
        // Zero offsets with CENTER gravity place the window in the middle.
        layoutParams.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(layoutParams);
    }

    @Override
    public AlertDialog.Builder setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        // The wrapper unregisters the DialogInterface passed in, which is the dismissed dialog.
        // The caller's listener receives the dialog most recently built by showAt or showWithSize. A
        // null listener still unregisters.
        return super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The cast holds for dialogs this builder creates, since create returns an
                // AlertDialog.
                DialogManager.getInstance().unregister((AlertDialog) dialog);
                if (dismissListener != null)
                    dismissListener.onDismiss(ImmersiveDialogBuilder.this.dialog);
            }
        });
    }
}
