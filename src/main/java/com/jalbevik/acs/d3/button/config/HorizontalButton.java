/*
 * Overlay button that moves the selected item along its first direction, once per tap or on each
 * timer tick while held. The rule depends on the item's fix type: floor and ceiling items use the
 * negated camera side offset, and wall items move by -moveStep on the first axis. Every move is
 * followed by a GL redraw.
 */
package com.jalbevik.acs.d3.button.config;

import android.annotation.SuppressLint;
import android.view.View;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.vo.load.AcsVector2f;
import com.jalbevik.acs.d3.D3Activity;

import app.floorplan.SurfaceType;
import app.furniture.AbstractFurnitureNode;
import app.error.ErrorReporter;

@SuppressLint("ViewConstructor")
public class HorizontalButton extends FloatingConfigButton {

	public HorizontalButton(D3Activity activity) {
		super(activity, R.drawable.suspension_left,
				R.drawable.suspension_leftb, R.drawable.suspension_leftg);
	}

	private void moveTarget() {
		try {
			if (target == null) {
				return;
			}

			// BELONG_ALL items move by attached surface. On a wall they move -moveStep on x, on
			// the floor by the side offset as given, and otherwise by its negation. Other fix
			// types are ignored, and a tapped wall item shifts by -0.04.
			switch (target.getFixType()) {
			case ON_FLOOR: {
				AcsVector2f offset = getTranslateX();
				moveFloorItem(target, -offset.getX(), -offset.getY());
			}
				break;
			case ON_ROOF: {
				AcsVector2f offset = getTranslateX();
				moveCeilingItem(target, -offset.getX(), -offset.getY());
			}
				break;
			case ON_WALL: {
				moveWallItem(target, -moveStep, 0);
			}
				break;
			case BELONG_ALL: {
				SurfaceType type = ((AbstractFurnitureNode) target)
						.getAttachedSurfaceType();
				if (type == SurfaceType.WALL) {
					moveFreeItem(target, -moveStep, 0);
				} else if (type == SurfaceType.FLOOR) {
					AcsVector2f offset = getTranslateX();
					moveFreeItem(target, offset.getX(), offset.getY());
				} else {
					AcsVector2f offset = getTranslateX();
					moveFreeItem(target, -offset.getX(), -offset.getY());
				}
			}
				break;
			default: {

			}
				break;
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	protected void onTick() {
		super.onTick();
		moveTarget();
		glView.requestRender();
	}

	@Override
	public void onClick(View v) {
		try {
			// super.onClick sets the step to 0.04 before the single move.
			super.onClick(v);
			moveTarget();
			glView.requestRender();
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}

}
