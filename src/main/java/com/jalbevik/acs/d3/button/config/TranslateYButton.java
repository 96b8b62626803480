/*
 * Moves the selected target one step along the Y direction on each click and on each tick of the
 * base button, then requests a redraw. moveTarget picks the mover by fix type. Floor and roof
 * items use the getTranslateY vector, wall items take moveStep as the second offset, and combined
 * items are routed by their attached surface type. moveTarget catches and reports its own errors,
 * so the redraw request still runs after a failed move.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.view.View;

import app.floorplan.SurfaceType;
import app.furniture.AbstractFurnitureNode;
import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.d3.D3Activity;
import app.error.ErrorReporter;

/** Y方向平移按钮 */
@SuppressLint("ViewConstructor")
public class TranslateYButton extends FloatingConfigButton {
    public TranslateYButton(D3Activity activity) {
        super(activity, R.drawable.button_translate_y,
                R.drawable.button_translate_y_down,
                R.drawable.button_translate_y_mask);
    }

    // 平移选中对象
    private void moveTarget() {
        try {
            // 仅对选中对象进行操作
            if (target == null) {
                return;
            }

            // 获取对象的真实类型
            switch (target.getFixType()) {
                case ON_FLOOR:
                    // 落地对象允许平移
                    AcsVector2f direction = getTranslateY();
                    // Floor and roof items take both components of the vector as their two
                    // offsets.
                    moveFloorItem(target, direction.getX(), direction.getY());
                    break;

                case ON_ROOF:
                    // 天棚对象允许平移
                    direction = getTranslateY();
                    moveCeilingItem(target, direction.getX(), direction.getY());
                    break;

                case ON_WALL:
                    // 墙面对象允许平移
                    moveWallItem(target, 0, moveStep);
                    break;

                case BELONG_ALL:
                    // 组合件按原始类型处理
                    AbstractFurnitureNode node = (AbstractFurnitureNode) target;
                    SurfaceType type = node.getAttachedSurfaceType();

                    if (type == SurfaceType.WALL) {
                        // 值为墙面
                        moveFreeItem(target, 0, moveStep);
                    } else if (type == SurfaceType.FLOOR) {
                        // 值为地面，方向取反
                        direction = getTranslateY();
                        // For floor-attached combined items both components are negated, so a
                        // vector of (1, 0.5) is passed as (-1, -0.5).
                        moveFreeItem(target, -direction.getX(), -direction.getY());
                    } else {
                        // 其他类型
                        direction = getTranslateY();
                        moveFreeItem(target, direction.getX(), direction.getY());
                    }
                    break;
            }
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }

    @Override
    protected void onTick() {
        // The base tick runs before the move, and each tick then adds one step and one redraw
        // request.
        super.onTick();

        // 移动对象
        moveTarget();

        // 刷新画面
        glView.requestRender();
    }

    @Override
    public void onClick(View v) {
        try {
            // 调用接口
            super.onClick(v);

            // 移动对象
            moveTarget();

            // 刷新画面
            glView.requestRender();
        } catch (Exception ex) {
            ErrorReporter.getInstance().report(ex);
        }
    }
}
