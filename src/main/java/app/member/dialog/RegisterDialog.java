/*
 * Builds the account registration panel from the dialog_register layout and wires one listener to
 * each control: back, password visibility, verification-code request, personal and company tabs,
 * and submit. The outer userType field is shared state. The two tab listeners write it, and both
 * the code request and the register request read its code at the moment they are sent. Submitting
 * registers through LoginManager; on a positive result it logs in with the same values, dismisses
 * the panel and shows a toast. Every dismissal clears AcsD3OpenglView.selectedItem, and the
 * constructor does all wiring so showDialog only displays the panel.
 */
package app.member.dialog;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsEditText;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsSceneEnum;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import app.account.LoginManager;
import app.dialog.ImmersiveDialogBuilder;
import app.dialog.TogglePanel;
import app.util.ToastUtils;
import app.floorplan.ColorRgba;
import app.floorplan.OwnerType;
import app.overlay2.MainOverlayActivity;
import app.overlay2.TapToggleListener;
import app.util.AppInfo;
import app.error.ErrorReporter;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterDialog
{
	private TogglePanel dialog = null;	
	/**
	 * Starts as PERSONAL until a tab is tapped; after that the last tapped tab decides the code
	 * sent with both the verification and register requests.
	 */
	private OwnerType userType = OwnerType.PERSONAL;

	public class SubmitClickListener implements View.OnClickListener
	{
		private ImmersiveDialogBuilder dialog;

		// 构造
		public SubmitClickListener(ImmersiveDialogBuilder dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			// Any exception from reading fields, registering or logging in is handed to
			// ErrorReporter instead of escaping the click handler.
			try
			{				
				ImmersiveDialogBuilder dialog = this.dialog;
				if (dialog == null)
				{
					return;
				}

				View view = dialog.getView();
				if (view == null)
				{
					return;
				}
				
				// All three inputs are trimmed, so leading or trailing spaces in the password are
				// dropped both for registering and for the automatic login.
				String userName = ((EditText) view.findViewById(R.id.userName)).getText().toString().trim();
				String password = ((AcsEditText) view.findViewById(R.id.password)).getText().toString().trim();
				String verificationCode = ((AcsEditText) view.findViewById(R.id.veriCode_1)).getText().toString().trim();
				
				AcsReqUserRegisterVO acsUserRegistered = new AcsReqUserRegisterVO();
				acsUserRegistered.setUserName(userName);
				acsUserRegistered.setPassword(password);
				acsUserRegistered.setVerificationCode(verificationCode);
				acsUserRegistered.setUserType(RegisterDialog.this.userType.getCode());			

				// A result of zero or less counts as failure: the method returns with the panel
				// still open and its fields intact, so the user can edit and submit again.
				long ret = LoginManager.getInstance().register(acsUserRegistered);
				if (ret <= 0)
				{
					return;
				}
				
				// 注册成功自动登陆
				AcsReqUserLoginVO acsReqUserLogin = new AcsReqUserLoginVO();
		        // The login request copies its fields from the register request rather than
		        // re-reading the views, so it carries exactly the type, name and trimmed password
		        // that were registered; the login result is not checked, and the panel closes and
		        // the toast shows either way.
		        acsReqUserLogin.setUserType(acsUserRegistered.getUserType());
		        acsReqUserLogin.setUserName(acsUserRegistered.getUserName());
		        acsReqUserLogin.setPassword(acsUserRegistered.getPassword());
		        
		        // 登陆
		        LoginManager.getInstance().login(acsReqUserLogin);
		        
		        // 关闭窗口
		        this.dialog.dismissDialog();
		        
		        // 成功提示
				ToastUtils.getInstance().showToast("尊敬的用户,您已注册成功.");
			}
			catch (Exception e)
			{
				// 错误报告
				ErrorReporter.getInstance().report(e);
			}
		}
	}
	
	private class DismissListener implements DialogInterface.OnDismissListener
	{
		private ImmersiveDialogBuilder dialog;

		// 构造
		public DismissListener(ImmersiveDialogBuilder dialog)
		{
			this.dialog = dialog;
		}

		@Override
		public void onDismiss(DialogInterface dialog)
		{
			// 回收
			try
			{
				// Runs on every dismissal, whether from the back button or after a successful
				// submit, clearing the static selection held by the 3D view.
				AcsD3OpenglView.selectedItem = null;
			}
			catch (Exception e)
			{
				// 错误报告
				ErrorReporter.getInstance().report(e);
			}
		}
	}
	
	public class BackButtonListener extends TapToggleListener
	{
		// 面板
		private ImmersiveDialogBuilder dialog;

		// 返回键
		private ImageButton backButton;
		
		// 构造
		public BackButtonListener(ImmersiveDialogBuilder dialog, ImageButton backButton)
		{
			this.dialog = dialog;
			this.backButton = backButton;
		}

		// override
		@Override
		protected void toggle()
		{
			super.toggle();

			// Shows the pressed image while touched; the panel is dismissed on tap up.
			this.backButton.setImageResource(R.drawable.regist_back_pressed);
		}

		// override
		@Override
		protected void onTapUp()
		{
			super.onTapUp();

			ImmersiveDialogBuilder dialog = this.dialog;
			if (dialog == null)
			{
				return;
			}
			
			// 关闭窗口
			dialog.dismissDialog();
		}
	}
	
	public class PasswordVisibilityListener extends TapToggleListener
	{
		private ImmersiveDialogBuilder dialog;

		private TextView passwordView;
		
		private AcsEditText passwordField;

		// 构造
		public PasswordVisibilityListener(ImmersiveDialogBuilder dialog, TextView passwordView, AcsEditText passwordField)
		{
			this.dialog = dialog;
			this.passwordView = passwordView;
			this.passwordField = passwordField;
		}

		// override
		@Override
		protected void toggle()
		{
			super.toggle();
			
			// Amber marks the toggled, visible state and medium gray the hidden state.
			this.passwordView.setBackgroundColor(this.toggled ? ColorRgba.AMBER_HEX : ColorRgba.MEDIUM_GRAY_HEX);
		}

		// override
		@Override
		protected void onTapUp()
		{
			super.onTapUp();
			
			// 密码可见可不见
			int inputType = this.toggled ?
				InputType.TYPE_CLASS_TEXT :
				(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			// setInputType replaces the whole type, so TYPE_CLASS_TEXT is kept in both branches;
			// toggled shows plain text, untoggled restores the password variation the constructor
			// sets first.
			this.passwordField.setInputType(inputType);
		}
	}
	
	public class SendCodeListener extends TapToggleListener
	{
		// 面板
		private ImmersiveDialogBuilder dialog;

		private TextView codeButton;
		
		// 锁定
		private boolean sending = false;

		// 构造
		public SendCodeListener(ImmersiveDialogBuilder dialog, TextView codeButton)
		{
			this.dialog = dialog;
			this.codeButton = codeButton;
		}

		// override
		@Override
		protected void toggle()
		{
			super.toggle();
			
			// Turns amber on touch; only the countdown's final tick sets it back to medium gray.
			this.codeButton.setBackgroundColor(ColorRgba.AMBER_HEX);
		}

		// override
		@Override
		protected void onTapUp()
		{
			super.onTapUp();
			
			// 正在发送
			if (this.sending)
			{
				// sending is set only after sendVerificationCode returns true and cleared by the
				// countdown's last tick, so taps during the countdown are ignored while a failed
				// send leaves the button usable at once.
				return;
			}
			
			ImmersiveDialogBuilder dialog = this.dialog;
			if (dialog == null)
			{
				return;
			}

			View view = dialog.getView();
			if (view == null)
			{
				return;
			}
			
			// 用户名
			String userName = ((EditText) view.findViewById(R.id.userName)).getText().toString().trim();
			
			AcsVerificationCodeVO verificationCode = new AcsVerificationCodeVO();
			verificationCode.setUserName(userName);
			verificationCode.setUserType(RegisterDialog.this.userType.getCode());
			verificationCode.setSenceType(AcsSceneEnum.REGISTER_USER.getValue());
			
	        // 发送验证码
	        boolean ret = LoginManager.getInstance().sendVerificationCode(verificationCode);
	        if (!ret)
	        {        	
	        	return;
	        }
	        
	        // 倒计时60秒
			this.sending = true;
			
			// Runs with no initial delay and then every 1000 ms on the timer's own thread; the
			// timer is final so tick can cancel it from inside the task.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask()
			{
				private int secondsLeft = 60;

				// Views must only be changed on the UI thread, so each timer run just posts tick
				// to the button, which runs it there.
				@Override
				public void run()
				{
					// 在界面线程中修改按钮文字
					SendCodeListener.this.codeButton.post(this::tick);
				}

				// Trace: the first tick shows "60s" and leaves 59; the tick at about 59 s shows
				// "1s", drops the count to 0 and at once resets the label, so the visible
				// countdown runs from 60s to 2s.
				private void tick()
				{
					// 显示
					SendCodeListener.this.codeButton.setText(this.secondsLeft + "s");

					// 减少计时
					this.secondsLeft--;

					// Reaching zero releases the lock, restores the label and gray background, and
					// cancels the timer so no further ticks are scheduled.
					if (this.secondsLeft <= 0)
					{
						// 取消
						SendCodeListener.this.sending = false;
						
						// 获取
						SendCodeListener.this.codeButton.setText("获取");
						
						SendCodeListener.this.codeButton.setBackgroundColor(ColorRgba.MEDIUM_GRAY_HEX);
							
						// 取消
						timer.cancel();
					}
				}
			}, 0, 1000);						
		}
	}
	
	public class PersonalTabListener extends TapToggleListener
	{
		// 面板
		private ImmersiveDialogBuilder dialog;

		private TextView personalTab;
		
		private TextView companyTab;

		// 构造
		public PersonalTabListener(ImmersiveDialogBuilder dialog, TextView personalTab, TextView companyTab)
		{
			this.dialog = dialog;
			this.personalTab = personalTab;
			this.companyTab = companyTab;
		}

		// override
		@Override
		protected void toggle()
		{
			super.toggle();
			
		}

		// override
		@Override
		protected void onTapUp()
		{
			super.onTapUp();

			// Sets the shared type used by later code and register requests; the tapped tab turns
			// amber and bold, the other silver and normal.
			RegisterDialog.this.userType = OwnerType.PERSONAL;
			
			this.personalTab.setTextColor(ColorRgba.AMBER_HEX);
			this.personalTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

			this.companyTab.setTextColor(ColorRgba.SILVER_HEX);
			this.companyTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
	}
	
	public class CompanyTabListener extends TapToggleListener
	{
		// 面板
		private ImmersiveDialogBuilder dialog;

		private TextView personalTab;
		
		private TextView companyTab;

		// 构造
		public CompanyTabListener(ImmersiveDialogBuilder dialog, TextView personalTab, TextView companyTab)
		{
			this.dialog = dialog;
			this.personalTab = personalTab;
			this.companyTab = companyTab;
		}

		// override
		@Override
		protected void toggle()
		{
			super.toggle();
			
		}

		// override
		@Override
		protected void onTapUp()
		{
			super.onTapUp();

			// Mirrors the personal tab: sets COMPANY and moves the highlight to the company tab.
			RegisterDialog.this.userType = OwnerType.COMPANY;
			
			this.companyTab.setTextColor(ColorRgba.AMBER_HEX);
			this.companyTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

			this.personalTab.setTextColor(ColorRgba.SILVER_HEX);
			this.personalTab.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
		}
	}
	
	// 构造
	public RegisterDialog()
	{
		// 安卓界面
		MainOverlayActivity activity = AppInfo.getInstance().getClient();

		// 填充面板
		View view = LayoutInflater.from(activity).inflate(R.layout.dialog_register, null);
		// Kept in the field for showDialog and passed to every listener, which reach the inflated
		// view through getView or dismiss through it.
		TogglePanel dialog = this.dialog = new TogglePanel(activity, view, false);
		this.dialog.setOnDismissListener(new DismissListener(dialog));

		// 回退按钮
		ImageButton backButton = (ImageButton) view.findViewById(R.id.backButton);
		backButton.setOnTouchListener(new BackButtonListener(dialog, backButton));		
		
		// 密码
		AcsEditText passwordField = (AcsEditText) view.findViewById(R.id.password);
		passwordField.applyFilters();
		// Starts masked, matching the untoggled branch of PasswordVisibilityListener, so the first
		// tap on the visibility control reveals the text.
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
		// 密码可见
		TextView passwordView = (TextView) view.findViewById(R.id.passwordVisibility);
		passwordView.setOnTouchListener(new PasswordVisibilityListener(dialog, passwordView, passwordField));		
		
		// 获取验证码
		TextView codeButton = (TextView) view.findViewById(R.id.getCode);
		codeButton.setOnTouchListener(new SendCodeListener(dialog, codeButton));
		
		AcsEditText codeField = (AcsEditText) view.findViewById(R.id.veriCode_1);
		codeField.applyFilters();
		
		// 个人
		TextView personalTab = (TextView) view.findViewById(R.id.ownerTypePersonal);
		
		// 企业
		TextView companyTab = (TextView) view.findViewById(R.id.ownerTypeCompany);
		
		// Each tab listener gets both views so it can highlight itself and dim the other.
		personalTab.setOnTouchListener(new PersonalTabListener(dialog, personalTab, companyTab));
		companyTab.setOnTouchListener(new CompanyTabListener(dialog, personalTab, companyTab));

		// 提交
		Button submitButton = (Button) view.findViewById(R.id.registber_go);
		submitButton.setOnClickListener(new SubmitClickListener(dialog));
		
		dialog.setPanelWidth(0);
		dialog.setPanelHeight(0);
	}

	public void showDialog()
	{
		this.dialog.show();
	}	
}
