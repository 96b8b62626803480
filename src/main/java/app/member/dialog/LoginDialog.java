/*
 * Builds the login panel from a layout, attaches touch and click listeners to its views, and sends
 * the entered credentials to LoginManager. The constructor creates one TogglePanel and passes that
 * same panel to every listener, so each one can dismiss it or read its view. The personal and
 * company tab listeners write the enclosing userType field, and LoginClickListener reads it when
 * it builds the login request. The register and forgot-password labels dismiss this panel first
 * and then open a new panel of their own. The dismiss listener clears the 3D view's static
 * selected item when the panel goes away.
 */
package app.member.dialog;

import com.jalbevik.acs.R;
import android.content.DialogInterface;
import android.graphics.Paint;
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
 * Description: 用户登录面板
 */
public class LoginDialog
{
    /**
     * Panel shared by every listener. It stays null if the constructor throws before this
     * assignment, so showDialog depends on construction getting past that point.
     */
    private TogglePanel dialog = null;

    /**
     * Account type sent with the login request. It starts as PERSONAL and changes only when one of
     * the two tab listeners receives a tap.
     */
    private OwnerType userType = OwnerType.PERSONAL;


    public LoginDialog()
    {
        // Any failure while building the panel is reported rather than thrown, so the caller still
        // gets an object, but some of its wiring may be missing.
        try
        {
            MainOverlayActivity client = AppInfo.getInstance().getClient();

            LayoutInflater layoutInflater = LayoutInflater.from(client);
            // Inflated with no parent. The TogglePanel on the next line takes this view as its
            // content.
            View view = layoutInflater.inflate(R.layout.o2_panel_user_login, null);

            this.dialog = new TogglePanel(client, view, false);
            this.dialog.setOnDismissListener(new LoginDismissListener(this.dialog));

            ImageButton closeBtn = (ImageButton) view.findViewById(R.id.panelCloseBtn);
            closeBtn.setOnTouchListener(new LoginCloseTouchListener(this.dialog, closeBtn));

            // Filters are applied first. The input type is then forced to masked text, so the
            // password starts hidden. The visibility toggle switches between this type and plain
            // text.
            AcsEditText passEditText = (AcsEditText) view.findViewById(R.id.userPassEditText);
            passEditText.applyFilters();
            passEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            TextView passVisible = (TextView) view.findViewById(R.id.userPassVisible);
            // The toggle listener keeps a reference to the password field so it can change that
            // field's input type directly.
            passVisible.setOnTouchListener(new LoginPasswordVisibilityTouchListener(this.dialog, passVisible, passEditText));

            TextView userPersonal = (TextView) view.findViewById(R.id.userPersonalLabel);
            TextView userCompany = (TextView) view.findViewById(R.id.userCompanyLabel);

            // Each tab listener receives both labels, so it can highlight its own label and dim
            // the other.
            userPersonal.setOnTouchListener(new LoginPersonalTabTouchListener(this.dialog, userPersonal, userCompany));
            userCompany.setOnTouchListener(new LoginCompanyTabTouchListener(this.dialog, userPersonal, userCompany));

            TextView registerLabel = (TextView) view.findViewById(R.id.userLoginHereBtn);
            registerLabel.setOnTouchListener(new RegisterTouchListener(this.dialog, registerLabel));
            // setFlags replaces every paint flag with the underline flag alone. Anti-aliasing is
            // therefore switched back on in the next line, because it would otherwise be cleared.
            registerLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            registerLabel.getPaint().setAntiAlias(true);

            TextView forgotLabel = (TextView) view.findViewById(R.id.userLoginForgotLabel);
            forgotLabel.setOnTouchListener(new ForgotPasswordTouchListener(this.dialog, forgotLabel));
            forgotLabel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            forgotLabel.getPaint().setAntiAlias(true);

            Button loginBtn = (Button) view.findViewById(R.id.userLoginLoginBtn);
            // Login uses a plain click listener, while the other controls use TapToggleListener
            // touch handling.
            loginBtn.setOnClickListener(new LoginClickListener(this.dialog));

            this.dialog.setPanelWidth(0);
            this.dialog.setPanelHeight(0);
        }
        catch (Exception ex)
        {
            ErrorReporter.getInstance().report(ex);
        }
    }


    public void showDialog()
    {
        // Requires the constructor to have assigned the panel. Otherwise this call fails on a null
        // field.
        this.dialog.show();
    }


    /**
     * Runs whenever the panel reports a dismissal, whatever the route: close button, successful
     * login, or switching to the register or reset panel.
     */
    private class LoginDismissListener implements DialogInterface.OnDismissListener
    {
        private TogglePanel dialog = null;


        public LoginDismissListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onDismiss(DialogInterface dialog)
        {
            try
            {
                // Clears the 3D view's static selection, so no item stays selected after the panel
                // closes. Any error here is reported, so the dismissal continues.
                AcsD3OpenglView.selectedItem = null;
            }
            catch (Exception ex)
            {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }


    /**
     * Shows or hides the password field's text, based on the toggled flag inherited from
     * TapToggleListener.
     */
    public class LoginPasswordVisibilityTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView toggleTextView = null;
        private AcsEditText passEditText = null;


        public LoginPasswordVisibilityTouchListener(TogglePanel dialog, TextView toggleTextView, AcsEditText editText)
        {
            this.dialog = dialog;
            this.toggleTextView = toggleTextView;
            this.passEditText = editText;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            // The label's background shows the state: amber while toggled, medium gray otherwise.
            this.toggleTextView.setBackgroundColor(this.toggled ? ColorRgba.AMBER_HEX : ColorRgba.MEDIUM_GRAY_HEX);
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // When toggled, the field shows plain text and the password is visible. When not
            // toggled, the masked variation comes back. Only the input type changes, so the text
            // already entered stays in the field.
            this.passEditText.setInputType(this.toggled ? InputType.TYPE_CLASS_TEXT : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    };


    /**
     * Closes the login panel on tap-up. It does not send a login request.
     */
    public class LoginCloseTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private ImageButton closeButton = null;


        public LoginCloseTouchListener(TogglePanel dialog, ImageButton closeButton)
        {
            this.dialog = dialog;
            this.closeButton = closeButton;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            // Puts the close icon back to its normal image after the inherited toggle handling.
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
     * Selects the personal account type and restyles both tab labels to match.
     */
    public class LoginPersonalTabTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;

        private TextView personalLabel = null;
        private TextView companyLabel = null;


        public LoginPersonalTabTouchListener(TogglePanel dialog, TextView personalLabel, TextView companyLabel)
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

            // Written into the enclosing dialog, not this listener, so LoginClickListener reads
            // the same value.
            LoginDialog.this.userType = OwnerType.PERSONAL;

            this.personalLabel.setTextColor(ColorRgba.AMBER_HEX);
            // The active label becomes bold amber and the other becomes normal silver.
            // Typeface.create returns the styled variant of the default face.
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            this.personalLabel.setTypeface(tf);

            this.companyLabel.setTextColor(ColorRgba.SILVER_HEX);
            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            this.companyLabel.setTypeface(tf);
        }
    };


    /**
     * Mirror of the personal tab. It selects COMPANY and swaps the two labels' styles.
     */
    public class LoginCompanyTabTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;

        private TextView personalLabel = null;
        private TextView companyLabel = null;


        public LoginCompanyTabTouchListener(TogglePanel dialog, TextView personalLabel, TextView companyLabel)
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

            LoginDialog.this.userType = OwnerType.COMPANY;

            this.companyLabel.setTextColor(ColorRgba.AMBER_HEX);
            Typeface tf = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
            this.companyLabel.setTypeface(tf);

            this.personalLabel.setTextColor(ColorRgba.SILVER_HEX);
            tf = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);
            this.personalLabel.setTypeface(tf);
        }
    };


    /**
     * Reads the name and password from the panel's view and asks LoginManager to log in with them.
     */
    public class LoginClickListener implements View.OnClickListener
    {
        private TogglePanel dialog = null;


        public LoginClickListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onClick(View view)
        {
            try
            {
                // A missing panel or view ends the click silently. Nothing is sent and no message
                // appears.
                if (this.dialog == null)
                {
                    return;
                }

                View dialogView = this.dialog.getView();
                if (dialogView == null)
                {
                    return;
                }

                EditText userEditText = (EditText) dialogView.findViewById(R.id.userNameEditText);
                // Both values are trimmed, so "  alice " is sent as "alice". Spaces at either end
                // of a password are also removed before sending.
                String userName = userEditText.getText().toString().trim();

                AcsEditText passEditText = (AcsEditText) dialogView.findViewById(R.id.userPassEditText);
                String password = passEditText.getText().toString().trim();

                AcsReqUserLoginVO vo = new AcsReqUserLoginVO();
                vo.setUserName(userName);
                vo.setPassword(password);
                // Sends the code of whichever tab was tapped last, or PERSONAL if neither tab has
                // been tapped.
                vo.setUserType(LoginDialog.this.userType.getCode());

                // If login returns false, the click stops here. The panel stays open with its
                // fields intact, so the user can retry.
                boolean result = LoginManager.getInstance().login(vo);
                if (!result)
                {
                    return;
                }

                // The panel is dismissed before the success toast is shown.
                this.dialog.dismissDialog();

                ToastUtils.getInstance().showToast("尊敬的用户,您已登录成功.");
            }
            catch (Exception ex)
            {
                // Errors from the view lookups or the login call are reported, not rethrown.
                ErrorReporter.getInstance().report(ex);
            }
        }
    }


    /**
     * Leaves the login panel and opens the reset-password panel.
     */
    public class ForgotPasswordTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView forgotLabel = null;


        public ForgotPasswordTouchListener(TogglePanel dialog, TextView forgotLabel)
        {
            this.dialog = dialog;
            this.forgotLabel = forgotLabel;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            // Turns the label amber as tap feedback.
            this.forgotLabel.setTextColor(ColorRgba.AMBER_HEX);
        }

        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // Dismisses this panel before opening the reset panel, so the two are not shown
            // together. A new reset panel is built on every tap.
            this.dialog.dismissDialog();

            ResetPasswordDialog dialog = new ResetPasswordDialog();
            dialog.showDialog();
        }
    };


    /**
     * Leaves the login panel and opens a new registration panel.
     */
    public class RegisterTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private TextView registerLabel = null;


        public RegisterTouchListener(TogglePanel dialog, TextView registerLabel)
        {
            this.dialog = dialog;
            this.registerLabel = registerLabel;
        }


        @Override
        protected void toggle()
        {
            super.toggle();

            this.registerLabel.setTextColor(ColorRgba.AMBER_HEX);
        }


        @Override
        protected void onTapUp()
        {
            super.onTapUp();

            // Dismisses before opening, in the same order the forgot-password listener uses.
            this.dialog.dismissDialog();

            RegisterDialog dialog = new RegisterDialog();
            dialog.showDialog();
        }
    };
}
