/*
 * Dialog builder with a fixed or natural size that opens either centred or under an anchor point.
 * Each show resets the consumed flag, and PanelTouchListener sets it when a panel button is
 * released. A caller can therefore tell after closing whether a panel button, not an outside
 * touch, closed the panel.
 */
package app.dialog;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import app.error.ErrorReporter;
import app.floorplan.DrawConstants;
import app.overlay2.MainOverlayActivity;

/**
 * 弹出面板：浮动按钮的菜单和会员对话框。show() 居中显示，showBelow(x, y) 显示在锚点下方
 * （x为锚点中心，y为面板顶端）。面板自己的按钮关闭它时，isConsumed() 为 true。
 */
public class TogglePanel extends ImmersiveDialogBuilder {

    // 面板尺寸，0为自然尺寸
    private int panelWidth = 0;
    private int panelHeight = 0;
    // 是否由面板自己的按钮关闭
    private boolean consumed = false;

    public TogglePanel(MainOverlayActivity activity, View contentView, boolean canceledOnTouchOutside) {
        super(activity, contentView);
        // When true, a touch outside the panel closes it without setting consumed.
        setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    public void setPanelWidth(int width) {
        this.panelWidth = width;
    }

    public void setPanelHeight(int height) {
        this.panelHeight = height;
    }

    public boolean isConsumed() {
        return consumed;
    }

    public boolean isShowing() {
        // dialog is inherited and stays null until the first show.
        return dialog != null && dialog.isShowing();
    }

    // 居中显示
    @Override
    public AlertDialog show() {
        consumed = false;
        showWithSize(panelWidth, panelHeight);
        return dialog;
    }

    // 显示在锚点下方，x为锚点中心，y为面板顶端
    public void showBelow(int x, int y) {
        consumed = false;
        int width = panelWidth;
        // Without a fixed width, the content is measured unconstrained so the panel can be centred
        // on x: anchor 500 and measured width 300 put the left edge at 350.
        if (width <= 0 && view != null) {
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            width = view.getMeasuredWidth();
        }
        // A size of 0 or less falls back to WRAP_CONTENT for that dimension.
        showAt(x - width / 2, y, panelWidth > 0 ? panelWidth : ViewGroup.LayoutParams.WRAP_CONTENT,
                panelHeight > 0 ? panelHeight : ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 面板按钮的触摸处理：按下时背景变暗，抬起时恢复并关闭面板。子类先调用本方法。
     */
    public static class PanelTouchListener implements View.OnTouchListener {
        /**
         * Protected so subclasses can reach them after calling onTouch.
         */
        protected TogglePanel panel = null;
        protected ImageButton button = null;
        protected Button label = null;

        public PanelTouchListener(TogglePanel panel, ImageButton button, Button label) {
            this.panel = panel;
            this.button = button;
            this.label = label;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            try {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (button != null) {
                        button.setBackgroundColor(DrawConstants.DARK_GRAY);
                    }
                    if (label != null) {
                        label.setBackgroundColor(DrawConstants.DARK_GRAY);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (button != null) {
                        button.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
                    }
                    if (label != null) {
                        label.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
                    }
                    if (panel != null) {
                        // Set before dismissing, so isConsumed reads true from then on until the
                        // next show.
                        panel.consumed = true;
                        panel.dismissDialog();
                    }
                }
            } catch (Exception e) {
                ErrorReporter.getInstance().report(e);
            }
            // Returning true consumes every touch, so the view's own click handling does not run.
            return true;
        }
    }
}
