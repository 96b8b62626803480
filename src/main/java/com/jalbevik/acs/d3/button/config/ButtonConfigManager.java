/*
 * Keeps one shared set of five floating buttons that sit around a touch point and act on a
 * selected furniture item. attach builds the buttons and caches the activity's WindowManager,
 * showAll adds all of them to the window for one target, and hideAll or destroy take them off
 * again. The attached flag ties these calls together: showAll does nothing while it is set, and
 * hideAll and destroy do nothing while it is clear.
 */
package com.jalbevik.acs.d3.button.config;

import android.view.WindowManager;

import com.jalbevik.acs.d3.D3Activity;

import app.furniture.FurnitureItem;
import app.error.ErrorReporter;
import app.util.DeviceInfo;

public class ButtonConfigManager {
	/**
	 * Created when the class loads; the private constructor keeps it the only instance, so every
	 * caller shares the same buttons and attached flag.
	 */
	private static ButtonConfigManager instance = new ButtonConfigManager();

	private D3Activity activity = null;
	private WindowManager windowManager = null;
	private boolean attached = false;

	private SelectButton centerButton = null;

	private HorizontalButton leftButton = null;
	private TranslateXButton rightButton = null;
	private VerticalButton downButton = null;
	private TranslateYButton upButton = null;

	public static ButtonConfigManager getInstance() {
		return instance;
	}

	private ButtonConfigManager() {

	}

	/**
	 * Must run before showAll, which needs the activity and these button objects. A null activity
	 * is stored and leaves the old buttons in place, so a later showAll returns early.
	 */
	public void attach(D3Activity context) {
		this.activity = context;
		if (activity == null) {
			return;
		}

		windowManager = activity.getWindowManager();
		centerButton = new SelectButton(activity);

		leftButton = new HorizontalButton(activity);
		rightButton = new TranslateXButton(activity);

		upButton = new TranslateYButton(activity);
		downButton = new VerticalButton(activity);
	}

	/**
	 * Each removeFromWindow also cancels that button's repeat timer. Nulling the fields means
	 * showAll has nothing to place until attach runs again.
	 */
	public void destroy() {
		try {
			if (!attached) {
				return;
			}

			if (centerButton != null) {
				centerButton.removeFromWindow(windowManager);
				centerButton = null;
			}
			if (leftButton != null) {
				leftButton.removeFromWindow(windowManager);
				leftButton = null;
			}

			if (rightButton != null) {
				rightButton.removeFromWindow(windowManager);
				rightButton = null;
			}
			if (upButton != null) {
				upButton.removeFromWindow(windowManager);
				upButton = null;
			}
			if (downButton != null) {
				downButton.removeFromWindow(windowManager);
				downButton = null;
			}

			this.attached = false;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Unlike destroy, this keeps the button objects, so a later showAll can add the same views
	 * back; addToWindow then starts a fresh timer for each one.
	 */
	public void hideAll() {
		try {
			if (!attached) {
				return;
			}

			if (centerButton != null) {
				centerButton.removeViewSafely(windowManager);
			}

			if (leftButton != null) {
				leftButton.removeViewSafely(windowManager);
			}

			if (rightButton != null) {
				rightButton.removeViewSafely(windowManager);
			}

			if (upButton != null) {
				upButton.removeViewSafely(windowManager);
			}

			if (downButton != null) {
				downButton.removeViewSafely(windowManager);
			}

			this.attached = false;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public void showAll(final FurnitureItem target, int x, int y) {
		if (target == null) {
			return;
		}

		try {
			if (attached) {
				return;
			}

			if (activity == null) {
				return;
			}
			// Every offset is scaled by scaleDimen. If scaleDimen returned its input, a touch at
			// (400, 300) would give a base of (215, 240). The buttons would sit at left (150,
			// 240), right (280, 240), up (215, 175), down (215, 305) and select (223, 250).
			int step = DeviceInfo.getInstance().scaleDimen(65);

			int baseX = x - DeviceInfo.getInstance().scaleDimen(185);
			int baseY = y - DeviceInfo.getInstance().scaleDimen(60);

			if (centerButton != null) {
				// Each button's enabled state comes from a different predicate of the target. It
				// is read only here, so later changes to the target show up at the next showAll.
				centerButton.setEnable(target.isMovable());
				int offsetX = DeviceInfo.getInstance().scaleDimen(8);
				int offsetY = DeviceInfo.getInstance().scaleDimen(10);
				centerButton.addToWindow(windowManager, offsetX + baseX,
						offsetY + baseY, target);
			}

			if (leftButton != null) {
				leftButton.setEnable(target.isStatic());
				leftButton.addToWindow(windowManager, baseX - step, baseY,
						target);
			}
			if (rightButton != null) {
				rightButton.setEnable(target.isDeletable());
				rightButton.addToWindow(windowManager, baseX + step, baseY,
						target);
			}
			if (upButton != null) {
				upButton.setEnable(target.isEnabled());
				upButton.addToWindow(windowManager, baseX, baseY - step, target);
			}
			if (downButton != null) {
				downButton.setEnable(target.isRotatable());
				downButton.addToWindow(windowManager, baseX, baseY + step,
						target);
			}

			// Reached only when no exception escaped the steps above, so a failure leaves attached
			// false and lets a later showAll try again.
			this.attached = true;
		} catch (Exception ex) {
			ErrorReporter.getInstance().report(ex);
		}
	}
}
