/*
 * A floating button, 75 by 75 after scaling, that acts on the selected target when clicked. It
 * refreshes the target, requests a redraw, sends the target's whole-number angle to
 * FloatingButtonManager, and then stores the target according to its fix type. Floor items are
 * rebuilt through FloorObject.refreshAll, roof and wall items call saveProperty, and combined
 * items call save. Long presses are consumed without any action.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.view.View;

import app.furniture.FloorObject;
import app.overlay.FloatingButtonManager;
import app.util.DeviceInfo;
import com.jalbevik.acs.R;
import com.jalbevik.acs.d3.D3Activity;
import app.error.ErrorReporter;

/** 选中对象刷新按钮 */
@SuppressLint("ViewConstructor")
public class SelectButton extends FloatingConfigButton {
    public SelectButton(D3Activity activity) {
        super(activity, R.drawable.button_select,
                R.drawable.button_select_down,
                R.drawable.button_select_mask);

        // Set after the super constructor, so these sizes replace whatever the base class
        // assigned.
        width = DeviceInfo.getInstance().scaleDimen(75);
        height = DeviceInfo.getInstance().scaleDimen(75);
    }

    @Override
    public void onClick(View v) {
        try {
            super.onClick(v);

            // 仅对选中对象进行操作
            if (target == null) {
                return;
            }

            // 刷新选中对象
            target.refresh();

            // 刷新画面
            glView.requestRender();

            // 显示角度
            FloatingButtonManager.getInstance(). setAngle(target.getAngleInt());

            // 获取对象的真实类型
            switch (target.getFixType()) {
                case ON_FLOOR:
                    // 落地对象
                    FloorObject floorItem = (FloorObject)target;
                    floorItem.refreshAll();
                    break;

                case ON_ROOF:
                    // 天棚对象
                    target.saveProperty();
                    break;

                case ON_WALL:
                    // 墙面对象
                    target.saveProperty();
                    break;

                case BELONG_ALL:
                    // 组合对象
                    target.save();
                    break;
            }
        } catch (Exception e) {
            ErrorReporter.getInstance().report(e);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no further handling is done for it.
        return true;
    }
}
