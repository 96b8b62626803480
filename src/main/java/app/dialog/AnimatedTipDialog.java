/*
 * Shows a small floating tip with a message near a given screen point, sliding it up and fading it
 * in when it appears. The constructor inflates the layout, registers the dialog with DialogManager
 * and works out the window offsets. show applies immersive and window flags and then calls the
 * platform show. That call runs onCreate, which sizes and places the window, and then the show
 * listener, which starts the animation. Both dismiss and the wrapped dismiss listener remove the
 * dialog from DialogManager.
 */
package app.dialog;

import com.jalbevik.acs.R;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.DeviceInfo;

@SuppressLint(value = {"NewApi"})
public class AnimatedTipDialog extends Dialog {
    private static int orientation = Configuration.ORIENTATION_PORTRAIT;
    // Width and height are scaled once, when the class loads, and every instance shares them. They
    // feed the offset arithmetic in the constructor and the window size set in onCreate.
    private static int dialogWidth = DeviceInfo.getInstance().scaleDimen(280);
    private static int dialogHeight = DeviceInfo.getInstance().scaleDimen(160);
    private int duration = 700;
    private View contentView;
    private RelativeLayout root;
    private TextView titleView;
    private TextView messageView;
    private int posX = 0, posY = 0;

    public AnimatedTipDialog(Activity activity, int x, int y, String msg) {
        super(activity, R.style.transparentwindow);
        initViews(activity);
        setCanceledOnTouchOutside(true);
        int neworientation = activity.getResources().getConfiguration().orientation;
        if (orientation != neworientation)
            orientation = neworientation;
        // Shifts the point by half the window size. With a scaled width of 280, a height of 160, x
        // of 100 and y of 500, posX becomes 240 and posY becomes 420. The values reach the window
        // only in onCreate.
        posX = x + dialogWidth / 2;
        posY = y - dialogHeight / 2;
        messageView.setText(msg);
    }

    static void runEntranceAnimation(AnimatedTipDialog obj) {
        obj.startAnimation();
    }

    private void initViews(Activity activity) {
        // Registration happens during construction, so the dialog is tracked even if it is never
        // shown.
        DialogManager.getInstance().register(this);
        contentView = View.inflate(activity, R.layout.vdeo_layout_dialog, null);
        root = contentView.findViewById(R.id.dialog);
        titleView = contentView.findViewById(R.id.title);
        messageView = contentView.findViewById(R.id.message);
        titleView.setText("提示");
        setContentView(contentView);
        // The animation starts from the show listener, so it runs after the window is up. A later
        // call to setOnShowListener replaces this listener and stops the animation from starting.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                runEntranceAnimation(AnimatedTipDialog.this);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void applyWindowFlags() {
        Window dialogWindow = getWindow();
        if (dialogWindow == null)
            return;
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
    }

    // A new helper, and with it a fresh AnimatorSet, is built on each show, so repeated shows do
    // not pile animators into one set.
    private void startAnimation() {
        AnimationHelper helper = new AnimationHelper();
        if (duration != -1)
            helper.setDuration(Math.abs(duration));
        helper.playAnimation(root);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DialogManager.getInstance().unregister(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs inside the first show call, so the constructor's offsets and size are
        // written to the window before it is visible. FLAG_NOT_TOUCH_MODAL lets touches outside
        // the window reach the windows behind it.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.x = posX;
        params.y = posY;
        params.width = dialogWidth;
        params.height = dialogHeight;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        getWindow().setAttributes(params);
    }

    @Override
    public void setOnDismissListener(final DialogInterface.OnDismissListener dismissListener) {
        final AnimatedTipDialog self = this;
        // The wrapper unregisters this dialog and then passes it to the caller's listener. A null
        // listener still unregisters.
        super.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DialogManager.getInstance().unregister(self);
                if (dismissListener != null)
                    dismissListener.onDismiss(self);
            }
        });
    }

    @Override
    public void show() {
        // The flags are applied before super.show, so the window type, translucency and cutout
        // mode are in place when the window is added.
        contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        //如果标题内容为空字符串，则标题栏不显示
        if (titleView.getText().equals(""))
            contentView.findViewById(R.id.titleOut).setVisibility(View.GONE);
        applyWindowFlags();
        super.show();
    }

    public class AnimationHelper {
        protected long duration = 700;
        private AnimatorSet animatorSet = new AnimatorSet();

        public AnimatorSet getAnimatorSet() {
            return animatorSet;
        }

        public void centerPivot(View target) {
            target.setPivotX((float) (target.getMeasuredWidth() / 2.0));
            target.setPivotY((float) (target.getMeasuredHeight() / 2.0));
        }

        public void setDuration(long value) {
            duration = value;
        }

        protected void addSlideFadeAnimators(View target) {
            // The view starts 300 pixels below its resting place and slides up over duration,
            // while the fade runs half as long again. With the default of 700 ms, the slide takes
            // 700 ms and the fade takes 1050 ms.
            ObjectAnimator transYAnim = ObjectAnimator.ofFloat(target, "translationY", 300, 0).setDuration(duration);
            ObjectAnimator fadeInAnim = ObjectAnimator.ofFloat(target, "alpha", 0, 1).setDuration(duration * 3 / 2);
            getAnimatorSet().playTogether(transYAnim, fadeInAnim);
        }

        public void playAnimation(View target) {
            centerPivot(target);
            addSlideFadeAnimators(target);
            animatorSet.start();
        }
    }
}
