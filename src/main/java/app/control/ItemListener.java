/*
 * Singleton driving three value rows for the item selected in the 2D panel. attach builds the
 * buttons and texts for one activity; layoutItem hides everything, records the item and panel
 * position, then shows the rows allowed by the switch arrays. The nine setters change a switch and
 * re-run layout at the recorded position. A button event posts a step to the UI thread, which
 * changes the value by one, refreshes that row's text and redraws the plan. detach and resume both
 * hide the controls and drop the item; resume rebinds when an activity is still held.
 */
package app.control;

import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.d2.D2Activity;

import app.error.ErrorReporter;
import app.overlay2.VisibilityCallback;
import app.util.DeviceInfo;

/**
 * 2D控制面板里选中元素的三个尺寸控件：Light（宽）、Aux（厚/高）、Volume（高/长）。每个控件一行：
 * 减、加两个图标按钮和中间的数值文字（厘米），随面板显示在 layoutItem 给出的位置。点一下图标改动 1 厘米，
 * 按住时连续改动，改动直接写到元素上并重绘平面图。
 */
public class ItemListener {

	/**
	 * 控制面板可调的元素：门窗（PlaneItem）和墙体（LineHandler）。数值都以厘米计。
	 */
	public interface ItemInfo {
		int getLightValue();

		void setLightValue(int value);

		int getAuxValue();

		void setAuxValue(int value);

		int getVolumeValue();

		void setVolumeValue(int value);
	}

	/**
	 * Indexes into every parallel array below; the index also sets the row's vertical slot.
	 */
	private static final int LIGHT = 0;
	private static final int AUX = 1;
	private static final int VOLUME = 2;
	private static final int CONTROL_COUNT = 3;

	private static ItemListener instance = new ItemListener();

	private D2Activity activity = null;
	// 是否已绑定
	private boolean attached = false;
	// 当前元素和它的面板位置
	private ItemInfo item = null;
	private int layoutX = 0;
	private int layoutY = 0;

	/**
	 * Per-row switches, all true at start: enabled hides the whole row and blocks steps,
	 * iconEnabled the two buttons, textEnabled the value text.
	 */
	private boolean[] enabled = {true, true, true};
	private boolean[] iconEnabled = {true, true, true};
	private boolean[] textEnabled = {true, true, true};

	private AcsImageButton[] downButtons = new AcsImageButton[CONTROL_COUNT];
	private AcsImageButton[] upButtons = new AcsImageButton[CONTROL_COUNT];
	private TextView[] texts = new TextView[CONTROL_COUNT];
	/**
	 * Marks texts currently added to the window manager, so hideControls removes only those.
	 */
	private boolean[] textShown = new boolean[CONTROL_COUNT];

	private ItemListener() {
	}

	public static ItemListener getInstance() {
		return instance;
	}

	/**
	 * 绑定绘图界面并建好控件（不显示）。
	 */
	public void attach(D2Activity activity) {
		// Runs before the activity is replaced, so texts shown earlier are removed from the window
		// manager that holds them.
		hideControls();
		this.activity = activity;
		this.attached = activity != null;
		if (activity == null) {
			return;
		}
		int buttonSize = DeviceInfo.getInstance().scaleDimen(45);
		for (int i = 0; i < CONTROL_COUNT; i++) {
			downButtons[i] = new AcsImageButton(activity, R.drawable.leftbutton_off, R.drawable.leftbutton_on,
					R.drawable.leftbutton_disable, buttonSize, buttonSize);
			// Down buttons step by -1 and up buttons by +1 on the same row.
			downButtons[i].setListener(new StepListener(i, -1));
			downButtons[i].setVibratorEnable(false);
			upButtons[i] = new AcsImageButton(activity, R.drawable.rightbutton_off, R.drawable.rightbutton_on,
					R.drawable.rightbutton_disable, buttonSize, buttonSize);
			upButtons[i].setListener(new StepListener(i, 1));
			upButtons[i].setVibratorEnable(false);
			TextView text = new TextView(activity);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(Color.BLACK);
			texts[i] = text;
		}
	}

	/**
	 * 收起控件并解除绑定。
	 */
	public void detach() {
		hideControls();
		// The activity is kept, so a later resume can bind again without attach.
		this.item = null;
		this.attached = false;
	}

	/**
	 * 面板收起：控件隐藏，绑定保留，下次 layoutItem 再显示。
	 */
	public void resume() {
		hideControls();
		this.item = null;
		this.attached = this.activity != null;
	}

	public void setVolumeEnabled(boolean enable) {
		enabled[VOLUME] = enable;
		relayout();
	}

	public void setVolumeIconEnabled(boolean enable) {
		iconEnabled[VOLUME] = enable;
		relayout();
	}

	public void setVolumeTextEnabled(boolean enable) {
		textEnabled[VOLUME] = enable;
		relayout();
	}

	public void setLightEnabled(boolean enable) {
		enabled[LIGHT] = enable;
		relayout();
	}

	public void setLightIconEnabled(boolean enable) {
		iconEnabled[LIGHT] = enable;
		relayout();
	}

	public void setLightTextEnabled(boolean enable) {
		textEnabled[LIGHT] = enable;
		relayout();
	}

	public void setAuxEnabled(boolean enable) {
		enabled[AUX] = enable;
		relayout();
	}

	public void setAuxIconEnabled(boolean enable) {
		iconEnabled[AUX] = enable;
		relayout();
	}

	public void setAuxTextEnabled(boolean enable) {
		textEnabled[AUX] = enable;
		relayout();
	}

	/**
	 * 把元素的控件排在面板里：(x, y) 是面板左上角，每个控件一行，从上往下 Light、Aux、Volume。
	 */
	public void layoutItem(ItemInfo itemInfo, int x, int y) {
		try {
			hideControls();
			// Item and position are recorded even when nothing can be shown, so relayout can reuse
			// them once controls become available.
			this.item = itemInfo;
			this.layoutX = x;
			this.layoutY = y;
			if (!attached || activity == null || itemInfo == null) {
				return;
			}
			int buttonSize = DeviceInfo.getInstance().scaleDimen(45);
			int margin = DeviceInfo.getInstance().scaleDimen(20);
			// The row spans margin, button, text, button: with unscaled units 285 - 40 - 90 = 155
			// for the text, and 20 + 45 + 155 + 45 = 265, which leaves 20 on the right.
			int textWidth = DeviceInfo.getInstance().scaleDimen(285) - 2 * margin - 2 * buttonSize;
			for (int i = 0; i < CONTROL_COUNT; i++) {
				if (!enabled[i]) {
					continue;
				}
				// Rows sit 80, 170 and 260 scaled units below y; a disabled row keeps its empty
				// slot rather than moving the rows below it up.
				int rowY = y + DeviceInfo.getInstance().scaleDimen(80 + 90 * i);
				// Only the down button is null-checked because attach creates both buttons of a
				// row together.
				if (iconEnabled[i] && downButtons[i] != null) {
					downButtons[i].show(x + margin, rowY);
					upButtons[i].show(x + margin + buttonSize + textWidth, rowY);
				}
				if (textEnabled[i] && texts[i] != null) {
					updateText(i);
					WindowManager.LayoutParams params = DeviceInfo.getInstance().createOverlayParams(
							x + margin + buttonSize, rowY, textWidth, buttonSize);
					activity.getWindowManager().addView(texts[i], params);
					textShown[i] = true;
				}
			}
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * 控件开关改变后，按上次的位置重新排列当前元素的控件。
	 */
	private void relayout() {
		if (item != null) {
			layoutItem(item, layoutX, layoutY);
		}
	}

	private int getValue(int control) {
		switch (control) {
		case LIGHT:
			return item.getLightValue();
		case AUX:
			return item.getAuxValue();
		// Any index other than LIGHT or AUX is treated as VOLUME.
		default:
			return item.getVolumeValue();
		}
	}

	private void setValue(int control, int value) {
		switch (control) {
		case LIGHT:
			item.setLightValue(value);
			break;
		case AUX:
			item.setAuxValue(value);
			break;
		default:
			item.setVolumeValue(value);
			break;
		}
	}

	private void updateText(int control) {
		if (item == null || texts[control] == null) {
			return;
		}
		texts[control].setText(getValue(control) + "cm");
	}

	/**
	 * 按一步改动元素的数值；数值不小于 1 厘米。
	 */
	private void step(int control, int delta) {
		if (item == null || !enabled[control]) {
			return;
		}
		int value = getValue(control) + delta;
		// The value never goes below 1: at 1, a -1 step gives 0 and is ignored, so nothing is
		// written or redrawn.
		if (value < 1) {
			return;
		}
		setValue(control, value);
		updateText(control);
		if (activity != null) {
			activity.redrawWithoutGuides();
		}
	}

	private void hideControls() {
		for (int i = 0; i < CONTROL_COUNT; i++) {
			if (downButtons[i] != null) {
				downButtons[i].hide();
			}
			if (upButtons[i] != null) {
				upButtons[i].hide();
			}
			// A failed removal is reported, and the flag is cleared anyway so the removal is not
			// retried.
			if (textShown[i] && activity != null) {
				try {
					activity.getWindowManager().removeView(texts[i]);
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
			textShown[i] = false;
		}
	}

	/**
	 * 图标按钮：点击（onHide）和按住（onShow，计时线程上）都改动一步，改动放到界面线程执行。
	 */
	private class StepListener implements VisibilityCallback {
		private final int control;
		private final int delta;

		StepListener(int control, int delta) {
			this.control = control;
			this.delta = delta;
		}

		private void post() {
			// Uses the activity bound when the event fires; with none bound the step is dropped.
			final D2Activity host = activity;
			if (host == null) {
				return;
			}
			host.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// step changes the item and a TextView, so it runs through runOnUiThread;
						// Android views may only be touched on the UI thread.
						step(control, delta);
					} catch (Exception e) {
						ErrorReporter.getInstance().report(e);
					}
				}
			});
		}

		@Override
		public void onShow() {
			post();
		}

		@Override
		public void onHide() {
			post();
		}
	}
}
