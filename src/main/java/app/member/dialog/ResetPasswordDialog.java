/*
 * Shows a reset-password panel where the user enters an account name, a verification code and a
 * new password, then submits them to LoginManager. SendCodeTouchListener requests a code for the
 * name and the current account type. When that request succeeds, it starts a 60-second countdown
 * on the code button, and taps during the countdown are ignored. The personal and company tab
 * listeners set the shared userType field, which both the code request and the submit request
 * read. SubmitClickListener sets the new password and, when that succeeds, logs in with the same
 * credentials, closes the panel and shows a toast.
 */
package app.member.dialog;

import com.jalbevik.acs.R;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jalbevik.acs.common.component.AcsEditText;
import com.jalbevik.acs.common.vo.load.AcsReqUserLoginVO;
import com.jalbevik.acs.common.vo.load.AcsReqUserRegisterVO;
import com.jalbevik.acs.common.vo.load.AcsSceneEnum;
import com.jalbevik.acs.common.vo.load.AcsVerificationCodeVO;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import app.account.LoginManager;
import app.dialog.TogglePanel;
import app.util.ToastUtils;
import app.floorplan.ColorRgba;
import app.floorplan.OwnerType;
import app.error.ErrorReporter;
import app.overlay2.MainOverlayActivity;
import app.overlay2.TapToggleListener;
import app.util.AppInfo;

/**
 * Description: 重置密码面板
 */
public class ResetPasswordDialog
{
    /**
     * Panel shared by all listeners. The code and submit listeners use it to read the panel's
     * fields.
     */
    private TogglePanel dialog = null;

    /**
     * Account type used for both the code request and the password change. It starts as PERSONAL
     * and changes only when a tab receives a tap.
     */
    private OwnerType userType = OwnerType.PERSONAL;


    public ResetPasswordDialog()
    {
        // There is no try/catch here, so an exception from inflating the layout or wiring the
        // views reaches the caller, such as the forgot-password listener in LoginDialog.
        MainOverlayActivity client = AppInfo.getInstance().getClient();

        LayoutInflater layoutInflater = LayoutInflater.from(client);
        View view = layoutInflater.inflate(R.layout.o2_panel_user_reset, null);

        this.dialog = new TogglePanel(client, view, false);
        this.dialog.setOnDismissListener(new ResetDismissListener(this.dialog));

        ImageButton closeBtn = (ImageButton) view.findViewById(R.id.panelCloseBtn);
        closeBtn.setOnTouchListener(new ResetCloseTouchListener(this.dialog, closeBtn));

        AcsEditText passEditText = (AcsEditText) view.findViewById(R.id.userPassEditText);
        passEditText.applyFilters();
        // The password starts masked. The visibility toggle switches the field between this input
        // type and plain text.
        passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        TextView passVisible = (TextView) view.findViewById(R.id.userPassVisible);
        passVisible.setOnTouchListener(new PasswordVisibilityTouchListener(this.dialog, passVisible, passEditText));

        TextView codeBtn = (TextView) view.findViewById(R.id.userResetCodeBtn);
        // The code listener keeps a reference to this button so its countdown can rewrite the
        // button's text and background.
        codeBtn.setOnTouchListener(new SendCodeTouchListener(this.dialog, codeBtn));

        AcsEditText codeEditText = (AcsEditText) view.findViewById(R.id.userResetCodeEditText);
        // Only the filters are applied to the code field. Its input type comes from the layout.
        codeEditText.applyFilters();

        TextView userPersonal = (TextView) view.findViewById(R.id.userPersonalLabel);
        TextView userCompany = (TextView) view.findViewById(R.id.userCompanyLabel);

        // Each tab listener receives both labels, so it can highlight itself and dim the other.
        userPersonal.setOnTouchListener(new PersonalTabTouchListener(this.dialog, userPersonal, userCompany));
        userCompany.setOnTouchListener(new CompanyTabTouchListener(this.dialog, userPersonal, userCompany));

        Button submitBtn = (Button) view.findViewById(R.id.userResetSubmitBtn);
        submitBtn.setOnClickListener(new SubmitClickListener(this.dialog));

        this.dialog.setPanelWidth(0);
        this.dialog.setPanelHeight(0);
    }

    public void showDialog()
    {
        // Shows the panel that the constructor built.
        this.dialog.show();
    }


    /**
     * Runs when the panel is dismissed. It clears the 3D view's static selected item.
     */
    private class ResetDismissListener implements DialogInterface.OnDismissListener
    {
        private TogglePanel dialog = null;


        public ResetDismissListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onDismiss(DialogInterface dialog)
        {
            try
            {
                AcsD3OpenglView.selectedItem = null;
            }
            catch (Exception ex)
            {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }


    /**
     * Shows or hides the new password's text, based on the inherited toggled flag.
     */
    public class PasswordVisibilityTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView toggleTextView = null;
        private AcsEditText passEditText = null;


        public PasswordVisibilityTouchListener(TogglePanel dialog, TextView toggleTextView, AcsEditText editText)
        {
            this.dialog = dialog;
            this.toggleTextView = toggleTextView;
            this.passEditText = editText;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            // The background is amber while toggled and medium gray otherwise.
            this.toggleTextView.setBackgroundColor(this.toggled ? ColorRgba.AMBER_HEX : ColorRgba.MEDIUM_GRAY_HEX);
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // When toggled, the field shows plain text. Otherwise the masked variation comes back.
            // The text already entered is kept.
            this.passEditText.setInputType(this.toggled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    };


    /**
     * Requests a verification code and then runs a one-minute countdown on the button.
     */
    public class SendCodeTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView codeButton = null;

        /**
         * True from a successful code request until the countdown reaches zero. It blocks repeated
         * requests during that time.
         */
        private boolean counting = false;


        public SendCodeTouchListener(TogglePanel dialog, TextView codeButton)
        {
            this.dialog = dialog;
            this.codeButton = codeButton;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            // The button turns amber as tap feedback. Only the end of the countdown turns it back
            // to medium gray.
            this.codeButton.setBackgroundColor(ColorRgba.AMBER_HEX);
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // During a countdown the tap does nothing.
            if (this.counting)
            {
                return;
            }

            if (this.dialog == null)
            {
                return;
            }

            View view = this.dialog.getView();
            if (view == null)
            {
                return;
            }

            // Only the user name is read. The password and code fields are not needed to request a
            // code.
            EditText userEditText = (EditText) view.findViewById(R.id.userNameEditText);
            String userName = userEditText.getText().toString().trim();

            AcsVerificationCodeVO vo = new AcsVerificationCodeVO();
            vo.setUserName(userName);
            vo.setUserType(ResetPasswordDialog.this.userType.getCode());
            // The scene value marks this code request as one for a password reset.
            vo.setSenceType(AcsSceneEnum.RESET_PASSWORD.getValue());

            // If the request fails, no countdown starts and the button can be tapped again.
            boolean result = LoginManager.getInstance().sendVerificationCode(vo);
            if (!result)
            {
                return;
            }

            // Set before scheduling, so a tap that arrives before the first tick is still ignored.
            this.counting = true;

            java.util.Timer timer = new java.util.Timer();
            // The first run happens immediately and the rest follow every 1000 ms. Timer runs the
            // task on its own background thread, so button changes are posted to the view's
            // thread.
            timer.schedule(new java.util.TimerTask()
            {
                // secondsLeft is updated on the UI thread inside tick, and runsLeft on the timer
                // thread inside run. Both start at 60, so both stop after sixty ticks.
                private int secondsLeft = 60;

                private int runsLeft = 60;

                @Override
                public void run()
                {
                    // 在界面线程中修改按钮文字
                    SendCodeTouchListener.this.codeButton.post(this::tick);

                    // After sixty runs, the timer cancels itself from its own thread, so no more
                    // ticks are posted even if tick's own cancel has not run yet.
                    this.runsLeft--;
                    if (this.runsLeft <= 0)
                    {
                        timer.cancel();
                    }
                }

                // Trace: the first tick shows "60s" and leaves 59. The sixtieth tick shows "1s"
                // and drops the count to 0. That last tick restores the label and gray background,
                // clears counting and cancels the timer. Calling Timer.cancel again has no further
                // effect.
                private void tick()
                {
                    SendCodeTouchListener.this.codeButton.setText(this.secondsLeft + "s");

                    this.secondsLeft--;
                    if (this.secondsLeft <= 0)
                    {
                        SendCodeTouchListener.this.counting = false;

                        SendCodeTouchListener.this.codeButton.setText("获取");
                        SendCodeTouchListener.this.codeButton.setBackgroundColor(ColorRgba.MEDIUM_GRAY_HEX);

                        timer.cancel();
                    }
                }
            }, 0, 1000);
        }

    }


    /**
     * Closes the reset panel on tap-up.
     */
    public class ResetCloseTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private ImageButton closeButton = null;


        public ResetCloseTouchListener(TogglePanel dialog, ImageButton closeButton)
        {
            this.dialog = dialog;
            this.closeButton = closeButton;
        }


        @Override
        protected void toggle()
        {
            super.toggle();
            // Puts the close icon back to its normal image.
            this.closeButton.setImageResource(R.drawable.o2_ic_close_normal);
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // Without a panel there is nothing to dismiss, so the tap is ignored.
            if (this.dialog == null)
            {
                return;
            }

            this.dialog.dismissDialog();
        }
    };


    /**
     * Selects the personal account type and restyles both tab labels.
     */
    public class PersonalTabTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView personalLabel = null;
        private TextView companyLabel = null;


        public PersonalTabTouchListener(TogglePanel dialog, TextView personalLabel, TextView companyLabel)
        {
            this.dialog = dialog;

            this.personalLabel = personalLabel;
            this.companyLabel = companyLabel;
        }


        @Override
        protected void toggle()
        {
            super.toggle();
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // Written into the enclosing dialog, so the code and submit listeners read it.
            ResetPasswordDialog.this.userType = OwnerType.PERSONAL;

            this.personalLabel.setTextColor(ColorRgba.AMBER_HEX);
            // The active label becomes bold amber and the other becomes normal silver.
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            this.personalLabel.setTypeface(tf);

            this.companyLabel.setTextColor(ColorRgba.SILVER_HEX);
            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            this.companyLabel.setTypeface(tf);
        }
    };


    /**
     * Mirror of the personal tab. It selects COMPANY and swaps the label styles.
     */
    public class CompanyTabTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView personalLabel = null;
        private TextView companyLabel = null;


        public CompanyTabTouchListener(TogglePanel dialog, TextView personalLabel, TextView companyLabel)
        {
            this.dialog = dialog;

            this.personalLabel = personalLabel;
            this.companyLabel = companyLabel;
        }


        @Override
        protected void toggle()
        {
            super.toggle();
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            ResetPasswordDialog.this.userType = OwnerType.COMPANY;

            this.companyLabel.setTextColor(ColorRgba.AMBER_HEX);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            this.companyLabel.setTypeface(tf);

            this.personalLabel.setTextColor(ColorRgba.SILVER_HEX);
            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            this.personalLabel.setTypeface(tf);
        }
    };


    /**
     * Sends the name, new password and code to change the password, then logs in with them.
     */
    public class SubmitClickListener implements View.OnClickListener
    {
        private TogglePanel dialog = null;


        public SubmitClickListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onClick(View view)
        {
            try
            {
                // A missing panel or view ends the click silently.
                if (this.dialog == null)
                {
                    return;
                }

                View dialogView = this.dialog.getView();
                if (dialogView == null)
                {
                    return;
                }

                // All three values are trimmed, so spaces at either end never reach the request,
                // including in the new password.
                EditText userEditText = (EditText) dialogView.findViewById(R.id.userNameEditText);
                String userName = userEditText.getText().toString().trim();

                AcsEditText passEditText = (AcsEditText) dialogView.findViewById(R.id.userPassEditText);
                String password = passEditText.getText().toString().trim();

                AcsEditText codeEditText = (AcsEditText) dialogView.findViewById(R.id.userResetCodeEditText);
                String code = codeEditText.getText().toString().trim();

                // The register request object carries name, password, code and type into
                // setPassword.
                AcsReqUserRegisterVO vo = new AcsReqUserRegisterVO();
                vo.setUserName(userName);
                vo.setPassword(password);
                vo.setVerificationCode(code);
                vo.setUserType(ResetPasswordDialog.this.userType.getCode());

                // If the password change fails, the click stops here and the panel stays open for
                // another attempt.
                boolean result = LoginManager.getInstance().setPassword(vo);
                if (!result)
                {
                    return;
                }

                // The login request is copied from the submitted request, so the login uses
                // exactly the values just sent.
                AcsReqUserLoginVO loginVo = new AcsReqUserLoginVO();
                loginVo.setUserType(vo.getUserType());
                loginVo.setUserName(vo.getUserName());
                loginVo.setPassword(vo.getPassword());

                // The login result is not checked. The panel closes and the toast appears either
                // way after a successful password change.
                LoginManager.getInstance().login(loginVo);

                this.dialog.dismissDialog();

                ToastUtils.getInstance().showToast("尊敬的用户,您的密码已修改成功.");
            }
            catch (Exception ex)
            {
                // Errors from the lookups or either LoginManager call are reported, not rethrown.
                ErrorReporter.getInstance().report(ex);
            }
        }
    }
}
