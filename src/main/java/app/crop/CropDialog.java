/*
 * Runs one shared crop dialog that edits up to four named images taken from a FurnitureItem and
 * writes them back when the user confirms. init must run first, because it sets the activity, the
 * temp directory and the PreviewTask that showDialog schedules on a Timer every 80 ms. showDialog
 * inflates fresh views, fills the slots and selects the first slot, which loads that slot's bitmap
 * into the crop view. The gallery and camera buttons start external activities, and their results
 * must be forwarded to onActivityResult, which loads the new image through startCrop. Crop results
 * and repeated zoom steps both reach the views through one Handler, so work done on the timer
 * thread never touches a view directly.
 */
package app.crop;

import com.jalbevik.acs.R;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.ImmersiveDialogBuilder;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.DrawConstants;
import app.floorplan.NamedImage;
import app.furniture.FurnitureItem;
import app.error.ErrorReporter;
import app.util.DeviceInfo;
import app.util.PermissionManager;
import app.util.StoragePaths;

import com.jalbevik.acs.common.component.AcsImageViewWithBorder;
import com.jalbevik.acs.common.crop.CropImageView;
import com.jalbevik.acs.common.crop.CropOptions;
import com.jalbevik.acs.d3.D3Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"NewApi", "InflateParams", "ClickableViewAccessibility"})
public class CropDialog {
    // Eager singleton. Every slot, view and the timer belong to this one object, so each
    // showDialog call reuses and overwrites the same state.
    private static CropDialog instance = new CropDialog();

    // Message codes for the handler. MSG_BITMAP carries the cropped Bitmap in obj. The two scale
    // codes carry no payload, and each one triggers a single zoom step.
    private static int MSG_BITMAP = 1;
    private static int MSG_SCALE_DOWN = 2;
    private static int MSG_SCALE_UP = 3;

    private D3Activity activity = null;
    private View rootView = null;
    private CropImageView cropView = null;
    // Directory for camera and crop output files. It stays null when init finds no temp directory
    // path.
    private File cacheDir = null;
    // Output URI handed to the camera app in openCamera. onActivityResult reads it back for
    // request code 1458, so each new camera shot replaces the previous value.
    private Uri cameraUri = null;
    private String cameraPath = null;
    private boolean dialogShowing = false;
    // showDialog creates this at most once. A TimerTask can be scheduled only once, so the null
    // check keeps the same PreviewTask from reaching a second Timer, which would throw
    // IllegalStateException.
    private Timer timer = null;
    private PreviewTask previewTask = null;

    // initViews fills this list in layout order, image_view_0 to image_view_3, so index i matches
    // the bound image at index i in showDialog.
    private List<CropItem> items = new ArrayList<>();

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // If no slot is selected, for example when the furniture item had no bound images,
                // the cropped bitmap is dropped.
                if (msg.what == MSG_BITMAP) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    CropItem selectedItem = findSelectedItem();
                    if (selectedItem == null) {
                        return;
                    }

                    // The cropped result replaces the selected slot's preview, which is what
                    // getBitmap returns when the dialog is confirmed.
                    selectedItem.imageView.setImageBitmap(bitmap);
                } else if (msg.what == MSG_SCALE_DOWN) {
                    zoomOutView();
                } else if (msg.what == MSG_SCALE_UP) {
                    zoomInView();
                }
            } catch (Exception e) {
                // Errors are reported and swallowed, so a failing message does not escape the
                // message loop.
                ErrorReporter.getInstance().report(e);
            }
        }

    };

    // One repeat step of a long press. onTick is called on the Timer thread, so the
    // implementations here only send a message.
    private interface ActionCallback {
        void onTick();
    }

    // Launches the camera app to write a full-size photo into a new timestamped file in cacheDir.
    // The file is exposed through FileProvider, with read permission granted. The method returns
    // silently when the camera permission check fails. The authority must match the app's declared
    // FileProvider, and getUriForFile throws if cacheDir is outside its configured paths.
    protected void openCamera() {
        if (!PermissionManager.getInstance().checkCameraPermission()) {
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String tempFileName = "Temp_camera" + String.valueOf(System.currentTimeMillis());
        File tempFile = new File(cacheDir, tempFileName);
        cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                tempFile);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        cameraPath = cameraUri.getPath();

        // onActivityResult compares against 1458 to decide when to use cameraUri, so the two
        // values must stay equal.
        activity.startActivityForResult(intent, 1458);
    }

    // Stores the activity even when it is null, then stops early. A missing temp directory path
    // also stops before previewTask is created, so showDialog then starts no timer and long
    // presses do nothing. Repeated calls keep the existing PreviewTask.
    public void init(D3Activity activity) {
        this.activity = activity;
        if (activity == null) {
            return;
        }

        String cacheDirPath = StoragePaths.getInstance().getTempDirectory();
        if (cacheDirPath == null) {
            return;
        }

        this.cacheDir = new File(cacheDirPath);
        if (cacheDir.exists() == false) {
            cacheDir.mkdirs();
        }

        if (previewTask == null) {
            previewTask = new PreviewTask();
        }
    }

    private CropDialog() {
    }

    public static CropDialog getInstance() {
        return instance;
    }

    // Inflates a new layout on every show and clears items first, so the list holds only the four
    // slots of the current view. The listeners below read the cropView and previewTask fields at
    // the moment they fire.
    private void initViews() {
        rootView = LayoutInflater.from(activity).inflate(R.layout.dialog_crop_2, null);
        items.clear();

        cropView = (CropImageView) rootView.findViewById(R.id.crop_view);
        AcsImageViewWithBorder imageView1 = (AcsImageViewWithBorder) rootView
                .findViewById(R.id.image_view_0);
        TextView textView1 = (TextView) rootView.findViewById(R.id.text_0);
        CropItem item1 = new CropItem(imageView1, textView1);
        items.add(item1);

        AcsImageViewWithBorder imageView2 = (AcsImageViewWithBorder) rootView
                .findViewById(R.id.image_view_1);
        TextView textView2 = (TextView) rootView.findViewById(R.id.text_1);
        CropItem item2 = new CropItem(imageView2, textView2);
        items.add(item2);

        AcsImageViewWithBorder imageView3 = (AcsImageViewWithBorder) rootView
                .findViewById(R.id.image_view_2);
        TextView textView3 = (TextView) rootView.findViewById(R.id.text_2);
        CropItem item3 = new CropItem(imageView3, textView3);
        items.add(item3);

        AcsImageViewWithBorder imageView4 = (AcsImageViewWithBorder) rootView
                .findViewById(R.id.image_view_3);
        TextView textView4 = (TextView) rootView.findViewById(R.id.text_3);
        CropItem item4 = new CropItem(imageView4, textView4);
        items.add(item4);

        // Crops on the UI thread and then queues the result through the handler. The selected
        // slot's preview therefore changes after this click returns.
        View cropButton = rootView.findViewById(R.id.crop_button_id);
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    Bitmap bitmap = cropView.getCroppedImage();
                    Message msg = new Message();
                    msg.what = MSG_BITMAP;
                    msg.obj = bitmap;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        // Opens the image picker. Its result comes back with CropOptions.REQUEST_PICK and must be
        // forwarded to onActivityResult.
        View photoButton = rootView.findViewById(R.id.photo_button_id);
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    CropOptions.pickImage(activity);
                    WealthBox.getInstance().requestDetach();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        View cameraButton = rootView.findViewById(R.id.camera_button_id);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    openCamera();
                    WealthBox.getInstance().requestDetach();
                } catch (SecurityException e) {
                    ErrorReporter.getInstance().report(new AcsException(ErrorCode.ERROR_ACS_CAMERA_CONNECT_FIAL));
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        // The rotation buttons act on the crop view directly. The slot preview stays unchanged
        // until the crop button is pressed.
        View crop90Button = rootView.findViewById(R.id.crop_90_button_id);
        crop90Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    cropView.rotateRight();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        View cropNeg90Button = rootView.findViewById(R.id.crop_neg_90_button_id);
        cropNeg90Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    cropView.rotateLeft();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        ImageButton scaleDownButton = (ImageButton) rootView.findViewById(R.id.scale_down_button_id);
        // Touch only swaps the pressed background and, on release or cancel, clears the repeat
        // callback so that a long press stops zooming. Returning false lets click and long-click
        // handling still receive the event.
        scaleDownButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        scaleDownButton.setBackground(activity
                                .getDrawable(R.drawable.icon_background_down));
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                        scaleDownButton.setBackground(activity
                                .getDrawable(R.drawable.icon_background));
                        if (previewTask != null) {
                            previewTask.setListener(null);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }

                return false;
            }
        });

        scaleDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    zoomOutView();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        // A long press installs a callback, so every 80 ms timer tick queues one zoom-out step,
        // and the touch listener clears the callback on release. Returning true consumes the long
        // click, so onClick adds no extra step on release. Holding for one second sends about 12
        // steps.
        scaleDownButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (previewTask != null) {
                        ActionCallback callback = new ActionCallback() {
                            @Override
                            public void onTick() {
                                Message msg = new Message();
                                msg.what = MSG_SCALE_DOWN;
                                handler.sendMessage(msg);
                            }
                        };
                        previewTask.setListener(callback);
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }

                return true;
            }
        });

        // Mirrors the scale-down button, with its own backgrounds and MSG_SCALE_UP, which leads to
        // zoomInView.
        ImageButton scaleUpButton = (ImageButton) rootView.findViewById(R.id.scale_up_button_id);
        scaleUpButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                try {
                    if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        scaleUpButton.setBackground(activity
                                .getDrawable(R.drawable.icon_background_up_down));
                    } else if (arg1.getAction() == MotionEvent.ACTION_UP || arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                        scaleUpButton
                                .setBackground(activity.getDrawable(R.drawable.icon_background_up));
                        if (previewTask != null) {
                            previewTask.setListener(null);
                        }
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }

                return false;
            }
        });

        scaleUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    zoomInView();
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });

        scaleUpButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                try {
                    if (previewTask != null) {
                        ActionCallback callback = new ActionCallback() {
                            @Override
                            public void onTick() {
                                Message msg = new Message();
                                msg.what = MSG_SCALE_UP;
                                handler.sendMessage(msg);
                            }
                        };
                        previewTask.setListener(callback);
                    }
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }

                return true;
            }
        });

        // Forwards the checkbox state to the crop view's scale lock.
        CheckBox scaleLockBox = (CheckBox) rootView.findViewById(R.id.checkbox_scale_locked_id);
        scaleLockBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                try {
                    if (cropView == null) {
                        return;
                    }

                    cropView.setScaleLocked(isChecked);
                } catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        });
    }

    // Loads a picked or captured image into the crop view with a free aspect ratio, using a new
    // timestamped file in cacheDir as the output URI. A null URI is ignored. Only the crop view
    // changes; the selected slot keeps its old preview until the crop button is pressed.
    private void startCrop(Uri imageUri) {
        if (imageUri == null) {
            return;
        }

        // 结果
        String tempFileName = "Temp_" + String.valueOf(System.currentTimeMillis());
        File tempFile = new File(cacheDir, tempFileName);
        Uri outUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider",
                tempFile);
        CropOptions options = new CropOptions(imageUri);
        options.setOutput(outUri).setFixedAspect(false);
        cropView.loadImage(activity, options);
    }

    // Routes activity results. The gallery request takes the URI from data, request 1458 uses the
    // stored cameraUri, and any other request code returns without action.
    public void onActivityResult(int requestCode, Intent data) {
        try {
            Uri imageUri = null;

            // 从相册
            if (requestCode == CropOptions.REQUEST_PICK) {
                imageUri = data.getData();
            } else if (requestCode == 1458) {
                imageUri = cameraUri;
            } else {
                return;
            }

            startCrop(imageUri);
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // Each step vibrates and scales the crop view by 1.05. During a long press, this runs once per
    // timer tick.
    private void zoomInView() {
        DeviceInfo.getInstance().vibrate(activity);
        if (cropView != null) {
            cropView.scale(1.05f);
        }
    }

    // Counterpart of zoomInView, using the factor 0.95.
    private void zoomOutView() {
        DeviceInfo.getInstance().vibrate(activity);
        if (cropView != null) {
            cropView.scale(0.95f);
        }
    }

    // showDialog sets this to true after showing the dialog. Nothing in this class clears it, so
    // callers reset it through setDialogShowing.
    public boolean isDialogShowing() {
        return dialogShowing;
    }

    public void setDialogShowing(boolean dialogShowing) {
        this.dialogShowing = dialogShowing;
    }

    // Returns the first selected slot, or null if none is selected. select() deselects all the
    // others, so at most one slot is selected through it.
    private CropItem findSelectedItem() {
        for (CropItem item : items) {
            if (item == null) {
                continue;
            }

            if (item.selected) {
                return item;
            }
        }

        return null;
    }

    // Does nothing for a null item. On the first call it starts the timer, running previewTask
    // immediately and then every 80 ms, and later calls keep that same timer. It then builds fresh
    // views and fills the slots from the item's bound images.
    public void showDialog(FurnitureItem selectedFaceObject_in) {
        if (selectedFaceObject_in == null) {
            return;
        }

        try {
            if (timer == null && previewTask != null) {
                timer = new Timer();
                timer.schedule(previewTask, 0, 80);
            }

            initViews();

            List<NamedImage> boundImages = selectedFaceObject_in.getBounds();
            // n is the slot count (4), and m is the number of slots that get an image. For
            // example, with 2 bound images, slots 0 and 1 are filled and shown, and slots 2 and 3
            // are hidden.
            int n = items.size();
            int m = Math.min(n, boundImages.size());
            for (int i = 0; i < n; i++) {
                CropItem item = items.get(i);
                if (i < m) {
                    NamedImage boundImage = boundImages.get(i);
                    item.setPreviewBitmap(boundImage.getBitmap());
                    item.setName(boundImage.getName());
                    item.setVisible(true);
                } else {
                    item.setVisible(false);
                }
            }

            // Selecting slot 0 loads its bitmap into the crop view. With no bound images, nothing
            // is selected and crop results are dropped.
            if (m > 0) {
                items.get(0).select();
            }

            ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(activity, rootView);
            // On confirm, every slot becomes a NamedImage in slot order, hidden slots included. So
            // 2 bound images give 4 entries, and the last two have a null name. The new faces are
            // applied, a GL render is requested and the item is saved. Cancel does nothing, so all
            // crops are discarded, because they live only in the slot views.
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    try {
                        List<NamedImage> newImages = new ArrayList<>();
                        for (CropItem item : items) {
                            if (item == null) {
                                continue;
                            }

                            newImages.add(new NamedImage(item.getName(), item.getBitmap()));
                        }

                        selectedFaceObject_in.collectFaces(newImages);
                        activity.requestGlRender();
                        selectedFaceObject_in.save();
                    } catch (Exception e) {
                        ErrorReporter.getInstance().report(e);
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                }
            });
            builder.show();

            dialogShowing = true;
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    // One thumbnail slot with its label. As an inner class, it uses the dialog's items, cropView
    // and activity. width and height start at 1, hold the size of the last preview bitmap, and
    // select() passes them to the crop view.
    public class CropItem {
        private AcsImageViewWithBorder imageView = null;
        private TextView textView = null;
        private String name = null;

        private int width = 1;
        private int height = 1;

        private boolean selected = false;

        public CropItem(AcsImageViewWithBorder imageView, TextView textView) {
            this.imageView = imageView;
            if (imageView != null) {
                ImageClickListener listener = new ImageClickListener();
                imageView.setOnClickListener(listener);
            }

            this.textView = textView;
            if (textView != null) {
                TextClickListener listener = new TextClickListener();
                textView.setOnClickListener(listener);
            }
        }

        public String getName() {
            return name;
        }

        /**
         * Deselects every slot first so that only this one stays selected. It then loads a mutable
         * copy of the slot's current bitmap into the crop view, so crop edits do not alter the
         * preview bitmap. The drawable must be a BitmapDrawable. The preview may already hold a
         * crop result, so selecting the slot again and cropping works on that result.
         */
        public void select() {
            for (CropItem item : items) {
                item.deselect();
            }

            if (imageView != null) {
                imageView.setFocusBorder();

                // 装载数据
                BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                Bitmap bitmapOrg = drawable.getBitmap();
                Bitmap bitmapNew = bitmapOrg.copy(bitmapOrg.getConfig(), true);
                cropView.setSourceBitmap(activity, bitmapNew, width, height);
            }

            if (textView != null) {
                textView.setBackgroundColor(DrawConstants.ACCENT_ORANGE);
                textView.getPaint().setFakeBoldText(true);
            }

            selected = true;
        }

        public void deselect() {
            if (imageView != null) {
                imageView.setNormalBorder();
            }

            if (textView != null) {
                textView.setBackgroundColor(DrawConstants.MID_GRAY);
                textView.getPaint().setFakeBoldText(false);
            }

            selected = false;
        }

        public void setVisible(boolean visible) {
            int visibility = visible ? View.VISIBLE : View.GONE;

            if (imageView != null) {
                imageView.setVisibility(visibility);
            }

            if (textView != null) {
                textView.setVisibility(visibility);
            }
        }

        /**
         * Returns the preview's own Bitmap, or null when there is no view or no drawable. The
         * confirm button saves this bitmap.
         */
        public Bitmap getBitmap() {
            if (imageView == null) {
                return null;
            }

            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            if (drawable == null) {
                return null;
            }

            return drawable.getBitmap();
        }

        /**
         * A null bitmap or a null view leaves the previous image and size in place. The handler's
         * crop result sets the view directly, so width and height keep the size set here.
         */
        public void setPreviewBitmap(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }

            if (imageView == null) {
                return;
            }

            imageView.setImageBitmap(bitmap);
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Looks up the slot that owns the clicked view in items and selects it. The first match
         * wins.
         */
        private class ImageClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                for (CropItem item : items) {
                    if (view == item.imageView) {
                        item.select();
                        break;
                    }
                }
            }
        }

        /**
         * Same lookup as ImageClickListener, but matching the label instead of the image.
         */
        private class TextClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                for (CropItem item : items) {
                    if (view == item.textView) {
                        item.select();
                        break;
                    }
                }
            }
        }
    }

    /**
     * 定时执行当前设置的回调（长按时重复缩放）。
     */
    public class PreviewTask extends TimerTask {
        private ActionCallback listener = null;

        public void setListener(ActionCallback listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // The field is read once into a local, so a setListener(null) from the UI thread
            // between the check and the call cannot cause a NullPointerException.
            ActionCallback current = listener;
            if (current == null) {
                return;
            }

            current.onTick();
        }
    }
}
