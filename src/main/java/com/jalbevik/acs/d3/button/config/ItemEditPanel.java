/*
 * Keeps one shared floating panel for editing the selected furniture item's angle and three size
 * values. attach inflates the panel, builds four StepperPanel editors with their listeners, and
 * wires the lock check and action button. show loads the item's values into the editors and adds
 * the panel to the window; removeFromWindow or removeImmediately takes it away again. The
 * listeners write stepped or typed values back into selectedItem, save it and request a GL redraw,
 * and the angle and size dialogs feed typed numbers into the same editors. attach must run before
 * show, because show returns at once while activity is null.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.WindowManager;
import android.widget.EditText;

import app.crop.CropDialog;
import app.selsalio.RefreshScheduler;
import app.dialog.ImmersiveDialogBuilder;
import app.furniture.FloorObject;
import app.furniture.FurnitureItem;
import app.overlay2.BoundedStepper;
import app.overlay2.Checkable;
import app.overlay2.StepperPanel;
import app.overlay2.VisibilityCallback;
import app.util.AppSettings;
import app.util.DeviceInfo;
import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsCheck;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.common.component.AcsSizeEditText;
import com.jalbevik.acs.d3.D3Activity;
import app.error.ErrorReporter;

/** 额外功能悬浮框的界面数据模型 */
@SuppressLint("InflateParams")
public class ItemEditPanel {
    // 单子模型
    private static ItemEditPanel instance = new ItemEditPanel();

    // 页面实例
    private D3Activity activity = null;

    // 用户选择对象
    private FurnitureItem selectedItem = null;

    // 控件显示状态
    private boolean showing = false;

    // 角度及尺寸输入框
    private StepperPanel angleEditor = null;
    /**
     * Pairs with the item's length: show loads getLength into it, WidthEditorListener writes back
     * through setLength, and its enabled state follows isResizable.
     */
    private StepperPanel widthEditor = null;
    /**
     * Pairs with the item's getWidth/setWidth values, and its enabled state follows isDraggable.
     */
    private StepperPanel heightEditor = null;
    /**
     * Pairs with the item's getHeight/setHeight values, and its enabled state follows isTouchable.
     */
    private StepperPanel depthEditor = null;

    // 锁定模式开关
    private AcsCheck lockCheck = null;

    // 对话框按钮
    private AcsImageButton actionButton = null;

    // 界面实例
    private View panelView = null;

    // 私有构造函数
    private ItemEditPanel() {

    }

    // 单子对象取值
    public static ItemEditPanel getInstance() {
        // The instance is created eagerly with the class, so every caller shares the same
        // activity, selection, editors and showing flag.
        return instance;
    }

    // 判断是否允许编辑
    private boolean isEditable(FurnitureItem item) {
        // 禁止编辑不存在的对象
        if (item == null) {
            // A null item is never editable. show uses this result to enable the angle editor, and
            // openAngleDialog uses it as a gate.
            return false;
        }

        // 禁止编辑已经嵌入的对象
        if (item.isEmbedded()) {
            // Embedded is checked first, so an embedded item is refused even if isMovable would
            // return true.
            return false;
        }

        // 其余类型允许编辑
        return item.isMovable();
    }

    // 打开角度设置
    private void openAngleDialog() {
        // 首先判断是否允许编辑
        if (!isEditable(selectedItem)) {
            // Reads the item stored by show, so without an editable selection no dialog appears.
            return;
        }

        // 数据校验
        if (angleEditor == null) {
            // angleEditor stays null until attach has built it, and the dialog both reads and
            // writes through it.
            return;
        }

        // 读取对话框
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Inflating with a null parent gives a detached view, which the dialog then uses as its
        // content.
        View angleView = inflater.inflate(R.layout.alert_dialog_angle_editor, null);
        final EditText angleText = angleView.findViewById(R.id.angle);
        // The field starts from the editor's current value. When the editor is disabled, the field
        // is disabled too, so pressing OK just re-applies the shown value.
        angleText.setText(String.valueOf(angleEditor.getValue()));
        angleText.setEnabled(angleEditor.isEnabled());

        // 显示对话框
        ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(activity, angleView);
        builder.setTitle("对象").setIcon(android.R.drawable.ic_dialog_info)
                .setView(angleView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            String text = angleText.getText().toString().trim();
                            // Input is trimmed first, so blank or all-space text leaves the angle
                            // untouched instead of setting it to zero.
                            if (!text.isEmpty()) {
                                // Integer.valueOf throws NumberFormatException for text such as
                                // "abc" or "12.5"; the catch reports it and the editor keeps its
                                // old value.
                                int angle = Integer.valueOf(text);
                                // The result is wrapped into 0-359, so 370 becomes 10 and -30 becomes 330.
                                angleEditor.setValue((angle % 360 + 360) % 360);
                            }
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    // 打开尺寸调整输入框
    private void openSizeDialog() {
        // 数据校验
        if (widthEditor == null) {
            // All three editors must exist, which means attach has run. A single dialog edits all
            // three values, whichever size stepper opened it.
            return;
        }

        // 数据校验
        if (heightEditor == null) {
            return;
        }

        // 数据校验
        if (depthEditor == null) {
            return;
        }

        // 读取对话框
        LayoutInflater inflater = LayoutInflater.from(activity);
        View widthView = inflater.inflate(R.layout.alert_dialog_size_editor, null);

        // 设置宽度输入框
        final EditText widthText = widthView.findViewById(R.id.width);
        // Each field is prefilled from its editor and disabled along with it, mirroring the
        // enabled flags that show sets.
        widthText.setText(String.valueOf(widthEditor.getValue()));
        widthText.setEnabled(widthEditor.isEnabled());

        // 设置高度输入框
        final EditText heightText = widthView.findViewById(R.id.height);
        heightText.setText(String.valueOf(heightEditor.getValue()));
        heightText.setEnabled(heightEditor.isEnabled());

        // 设置深度输入框
        final EditText depthText = widthView.findViewById(R.id.depth);
        depthText.setText(String.valueOf(depthEditor.getValue()));
        depthText.setEnabled(depthEditor.isEnabled());

        // 显示对话框
        ImmersiveDialogBuilder builder = new ImmersiveDialogBuilder(activity, widthView);
        builder.setTitle("对象").setIcon(android.R.drawable.ic_dialog_info)
                .setView(widthView).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // 修改宽度
                            String text = widthText.getText().toString().trim();
                            if (!text.isEmpty()) {
                                // Values are applied in width, height, depth order inside one try.
                                // If width fails to parse, height and depth are not applied; a
                                // value already applied stays applied.
                                int value = Integer.valueOf(text);
                                // No range check happens here, so a value such as 0 or -5 reaches
                                // the editor unchanged; only the listeners refuse non-positive
                                // sizes.
                                widthEditor.setValue(value);
                            }

                            // 修改高度
                            text = heightText.getText().toString().trim();
                            if (!text.isEmpty()) {
                                int value = Integer.valueOf(text);
                                heightEditor.setValue(value);
                            }

                            // 修改深度
                            text = depthText.getText().toString().trim();
                            if (!text.isEmpty()) {
                                int value = Integer.valueOf(text);
                                depthEditor.setValue(value);
                            }
                        } catch (Exception ex) {
                            ErrorReporter.getInstance().report(ex);
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        builder.show();
    }

    // 设置界面实例
    public void attach(D3Activity activity) {
        // 保存Activity实例
        this.activity = activity;

        // 获取显示区域
        panelView = View.inflate(activity, R.layout.object_control_panel, null);
        // If inflation returns null, attach stops after storing activity and every editor stays
        // null; the null checks in the other methods cover this case.
        if (panelView == null) {
            return;
        }

        // 设置角度输入框
        AcsSizeEditText angleText = panelView.findViewById(R.id.angle_editor);
        AcsImageButton downButton = panelView.findViewById(R.id.angle_down);
        AcsImageButton upButton = panelView.findViewById(R.id.angle_up);
        // Each editor combines a size text field with the down and up buttons from the panel
        // layout. Its stepper listener decides how values step and what happens when they change.
        angleEditor = new StepperPanel(activity, angleText, downButton, upButton, "deg");
        // Only the angle listener overrides stepping and wraps at the ends; the three size
        // listeners override just the edit and change handling.
        angleEditor.setStepper(new AngleEditorListener());

        // 设置宽度输入框
        AcsSizeEditText widthText = panelView.findViewById(R.id.width_editor);
        downButton = panelView.findViewById(R.id.width_down);
        upButton = panelView.findViewById(R.id.width_up);
        widthEditor = new StepperPanel(activity, widthText, downButton, upButton, "cm");
        widthEditor.setStepper(new WidthEditorListener());

        // 设置高度输入框
        AcsSizeEditText heightText = panelView.findViewById(R.id.height_editor);
        downButton = panelView.findViewById(R.id.height_down);
        upButton = panelView.findViewById(R.id.height_up);
        heightEditor = new StepperPanel(activity, heightText, downButton, upButton, "cm");
        heightEditor.setStepper(new HeightEditorListener());

        // 设置深度输入框
        AcsSizeEditText depthText = panelView.findViewById(R.id.depth_editor);
        downButton = panelView.findViewById(R.id.depth_down);
        upButton = panelView.findViewById(R.id.depth_up);
        depthEditor = new StepperPanel(activity, depthText, downButton, upButton, "cm");
        depthEditor.setStepper(new DepthEditorListener());

        // 锁定模式按钮
        lockCheck = panelView.findViewById(R.id.lock_check);
        // The check writes the app-wide enabled setting directly. show reads the same setting
        // back, so the check matches it each time the panel appears.
        lockCheck.setListener(new LockCheckListener());

        // 操作按钮
        actionButton = panelView.findViewById(R.id.action);
        actionButton.setListener(new ActionButtonListener());
        // Vibration is switched off for this one button only.
        actionButton.setVibratorEnable(false);
    }

    // 立即关闭显示
    public void removeImmediately() {
        // This is the synchronous variant: removeViewImmediate detaches the view before returning,
        // while removeFromWindow uses removeView.
        try {
            // 判断是否显示在窗口内
            if (!showing) {
                return;
            }
            // The flag is cleared before the window checks, so the next show call proceeds even if
            // removal below is skipped or throws.
            showing = false;

            // 判断窗口是否存在
            WindowManager wm = activity.getWindowManager();
            // showing only becomes true after show has passed its activity check, so activity is
            // set here.
            if (wm == null) {
                return;
            }

            // 删除界面
            if (panelView != null) {
                wm.removeViewImmediate(panelView);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    // 删除绘制界面
    public void removeFromWindow() {
        // Follows the same steps as removeImmediately, but removes the view through the
        // ViewManager removeView call.
        try {
            // 判断是否显示在窗口内
            if (!showing) {
                return;
            }
            showing = false;

            // 判断窗口是否存在
            ViewManager wm = activity.getWindowManager();
            if (wm == null) {
                return;
            }

            // 删除界面
            if (panelView != null) {
                wm.removeView(panelView);
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    // 刷新角度显示
    public void setAngle(float angle) {
        // 校验数据
        if (angleEditor == null) {
            // Calls made before attach are ignored. The float is truncated toward zero, so 45.9
            // becomes 45 and -0.7 becomes 0.
            return;
        }

        // 调用接口
        angleEditor.setValue((int)angle);
    }

    // 显示选中对象编辑界面
    public void show(FurnitureItem item, int x, int y) {
        try {
            // 判断Activity实例是否存在
            if (activity == null) {
                return;
            }

            // 判断界面是否已经显示
            if (showing) {
                // Only one display at a time: a second call while showing returns without
                // reloading values or moving the panel.
                return;
            }
            showing = true;

            // 保存对象
            selectedItem = item;

            // 遭遇空对象
            if (item == null) {
                // selectedItem is stored before this null check, so the listeners and dialogs see
                // the new selection even when it is null.
                return;
            }

            // 设置界面数据
            if (angleEditor != null) {
                angleEditor.setValue(item.getAngleInt());
                // The angle editor is enabled only for items that pass isEditable; the size
                // editors each follow a separate item flag.
                angleEditor.setEnabled(isEditable(selectedItem));
            }

            // 设置尺寸显示
            if (widthEditor != null) {
                widthEditor.setValue(selectedItem.getLength());
                widthEditor.setEnabled(selectedItem.isResizable());
            }
            if (heightEditor != null) {
                heightEditor.setValue(selectedItem.getWidth());
                heightEditor.setEnabled(selectedItem.isDraggable());
            }
            if (depthEditor != null) {
                depthEditor.setValue(selectedItem.getHeight());
                depthEditor.setEnabled(selectedItem.isTouchable());
            }

            // 设置锁定模式选中状态
            if (lockCheck != null) {
                // The check is reloaded from AppSettings on every show, so a change made elsewhere
                // appears when the panel reopens.
                boolean enabled = AppSettings.getInstance().isEnabled();
                lockCheck.setChecked(enabled);
            }

            // 获取显示区域
            if (panelView == null) {
                return;
            }

            // 定位按钮的窗口
            int width = DeviceInfo.getInstance().scaleDimen(265);
            int height = DeviceInfo.getInstance().scaleDimen(250);
            int margin = DeviceInfo.getInstance().scaleDimen(10);
            int offset = DeviceInfo.getInstance().scaleDimen(80);
            // The position passed is x minus the scaled width and margin, and y plus the scaled
            // offset. For example, if these scaled to 265, 10 and 80, a touch at (1000, 300) would
            // give 725 and 380.
            WindowManager.LayoutParams params = DeviceInfo.getInstance().createOverlayParams(x - width - margin, y + offset, width, height);
            // WindowManager.addView throws when the view is already attached; the showing check
            // above is what keeps this method from adding it twice.
            activity.getWindowManager().addView(panelView, params);
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    // 操作按钮设置
    private class ActionButtonListener implements VisibilityCallback {
        public ActionButtonListener() {

        }

        @Override
        public void onShow() {

        }

        @Override
        public void onHide() {
            // Passes the current selection, which may be null, to CropDialog; onShow does nothing.
            CropDialog.getInstance().showDialog(selectedItem);
        }
    }

    // 锁定模式设置
    private class LockCheckListener implements Checkable {
        public LockCheckListener() {

        }

        @Override
        public void setChecked(boolean checked) {
            // Stores the lock state as a global setting rather than on the item, so it is shared
            // by every item.
            AppSettings.getInstance().setEnabled(checked);
        }
    }

    // 深度设置
    private class DepthEditorListener extends BoundedStepper {
        public DepthEditorListener() {

        }

        @Override
        public void onEdit(int value) {
            // Whichever size editor calls onEdit, the same three-field dialog opens.
            openSizeDialog();
        }

        @Override
        public void onValueChanged(int value) {
            try {
                // 检查数据有效性
                if (selectedItem == null) {
                    return;
                }
                // Zero and negative sizes are ignored, so this path never sets a height below 1.
                if (value <= 0) {
                    return;
                }
                // An unchanged value skips the save and the redraw.
                if (selectedItem.getHeight() == value) {
                    return;
                }

                // 修改自身参数
                selectedItem.setHeight(value);
                // The value is saved after every accepted change. Unlike the width and height
                // listeners, this one makes no RefreshScheduler call before the redraw.
                selectedItem.saveProperty();

                // 刷新界面
                activity.requestGlRender();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    // 高度设置
    private class HeightEditorListener extends BoundedStepper {
        public HeightEditorListener() {

        }

        @Override
        public void onEdit(int value) {
            openSizeDialog();
        }

        @Override
        public void onValueChanged(int value) {
            try {
                // 检查数据有效性
                if (selectedItem == null) {
                    return;
                }
                if (value <= 0) {
                    return;
                }
                // An unchanged value skips the save and the redraw.
                if (selectedItem.getWidth() == value) {
                    return;
                }

                // 修改自身参数
                selectedItem.setWidth(value);
                // The item is written and saved first, then scheduled for refresh and redrawn.
                selectedItem.saveProperty();

                // 刷新界面
                RefreshScheduler.getInstance().schedule(selectedItem);
               activity.requestGlRender();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    // 宽度设置
    private class WidthEditorListener extends BoundedStepper {
        public WidthEditorListener() {

        }

        @Override
        public void onEdit(int value) {
            openSizeDialog();
        }

        @Override
        public void onValueChanged(int value) {
            try {
                // 检查数据有效性
                if (selectedItem == null) {
                    return;
                }
                if (value <= 0) {
                    return;
                }
                // An unchanged value skips the save and the redraw.
                if (selectedItem.getLength() == value) {
                    return;
                }

                // 修改自身参数
                selectedItem.setLength(value);
                // The same order applies as for height: set, save, schedule the refresh, then
                // request the redraw.
                selectedItem.saveProperty();

                // 刷新界面
                RefreshScheduler.getInstance().schedule(selectedItem);
                activity.requestGlRender();
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }

    // 角度设置
    private class AngleEditorListener extends BoundedStepper {
        public AngleEditorListener() {

        }

        // 判断是否允许该角度
        @Override
        public boolean canDecrease(int value) {
            // Both bounds always allow stepping, because nextValue and previousValue wrap around
            // instead of stopping at an end.
            return true;
        }

        // 下一个角度
        @Override
        public int nextValue(int value) {
            // 359 steps up to 0, and 10 steps up to 11.
            return (value + 1) % 360;
        }

        // 前一个有效值
        @Override
        public int previousValue(int value) {
            // Adding 360 before the modulo keeps the result non-negative: 0 steps down to 359,
            // where (0 - 1) % 360 alone would give -1.
            return (value - 1 + 360) % 360;
        }

        // 允许的角度标记
        @Override
        public boolean canIncrease(int item) {
            return true;
        }

        @Override
        public void onEdit(int value) {
            openAngleDialog();
        }

        @Override
        public void onValueChanged(int value) {
            try {
                // 检查数据有效性
                if (selectedItem == null) {
                    return;
                }
                // Only negative values are refused here, so 0 is a valid angle, unlike 0 for the
                // size listeners.
                if (value < 0) {
                    return;
                }
                if (selectedItem.getAngleInt() == value) {
                    // An unchanged angle skips the rotation, the redraw and the save.
                    return;
                }

                // 修改自身参数
                selectedItem.setRotation(value);

                // 刷新选中对象
                activity.requestGlRender();

                // 判断对象的编辑类型
                switch (selectedItem.getFixType()) {
                    // After the rotation and redraw request, roof and combined items are saved
                    // with saveProperty and floor items are rebuilt through refreshAll. Any other
                    // fix type, such as ON_WALL, gets no save step here.
                    case ON_ROOF:
                        selectedItem.saveProperty();
                        break;

                    case ON_FLOOR:
                        // The cast expects every ON_FLOOR item to be a FloorObject. If it is not,
                        // the ClassCastException is caught and reported after the rotation has
                        // already been applied.
                        FloorObject floorItem = (FloorObject)selectedItem;
                        floorItem.refreshAll();
                        break;

                    case BELONG_ALL:
                        selectedItem.saveProperty();
                        break;
                }
            } catch (Exception ex) {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }
}
