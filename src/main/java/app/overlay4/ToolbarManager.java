/*
 * Shows one floating tool button whose click opens a panel of actions on the image held by
 * ImageQuadManager: pick an image from the gallery, turn it, remove it after a confirm dialog,
 * plus a checkbox toggle. ToolPopup builds the panel and hands it to the ToolButtons singleton,
 * whose bind looks up each control and attaches one shared listener to every icon and its label.
 * The checkbox state is carried from one panel to the next through ToolButtons, and dismissing the
 * panel turns the tool button back off.
 */
package app.overlay4;

import com.jalbevik.acs.R;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevik.acs.d2.D2Activity;
import com.jalbevik.acs.d2.opengl.view.AcsD2OpenglView;

import app.dialog.ImmersiveDialogBuilder;
import app.dialog.TogglePanel;
import app.floorplan.DrawConstants;
import app.geometry.ImageQuadManager;
import app.account.MemberManager;
import app.util.PermissionManager;
import app.overlay2.FloatingToggleButton;
import app.overlay2.MainOverlayActivity;
import app.error.ErrorReporter;

public class ToolbarManager {
    private static ToolbarManager instance = new ToolbarManager();
    public static ToolbarManager getInstance() { return instance; }
    private ToolbarManager() { }
    /**
     * Holds the current popup; null when nothing is shown or after hide.
     */
    private ToolPopup popup = null;
    /**
     * Each call removes the earlier popup and builds a new one. Worked example: x0=500, dx=80,
     * y1=40, dy=20 puts the button at (420, 60).
     */
    public void show(D2Activity activity, int x0, int dx, int y1, int dy) {
        hide();
        offsetX = dx;
        offsetY = dy;
        popup = new ToolPopup(activity, x0 - offsetX, y1 + offsetY);
        popup.show();
    }
    protected int offsetX = 0;
    protected int offsetY = 0;
    /**
     * removeImmediately runs before the field is cleared, so the button leaves the screen even
     * though later calls see no popup.
     */
    public void hide() {
        if (popup != null) {
            popup.removeImmediately();
            popup = null;
        }
    }
    public class ToolPopup extends FloatingToggleButton {
        public ToolPopup(D2Activity activity, int x0, int y1) {
            super(activity, x0, y1, R.drawable.tool_disabled, R.drawable.tool_enabled, "临摹", DrawConstants.BLACK_OPAQUE);
        }
        @Override
        public void onClick(View v) {
            try {
                super.onClick(v);
                LayoutInflater inflater = LayoutInflater.from(activity);
                View view = inflater.inflate(R.layout.tool_panel, null);
                CheckBox checkBox = (CheckBox) view.findViewById(R.id.box_toggle);
                // This reads the checkbox of the previous panel before bind below swaps in the new
                // one, so the toggle keeps its value across openings; on the first opening there
                // is no checkbox yet and it starts unchecked.
                checkBox.setChecked(ToolButtons.getInstance().isChecked());
                TogglePanel panel = new TogglePanel(activity, view, true);
                panel.setOnDismissListener(new ToolPopupDismissListener(this));
                // Placed like the menu panel: centred under the button, 10 pixels below its bottom
                // edge.
                panel.showBelow(posX + myWidth / 2, posY + myHeight + 10);
                // Binding replaces every control reference held by ToolButtons with the controls
                // of this panel.
                ToolButtons.getInstance().bind(panel);
            }
            catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
        }
        private class ToolPopupDismissListener implements DialogInterface.OnDismissListener {
            private ToolPopup owner;
            public ToolPopupDismissListener(ToolPopup owner) {
                this.owner = owner;
            }
            public void onDismiss(DialogInterface dialog) {
                try {
                    if (owner == null) {
                        return;
                    }
                    // Turns the tool button off whenever the panel is dismissed, so its state
                    // matches the panel being closed.
                    owner.turnOff();
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
            }
        }
    }
    /**
     * Singleton holding the controls of the most recently bound tool panel; their listeners are
     * created on each bind, each tied to the panel passed in.
     */
    public static class ToolButtons {
        private static ToolButtons instance = new ToolButtons();
        public static ToolButtons getInstance() { return instance; }
        private ToolButtons() { }
        private TogglePanel window = null;
        private ImageButton photoButton = null;
        private Button photoLabel = null;
        private ImageButton rotateButton = null;
        private Button rotateLabel = null;
        private ImageButton deleteButton = null;
        private Button deleteLabel = null;
        private CheckBox checkBox = null;
        private Button toggleLabel = null;
        public void bind(TogglePanel window) {
            // window is stored before the checks, so a null or host-less panel still replaces the
            // stored one while the old control fields stay as they were.
            this.window = window;
            if (window == null) {
                return;
            }
            if (window.getHost() == null) {
                return;
            }
            View view = window.getView();
            if (view == null) {
                return;
            }
            photoButton = (ImageButton) view.findViewById(R.id.button_photo);
            photoLabel = (Button) view.findViewById(R.id.label_photo);
            // One listener serves both the icon and its text label, so a touch on either gives the
            // same press feedback and action.
            ImagePickTouchListener photoListener = new ImagePickTouchListener(window, photoButton, photoLabel);
            photoButton.setOnTouchListener(photoListener);
            photoLabel.setOnTouchListener(photoListener);
            rotateButton = (ImageButton) view.findViewById(R.id.button_reset);
            rotateLabel = (Button) view.findViewById(R.id.label_reset);
            ResetTouchListener rotateListener = new ResetTouchListener(window, rotateButton, rotateLabel);
            rotateButton.setOnTouchListener(rotateListener);
            rotateLabel.setOnTouchListener(rotateListener);
            deleteButton = (ImageButton) view.findViewById(R.id.button_delete);
            deleteLabel = (Button) view.findViewById(R.id.label_delete);
            DeleteTouchListener deleteListener = new DeleteTouchListener(window, deleteButton, deleteLabel);
            deleteButton.setOnTouchListener(deleteListener);
            deleteLabel.setOnTouchListener(deleteListener);
            // The toggle row uses its own listener type that also colours the surrounding layout
            // and flips the checkbox.
            RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_toggle);
            checkBox = (CheckBox) view.findViewById(R.id.box_toggle);
            toggleLabel = (Button) view.findViewById(R.id.label_toggle);
            ToggleTouchListener toggleListener = new ToggleTouchListener(window, layout, toggleLabel, checkBox);
            checkBox.setOnTouchListener(toggleListener);
            toggleLabel.setOnTouchListener(toggleListener);
        }
        /**
         * Returns false when no panel has been bound yet; otherwise the state of the last bound
         * checkbox, which may belong to a panel already dismissed.
         */
        public boolean isChecked() {
            if (checkBox == null) {
                return false;
            }
            return checkBox.isChecked();
        }
        /**
         * Handles press feedback and the checked state for the toggle row by hand; only
         * ACTION_DOWN and ACTION_UP are acted on, and every event is consumed.
         */
        public class ToggleTouchListener implements View.OnTouchListener {
            protected TogglePanel window;
            protected RelativeLayout layout;
            protected Button button;
            protected CheckBox checkBox;
            public ToggleTouchListener(TogglePanel window, RelativeLayout layout, Button button, CheckBox checkBox) {
                this.window = window;
                this.layout = layout;
                this.button = button;
                this.checkBox = checkBox;
            }
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (layout != null) {
                            layout.setBackgroundColor(DrawConstants.DARK_GRAY);
                        }
                        if (button != null) {
                            button.setBackgroundColor(DrawConstants.DARK_GRAY);
                        }
                        if (checkBox != null) {
                            // The checked state is flipped on press, then the press is forwarded
                            // so the checkbox sees a down event of its own.
                            checkBox.setChecked(! checkBox.isChecked());
                            checkBox.onTouchEvent(event);
                        }
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (layout != null) {
                            layout.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
                        }
                        if (button != null) {
                            button.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
                        }
                        if (checkBox != null) {
                            // The state was already flipped on press, so the checkbox gets a cancel
                            // here instead of the release, which would flip it back.
                            MotionEvent cancel = MotionEvent.obtain(event);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            checkBox.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        if (window != null) {
                            // Releasing on the toggle row closes the whole panel.
                            window.dismissDialog();
                        }
                    }
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                return true;
            }
        }
        /**
         * Asks for confirmation before removing the image; nothing changes unless the confirm
         * button is chosen.
         */
        public class DeleteTouchListener extends TogglePanel.PanelTouchListener {
            public DeleteTouchListener(TogglePanel panel, ImageButton button1, Button button2) {
                super(panel, button1, button2);
            }
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    // The base listener sees every event first; only ACTION_UP goes on to open the
                    // dialog, compared without masking.
                    super.onTouch(view, event);
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    // The panel is held through its ImmersiveDialogBuilder type, whose host is the
                    // activity the confirm dialog is built on.
                    ImmersiveDialogBuilder builder = panel;
                    if (builder == null) {
                        return true;
                    }
                    MainOverlayActivity activity = builder.getHost();
                    if (activity == null) {
                        return true;
                    }
                    TextView messageText = (TextView) LayoutInflater.from(activity).inflate(R.layout.simple_message, null);
                    messageText.setText("确认移除此对象？");
                    ImmersiveDialogBuilder confirm = new ImmersiveDialogBuilder(activity, messageText);
                    confirm.setTitle("确认").setIcon(android.R.drawable.ic_dialog_info).setNeutralButton("确认", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The bitmap is released first, then a redraw is requested on the GL
                            // view found in the host layout; the redraw is skipped if that view is
                            // missing.
                            ImageQuadManager.getInstance().recycleBitmap();
                            GLSurfaceView view = (AcsD2OpenglView) activity.findViewById(R.id.acs_d2_opengl_view);
                            if (view != null) {
                                view.requestRender();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // The cancel handler is empty, so choosing it changes nothing.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    confirm.show();
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                return true;
            }
        }
        /**
         * Each release calls ImageQuadManager.rotate90 and then asks the GL view to redraw;
         * repeated taps keep turning the image with no confirmation.
         */
        public class ResetTouchListener extends TogglePanel.PanelTouchListener {
            public ResetTouchListener(TogglePanel panel, ImageButton button1, Button button2) {
                super(panel, button1, button2);
            }
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    super.onTouch(view, event);
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    ImmersiveDialogBuilder builder = panel;
                    if (builder == null) {
                        return true;
                    }
                    Activity activity = builder.getHost();
                    if (activity == null) {
                        return true;
                    }
                    // The image changes before the render request, so the next frame drawn uses
                    // the new orientation.
                    ImageQuadManager.getInstance().rotate90();
                    AcsD2OpenglView view2 = (AcsD2OpenglView) activity.findViewById(R.id.acs_d2_opengl_view);
                    view2.requestRender();
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                return true;
            }
        }
        /**
         * On release, opens the system content picker for images from the host activity, but only
         * after the member check and then the album permission check both pass; a failing check
         * ends the touch with nothing shown from here.
         */
        public class ImagePickTouchListener extends TogglePanel.PanelTouchListener {
            public ImagePickTouchListener(TogglePanel panel, ImageButton button1, Button button2) {
                super(panel, button1, button2);
            }
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    super.onTouch(view, event);
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return true;
                    }
                    ImmersiveDialogBuilder builder = panel;
                    if (builder == null) {
                        return true;
                    }
                    Activity activity = builder.getHost();
                    if (activity == null) {
                        return true;
                    }
                    // The member check runs first, so checkAlbumPermission is never reached when
                    // it fails.
                    boolean canDo1 = MemberManager.getInstance().checkPermission();
                    if (! canDo1) {
                        return true;
                    }
                    boolean canDo = PermissionManager.getInstance().checkAlbumPermission();
                    if (! canDo) {
                        return true;
                    }
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    //Start image picker activity.
                    activity.startActivityForResult(intent, 98);
                }
                catch (Exception e) {
                    ErrorReporter.getInstance().report(e);
                }
                // Every event is consumed, so touches on the icon or label never reach views
                // beneath.
                return true;
            }
        }
    }
}
