/*
 * Shows bitmaps side by side in a horizontally scrolling dialog. showEditor and showBitmap wrap
 * their input and pass it to showBitmaps, which moves to the UI thread before the dialog is built.
 * When savable is set, the dialog also gets a save button for every bitmap in the list.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.error.ErrorReporter;
import app.overlay2.MainOverlayActivity;
import app.util.BitmapUtil;
import app.util.ToastUtils;

/**
 * 图片查看对话框：显示一张或多张位图（网页的图片、截屏）。截屏的对话框可把图片保存到图片库。
 */
public class ScreenshotEditor {

    private MainOverlayActivity activity = null;
    // 是否可保存（截屏）
    private boolean savable = false;

    public ScreenshotEditor(MainOverlayActivity activity) {
        this(activity, false);
    }

    public ScreenshotEditor(MainOverlayActivity activity, boolean savable) {
        this.activity = activity;
        this.savable = savable;
    }

    // 截屏结果，失败时为null
    public void showEditor(Bitmap bitmap) {
        // Unlike showBitmap, which would pass a null bitmap on into the list, this drops it before
        // any dialog is built.
        if (bitmap == null) {
            return;
        }
        showBitmap(bitmap);
    }

    public void showBitmap(Bitmap bitmap) {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        bitmaps.add(bitmap);
        showBitmaps(bitmaps);
    }

    public void showBitmaps(final List<Bitmap> bitmaps) {
        // Nothing is shown without a host activity; an empty list still opens a dialog with no
        // images.
        if (activity == null || bitmaps == null) {
            return;
        }
        // 网页接口在其他线程中调用
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    show(bitmaps);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });
    }

    private void show(final List<Bitmap> bitmaps) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (Bitmap bitmap : bitmaps) {
            // Null entries are skipped here, so the row may hold fewer images than the list.
            if (bitmap == null) {
                continue;
            }
            ImageView image = new ImageView(activity);
            // Lets the view resize to the bitmap's aspect ratio.
            image.setAdjustViewBounds(true);
            image.setImageBitmap(bitmap);
            row.addView(image);
        }
        HorizontalScrollView view = new HorizontalScrollView(activity);
        view.addView(row);

        ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(activity, view);
        builder.setNegativeButton("关闭", null);
        if (savable) {
            builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    for (Bitmap bitmap : bitmaps) {
                        // Saves each bitmap in turn with one toast each, so a list of two gives
                        // two toasts.
                        String path = BitmapUtil.getInstance().saveBitmap(activity, bitmap);
                        ToastUtils.getInstance().showToast(path == null ? "保存失败" : "已保存到图片库!");
                    }
                }
            });
        }
        builder.showDialog();
    }
}
