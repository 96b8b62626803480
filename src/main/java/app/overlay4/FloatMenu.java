/*
 * Provides the 2D-mode settings button, the panel it opens and the room dialog. FloatMenu keeps at
 * most one SettingsPopup. Clicking it inflates a panel of five check rows loaded from AppSettings,
 * shows the panel below the button and hands it to the RoomSettingsPanel singleton, which attaches
 * the touch listeners. Each row listener flips its checkbox on touch-down, writes the box state to
 * one AppSettings flag and closes the panel on touch-up. A separate menu entry opens a dialog
 * whose OK handler validates the three wall dimensions and saves them in FlatRoomLayout.
 */
package app.overlay4;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.dialog.ImmersiveDialogBuilder;
import app.dialog.TogglePanel;
import app.error.AcsException;
import app.error.ErrorCode;
import app.floorplan.DrawConstants;
import app.geometry.FlatRoomLayout;
import app.overlay2.EditTextDropdown;
import app.overlay2.FloatingToggleButton;
import app.error.ErrorReporter;
import app.util.AppSettings;

import com.jalbevik.acs.R;
import com.jalbevik.acs.d2.D2Activity;

/** 漂浮按钮，2D图模式 */
public class FloatMenu {
	/** 漂浮按钮实例 */
	private static FloatMenu instance = new FloatMenu();
	/** 偏移量x */
	protected int offsetX = 0;
	/** 偏移量y */
	protected int offsetY = 0;
	/** popup设置按钮 */
	private SettingsPopup popup = null;

	/** 获得漂浮按钮实例 */
	public static FloatMenu getInstance() {
		return instance;
	}

	/** 私有构造方法 */
	private FloatMenu() {
	}

	/** 漂浮按钮 */
	public class SettingsPopup extends FloatingToggleButton {
		public SettingsPopup(D2Activity activity, int x, int y) {
			super(activity, x, y, R.drawable.btn_message, R.drawable.btn_message_touched, "设置", DrawConstants.BLACK_OPAQUE);
		}

		/**
		 * 创建面板
		 */
		@Override
		public void onClick(View view) {
			try {
				super.onClick(view);

				LayoutInflater layoutInflater = LayoutInflater.from(activity); // 获得布局填充器
				// Inflated with no parent, so the view lives only inside the TogglePanel built
				// below.
				View contentView = layoutInflater.inflate(R.layout.message, null);
				((CheckBox) contentView.findViewById(R.id.checkbox1)).setChecked(AppSettings.getInstance().isRightAngleHide());
				((CheckBox) contentView.findViewById(R.id.checkbox3)).setChecked(AppSettings.getInstance().isWallLengthHide());
				((CheckBox) contentView.findViewById(R.id.checkbox2)).setChecked(AppSettings.getInstance().isPainterHide());
				((CheckBox) contentView.findViewById(R.id.checkbox4)).setChecked(AppSettings.getInstance().isVibrationCancel());
				((CheckBox) contentView.findViewById(R.id.checkbox5)).setChecked(AppSettings.getInstance().isScaleplateHide());
				// The checkboxes are set from AppSettings before the panel exists, so it opens
				// showing the stored values: checkbox1 right angle, checkbox2 painter, checkbox3
				// wall length, checkbox4 vibration, checkbox5 scaleplate.
				TogglePanel popup = new TogglePanel(activity, contentView, true);
				popup.setOnDismissListener(new DismissHandler(this));
				// Anchors the panel at the button's horizontal centre, 10 pixels below its bottom
				// edge; for posX 20, width 60, posY 100 and height 60 that is (50, 170).
				popup.showBelow(posX + width / 2, posY + height + 10);

				// Binding happens after the panel is shown and replaces whatever panel and
				// activity the singleton held from an earlier click.
				RoomSettingsPanel.getInstance().bindViews(popup, (D2Activity) activity);
			} catch (Exception e) {
				ErrorReporter.getInstance().report(e);
			}
		}

		/**
		 * Turns the settings button off when the panel reports dismissal, then asks the activity
		 * to redraw the 2D view.
		 */
		private class DismissHandler implements DialogInterface.OnDismissListener {
			private SettingsPopup owner;

			public DismissHandler(SettingsPopup owner) {
				this.owner = owner;
			}

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					if (owner == null) {
						return;
					}
					owner.turnOff();
					((D2Activity) activity).redrawWithoutGuides();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
			}
		}
	}

	/**
	 * 显示菜单
	 * @param activity 活动引用
	 * @param x 坐标x
	 * @param offset_x 偏移量x
	 * @param y 坐标y
	 * @param offset_y 偏移量y
	 */
	public void show(D2Activity activity, int x, int offset_x, int y, int offset_y) {
		// Removing the previous button first keeps a single settings button on screen.
		dismiss();
		offsetX = offset_x;
		offsetY = offset_y;
		// Unlike D2ToD3Switcher, both offsets are added here: x 900 with offset_x 30 and y 40 with
		// offset_y 20 put the button at (930, 60).
		popup = new SettingsPopup(activity, x + offsetX, y + offsetY);
		popup.show();
	}

	/** 关闭菜单 */
	public void dismiss() {
		if (popup != null) {
			popup.removeImmediately();
			popup = null;
		}
	}

	/** 设置面板 */
	public static class RoomSettingsPanel {
		/**
		 * Eagerly built singleton; every bindViews call overwrites its panel, activity and
		 * checkbox fields.
		 */
		private static RoomSettingsPanel instance = new RoomSettingsPanel();

		/**
		 * 获得设置面板实例
		 * @return 设置面板
		 */
		public static RoomSettingsPanel getInstance() {
			return instance;
		}

		private RoomSettingsPanel() {
		}

		/** toggle面板视图 */
		private TogglePanel popup = null;
		/** 复选框1 */
		private CheckBox checkBoxA = null;
		/** 复选框2 */
		private CheckBox checkBoxB = null;
		/** 复选框3 */
		private CheckBox checkBoxC = null;
		/** 复选框4 */
		private CheckBox checkBoxD = null;
		private CheckBox checkBoxE = null;

		private D2Activity activity = null;
		
		/**
		 * 绑定视图
		 * @param popup toggle视图
		 * @param activity 活动引用
		 */
		public void bindViews(TogglePanel popup, D2Activity activity) {
			// The activity is stored before the null checks, so showRoomDialog still has a context
			// when the panel or its view is missing.
			this.activity = activity;
			this.popup = popup;
			if (popup == null) {
				return;
			}
			View contentView = popup.getView();
			if (contentView == null) {
				return;
			}

			// Each row shares one listener between its label and its checkbox, so touching either
			// toggles the same setting; the listener class, not the row number, decides which
			// AppSettings flag is written.
			RelativeLayout rowE = (RelativeLayout) contentView.findViewById(R.id.row5);
			Button labelE = (Button) contentView.findViewById(R.id.label5);
			checkBoxE = (CheckBox) contentView.findViewById(R.id.checkbox5);
			ToggleFirstTouch e = new ToggleFirstTouch(popup, rowE, labelE, checkBoxE);
			labelE.setOnTouchListener(e);
			checkBoxE.setOnTouchListener(e);

			RelativeLayout rowA = (RelativeLayout) contentView.findViewById(R.id.row1);
			Button labelA = (Button) contentView.findViewById(R.id.label1);
			checkBoxA = (CheckBox) contentView.findViewById(R.id.checkbox1);
			ToggleFourthTouch a = new ToggleFourthTouch(popup, rowA, labelA, checkBoxA);
			labelA.setOnTouchListener(a);
			checkBoxA.setOnTouchListener(a);

			RelativeLayout rowB = (RelativeLayout) contentView.findViewById(R.id.row3);
			Button labelB = (Button) contentView.findViewById(R.id.label3);
			checkBoxB = (CheckBox) contentView.findViewById(R.id.checkbox3);
			ToggleThirdTouch b = new ToggleThirdTouch(popup, rowB, labelB, checkBoxB);
			labelB.setOnTouchListener(b);
			checkBoxB.setOnTouchListener(b);

			RelativeLayout rowC = (RelativeLayout) contentView.findViewById(R.id.row2);
			Button labelC = (Button) contentView.findViewById(R.id.label2);
			checkBoxC = (CheckBox) contentView.findViewById(R.id.checkbox2);
			ToggleSecondTouch c = new ToggleSecondTouch(popup, rowC, labelC, checkBoxC);
			labelC.setOnTouchListener(c);
			checkBoxC.setOnTouchListener(c);

			RelativeLayout rowD = (RelativeLayout) contentView.findViewById(R.id.row4);
			Button labelD = (Button) contentView.findViewById(R.id.label4);
			checkBoxD = (CheckBox) contentView.findViewById(R.id.checkbox4);
			ToggleFifthTouch d = new ToggleFifthTouch(popup, rowD, labelD, checkBoxD);
			labelD.setOnTouchListener(d);
			checkBoxD.setOnTouchListener(d);

			// The menu entry has no checkbox; its icon and its label both open the room dialog.
			Button menuLabel = (Button) contentView.findViewById(R.id.menuLabel);
			ImageButton menuIcon = (ImageButton) contentView.findViewById(R.id.menuIcon);
			ShortcutTouchListener shortcutTouchListener = new ShortcutTouchListener(popup, menuIcon, menuLabel);
			menuLabel.setOnTouchListener(shortcutTouchListener);
			menuIcon.setOnTouchListener(shortcutTouchListener);
		}

		/** 显示房间尺寸 */
		public void showRoomDialog() {
			// Builds a fresh dialog on each call; each field starts from the current
			// FlatRoomLayout value, and nothing is saved until OK.
			LayoutInflater layoutInflater = LayoutInflater.from(activity); // 获得布局填充器
			View contentView = layoutInflater.inflate(R.layout.room, null);

			int wallParam = FlatRoomLayout.getInstance().getWallOutWidth();
			EditText wallOutWidth = (EditText) contentView.findViewById(R.id.wallOutWidth);
			wallOutWidth.setText(String.valueOf(wallParam));
			// Each adjuster gets its own inflated dropdown layout, and all three get the same
			// vertical offset of 278.
			View popup = layoutInflater.inflate(R.layout.room1, null);
			ImageButton wallOutWidthIcon = (ImageButton) contentView.findViewById(R.id.wallOutWidthIcon);
			wallOutWidthIcon.setOnClickListener(new OuterWidthAdjuster(wallOutWidth, popup, 278));

			int wallParam2 = FlatRoomLayout.getInstance().getWallInWidth();
			EditText wallInWidth = (EditText) contentView.findViewById(R.id.wallInWidth);
			wallInWidth.setText(String.valueOf(wallParam2));
			View popup2 = layoutInflater.inflate(R.layout.room2, null);
			ImageButton wallInWidthIcon = (ImageButton) contentView.findViewById(R.id.wallInWidthIcon);
			wallInWidthIcon.setOnClickListener(new InnerWidthAdjuster(wallInWidth, popup2, 278));

			int wallParamHeight = FlatRoomLayout.getInstance().getWallHeight();
			EditText wallHeight = (EditText) contentView.findViewById(R.id.wallHeight);
			wallHeight.setText(String.valueOf(wallParamHeight));
			View popup3 = layoutInflater.inflate(R.layout.room3, null);
			ImageButton wallHeightIcon = (ImageButton) contentView.findViewById(R.id.wallHeightIcon);
			wallHeightIcon.setOnClickListener(new HeightAdjuster(wallHeight, popup3, 278));

			ImmersiveDialogBuilder dialog = new ImmersiveDialogBuilder(activity, contentView);
			dialog.setTitle("房屋").setIcon(android.R.drawable.ic_dialog_info).setView(contentView)
					.setPositiveButton("确定", new OKHandler(wallOutWidth, wallInWidth, wallHeight, dialog))
					.setNegativeButton("取消", new CancelHandler(dialog));
			dialog.showDialog();
		}

	    /**
	     * The three adjusters differ only in which item ids in their dropdown get the base class's
	     * click handling once the dropdown is shown.
	     */
	    private class OuterWidthAdjuster extends EditTextDropdown {
	    	public OuterWidthAdjuster(EditText editText, View popup, int adjustY) {
	    		super(editText, popup, adjustY);
	    	}

			@Override
			protected void onPopupShown(View popup) {
				bindItemClickListener(R.id.room_reduce1);
				bindItemClickListener(R.id.room_increase1);
			}
	    }
	    
	    private class InnerWidthAdjuster extends EditTextDropdown {
	    	public InnerWidthAdjuster(EditText editText, View popup, int adjustY) {
	    		super(editText, popup, adjustY);
	    	}
	    	
			@Override
			protected void onPopupShown(View popup) {
				bindItemClickListener(R.id.room_reduce2);
				bindItemClickListener(R.id.room_32);
				bindItemClickListener(R.id.room_increase2);
			}
	    }
	    
	    private class HeightAdjuster extends EditTextDropdown {
	    	public HeightAdjuster(EditText editText, View popup, int adjustY) {
	    		super(editText, popup, adjustY);
	    	}
	    	
			@Override
			protected void onPopupShown(View popup) {
				bindItemClickListener(R.id.room_reduce3);
				bindItemClickListener(R.id.room_30);
				bindItemClickListener(R.id.room_35);
				bindItemClickListener(R.id.room_45);
				bindItemClickListener(R.id.room_50);
				bindItemClickListener(R.id.room_increase3);
			}
	    }
	    
		/**
		 * Validates all three fields before writing any of them, so a rejected entry leaves
		 * FlatRoomLayout unchanged.
		 */
		private class OKHandler implements DialogInterface.OnClickListener {
			private EditText wallOutWidth;
			private EditText wallInWidth;
			private EditText wallHeight;
			private ImmersiveDialogBuilder dialog;

			public OKHandler(EditText wallOutWidth, EditText wallInWidth, EditText wallHeight, ImmersiveDialogBuilder dialog) {
				this.wallOutWidth = wallOutWidth;
				this.wallInWidth = wallInWidth;
				this.wallHeight = wallHeight;
				this.dialog = dialog;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					// 验证外墙宽
					String tmpOut = wallOutWidth.getText().toString().trim();
					// A blank field throws an AcsException carrying that field's code, and
					// non-numeric text makes Integer.valueOf throw NumberFormatException; both end
					// in the catch below.
					if (tmpOut.isEmpty()) {
						throw new AcsException(ErrorCode.ERROR_ACS_WALL_OUT_WIDTH_IS_NOT_EMPITY);
					}
					int maxValue = 0;
					maxValue = Integer.valueOf(tmpOut);

					// 验证内墙宽
					String tmpIn = wallInWidth.getText().toString().trim();
					if (tmpIn.isEmpty()) {
						throw new AcsException(ErrorCode.ERROR_ACS_WALL_IN_WIDTH_IS_NOT_EMPITY);
					}
					int minValue = 0;
					minValue = Integer.valueOf(tmpIn);

					// 验证墙高
					String tmpHeight = wallHeight.getText().toString().trim();
					if (tmpHeight.isEmpty()) {
						throw new AcsException(ErrorCode.ERROR_ACS_WALL_HEIGHT_WIDTH_IS_NOT_EMPITY);
					}
					int valueHeight = 0;
					valueHeight = Integer.valueOf(tmpHeight);

					// Only the order of outer and inner width is checked: outer 240 with inner 120
					// passes, while outer 100 with inner 120 throws; equal values pass, and the
					// height has no bound here.
					if (maxValue < minValue) {
						// 提示外墙宽小于内墙宽
						throw new AcsException(ErrorCode.ERROR_ACS_WALL_OUT_LITTLER_THAN_WALL_IN);
					}
					// 保存外墙宽
					FlatRoomLayout.getInstance().setWallOutWidth(maxValue);
					// 保存内墙宽
					FlatRoomLayout.getInstance().setWallInWidth(minValue);
					// 保存墙高
					FlatRoomLayout.getInstance().setWallHeight(valueHeight);

					// The view is redrawn only after all three values are stored.
					activity.redrawWithoutGuides();
					this.dialog.markShowing();
				} catch (Exception e) {
					// Failure sets the opposite mark from success and cancel, then reports the
					// error.
					this.dialog.markHidden();
					ErrorReporter.getInstance().report(e);
				}
			}
	    }
	    
		private class CancelHandler implements DialogInterface.OnClickListener {
			private ImmersiveDialogBuilder dialog;

			public CancelHandler(ImmersiveDialogBuilder dialog) {
				this.dialog = dialog;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel discards the field contents and sets the same mark as a successful OK.
				this.dialog.markShowing();
			}
		}

		public class ShortcutTouchListener extends TogglePanel.PanelTouchListener {
			public ShortcutTouchListener(TogglePanel popup, ImageButton icon, Button label) {
				super(popup, icon, label);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				try {
					super.onTouch(view, event);

					// Every action other than up is consumed without doing anything, so the
					// gesture keeps arriving here; only the up event opens the dialog.
					if (event.getAction() != MotionEvent.ACTION_UP) {
						return true;
					}
					showRoomDialog();
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
				return true;
			}
		}

		public class SettingRowTouchListener implements View.OnTouchListener {
			protected TogglePanel popup = null;
			protected RelativeLayout layout = null;
			protected Button button = null;
			protected CheckBox checkBox = null;

			public SettingRowTouchListener(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				this.popup = popup;
				this.layout = layout;
				this.button = button;
				this.checkBox = checkBox;
			}

			/**
			 * Always returns true, so the views' default touch handling is skipped; the checkbox
			 * receives only the down and up events forwarded to it below.
			 */
			@Override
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
							// The box is flipped by hand on touch-down, so the new state shows at
							// once and the subclass reads it during the same event.
							checkBox.setChecked(!checkBox.isChecked());
							checkBox.onTouchEvent(event);
						}
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						if (layout != null) {
							layout.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
						}
						if (button != null) {
							button.setBackgroundColor(DrawConstants.BLACK_OPAQUE);
						}
						if (checkBox != null) {
							checkBox.onTouchEvent(event);
						}
						if (popup != null) {
							// Closing the panel on every touch-up means one touch changes one
							// setting.
							popup.dismissDialog();
						}
					}
				} catch (Exception e) {
					ErrorReporter.getInstance().report(e);
				}
				return true;
			}
		}

		/**
		 * Bound to row5, whose checkbox was loaded from isScaleplateHide, so the value read and
		 * the value written use the same flag.
		 */
		public class ToggleFirstTouch extends SettingRowTouchListener {
			public ToggleFirstTouch(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				super(popup, layout, button, checkBox);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				super.onTouch(view, event);

				// Runs after the base handler on every event of the gesture and writes the current
				// checkbox state, starting with the state just flipped on touch-down.
				AppSettings.getInstance().setScaleplateHide(checkBox.isChecked());

				return true;
			}

		}

		public class ToggleSecondTouch extends SettingRowTouchListener {
			public ToggleSecondTouch(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				super(popup, layout, button, checkBox);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				super.onTouch(view, event);

				// Same pattern as the others; row2's checkbox state goes to the painter-hide
				// setting.
				AppSettings.getInstance().setPainterHide(checkBox.isChecked());

				return true;
			}

		}

		public class ToggleThirdTouch extends SettingRowTouchListener {
			public ToggleThirdTouch(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				super(popup, layout, button, checkBox);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				super.onTouch(view, event);

				// Same pattern; row3's checkbox state goes to the wall-length-hide setting.
				AppSettings.getInstance().setWallLengthHide(checkBox.isChecked());

				return true;
			}

		}

		public class ToggleFourthTouch extends SettingRowTouchListener {
			public ToggleFourthTouch(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				super(popup, layout, button, checkBox);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				super.onTouch(view, event);

				// Same pattern; row1's checkbox state goes to the right-angle-hide setting.
				AppSettings.getInstance().setRightAngleHide(checkBox.isChecked());

				return true;
			}

		}

		public class ToggleFifthTouch extends SettingRowTouchListener {
			public ToggleFifthTouch(TogglePanel popup, RelativeLayout layout, Button button, CheckBox checkBox) {
				super(popup, layout, button, checkBox);
			}

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				super.onTouch(view, event);

				// Same pattern; row4's checkbox state goes to the vibration-cancel setting.
				AppSettings.getInstance().setVibrationCancel(checkBox.isChecked());

				return true;
			}

		}
	}

}
