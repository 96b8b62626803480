/*
 * Shows a membership purchase panel with three period options: month, quarter and year, each a
 * radio button inside a row layout. The constructor selects month, strikes through the three
 * standard-price labels, and makes part of the notice text a link to MemberManager's membership
 * dialog. updatePeriods stores the period list and fills in the prices for each option that has a
 * matching entry. PeriodTabTouchListener keeps exactly one option checked and highlighted.
 * PurchaseClickListener maps the checked radio back to a period and passes that period's id to
 * MemberManager.
 */
package app.member.dialog;

import com.jalbevik.acs.R;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbevik.acs.common.vo.load.AcsMemberPeriodEnum;
import com.jalbevik.acs.common.vo.load.AcsUserMemberPeriod;
import com.jalbevik.acs.d3.view.AcsD3OpenglView;

import app.account.MemberManager;
import app.dialog.TogglePanel;
import app.floorplan.ColorRgba;
import app.error.ErrorReporter;
import app.overlay2.MainOverlayActivity;
import app.overlay2.TapToggleListener;
import app.util.AppInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 会员购买面板
 */
public class MemberPurchaseDialog
{
    /**
     * Panel shared by all listeners and read by updatePeriods to find the price labels.
     */
    private TogglePanel dialog = null;

    /**
     * The row layouts carry the background highlight. The radio buttons carry the selection state
     * that resolveSelectedPeriodType reads.
     */
    private RelativeLayout monthLayout = null;

    private RelativeLayout quarterLayout = null;
    private RelativeLayout yearLayout = null;

    private RadioButton monthRadio = null;
    private RadioButton quarterRadio = null;
    private RadioButton yearRadio = null;

    /**
     * Starts empty, so findPeriod returns null and a purchase does nothing until updatePeriods
     * supplies data.
     */
    private List<AcsUserMemberPeriod> periods = new ArrayList<AcsUserMemberPeriod>();


    public MemberPurchaseDialog()
    {
        try
        {
            MainOverlayActivity client = AppInfo.getInstance().getClient();

            LayoutInflater layoutInflater = LayoutInflater.from(client);
            View view = layoutInflater.inflate(R.layout.o2_panel_member_purchase, null);

            this.dialog = new TogglePanel(client, view, false);
            this.dialog.setOnDismissListener(new PurchaseDismissListener(this.dialog));

            ImageButton closeBtn = (ImageButton) view.findViewById(R.id.panelCloseBtn);
            closeBtn.setOnTouchListener(new CloseTouchListener(this.dialog, closeBtn));

            this.monthLayout = (RelativeLayout) view.findViewById(R.id.purchseMonthLayout);
            this.monthRadio = (RadioButton) view.findViewById(R.id.purchseMonthRadio);
            // The same listener instance is set on the radio button and on its row, so a tap on
            // either one selects the same option.
            PeriodTabTouchListener monthListener = new PeriodTabTouchListener(this.dialog, this.monthRadio, this.monthLayout);
            this.monthRadio.setOnTouchListener(monthListener);
            this.monthLayout.setOnTouchListener(monthListener);
            // Month is the initial selection: checked on a dark gray row, while quarter and year
            // start unchecked on black. This matches the MONTH fallback in
            // resolveSelectedPeriodType.
            this.monthRadio.setChecked(true);
            monthLayout.setBackgroundColor(ColorRgba.DARK_GRAY_HEX);
            TextView monthStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseMonthStandardPriceLabel);
            // Strike-through and anti-alias are combined in one call because setFlags replaces all
            // existing flags.
            monthStandardPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            this.quarterLayout = (RelativeLayout) view.findViewById(R.id.purchseQuarterLayout);
            this.quarterRadio = (RadioButton) view.findViewById(R.id.purchseQuarterRadio);
            PeriodTabTouchListener quarterListener = new PeriodTabTouchListener(this.dialog, this.quarterRadio, this.quarterLayout);
            this.quarterRadio.setOnTouchListener(quarterListener);
            this.quarterLayout.setOnTouchListener(quarterListener);
            this.quarterRadio.setChecked(false);
            quarterLayout.setBackgroundColor(ColorRgba.BLACK_HEX);
            TextView quarterStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseQuarterStandardPriceLabel);
            quarterStandardPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            this.yearLayout = (RelativeLayout) view.findViewById(R.id.purchseYearLayout);
            this.yearRadio = (RadioButton) view.findViewById(R.id.purchseYearRadio);
            PeriodTabTouchListener yearListener = new PeriodTabTouchListener(this.dialog, this.yearRadio, this.yearLayout);
            this.yearRadio.setOnTouchListener(yearListener);
            this.yearLayout.setOnTouchListener(yearListener);
            this.yearRadio.setChecked(false);
            yearLayout.setBackgroundColor(ColorRgba.BLACK_HEX);
            TextView yearStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseYearStandardPriceLabel);
            yearStandardPriceLabel.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

            Button submitBtn = (Button) view.findViewById(R.id.purchaseBuyBtn);
            submitBtn.setOnClickListener(new PurchaseClickListener(this.dialog));

            TextView aboutLabel = (TextView) view.findViewById(R.id.purchaseAboutLabel);

            SpannableString spanableInfo = new SpannableString("请阅会员支付协议详情");
            // Opens the membership dialog when the linked text is tapped.
            ClickableSpan cs = new ClickableSpan()
            {
                @Override
                public void onClick(View view)
                {
                    MemberManager.getInstance().showMemberDialog();
                }

                @Override
                public void updateDrawState(TextPaint paint)
                {
                    super.updateDrawState(paint);
                    // Draws the link white and underlined, whatever color the label uses.
                    paint.setColor(Color.WHITE);
                    paint.setUnderlineText(true);
                }
            };
            // The span runs from index 2 up to index 10, exclusive, which covers the last eight of
            // the ten characters. The first two stay plain. EXCLUSIVE_EXCLUSIVE leaves text
            // inserted at either edge outside the link.
            spanableInfo.setSpan(cs, 2, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            aboutLabel.setText(spanableInfo);
            // LinkMovementMethod is needed for the ClickableSpan to receive taps. Without it,
            // onClick never fires.
            aboutLabel.setMovementMethod(LinkMovementMethod.getInstance());

            this.dialog.setPanelWidth(0);
            this.dialog.setPanelHeight(0);
        }
        catch (Exception ex)
        {
            // Construction errors are reported, not thrown, so some of the fields may still be
            // null afterwards.
            ErrorReporter.getInstance().report(ex);
        }
    }

    /**
     * Scans the list in order and returns the first period whose type converts to the given enum
     * value. Returns null when the list is empty or has no match. If two periods share a type, the
     * later one is never used.
     */
    private AcsUserMemberPeriod findPeriod(AcsMemberPeriodEnum ampe)
    {
        for (AcsUserMemberPeriod period : this.periods)
        {
            if (AcsMemberPeriodEnum.valueOf(period.getType()) == ampe)
            {
                return period;
            }
        }
        return null;
    }

    /**
     * Checks month, then quarter, then year. Returns MONTH if none is checked, so a purchase falls
     * back to the monthly period.
     */
    private AcsMemberPeriodEnum resolveSelectedPeriodType()
    {
        if (this.monthRadio.isChecked())
        {
            return AcsMemberPeriodEnum.MONTH;
        }
        if (this.quarterRadio.isChecked())
        {
            return AcsMemberPeriodEnum.QUARTER;
        }
        if (this.yearRadio.isChecked())
        {
            return AcsMemberPeriodEnum.YEAR;
        }
        return AcsMemberPeriodEnum.MONTH;
    }

    /**
     * Leaves both labels unchanged when no period matches, so they keep their layout text. For
     * example, a period with promoted price 30, standard price 45 and remark "month" shows
     * "¥30/month" and "¥45/month".
     */
    private void showPrices(AcsMemberPeriodEnum ampe, TextView promotedPriceLabel, TextView standardPriceLabel)
    {
        AcsUserMemberPeriod period = this.findPeriod(ampe);
        if (period == null)
        {
            return;
        }

        promotedPriceLabel.setText("¥" + period.getPricePromoted() + "/" +period.getRemark());
        standardPriceLabel.setText("¥" + period.getPriceStandard() + "/" + period.getRemark());
    }

    /**
     * Replaces the stored list reference before touching the view, so purchases use the new list
     * even if the view is missing. The list must be non-null, because findPeriod iterates over it.
     * Options with no entry keep their previous text.
     */
    public void updatePeriods(List<AcsUserMemberPeriod> periods)
    {
        this.periods = periods;

        View view = this.dialog.getView();
        if (view == null)
        {
            return;
        }

        TextView monthPromotedPriceLabel = (TextView) view.findViewById(R.id.purchaseMonthPromotedPriceLabel);
        TextView monthStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseMonthStandardPriceLabel);
        // Each option is looked up separately, so an incomplete list fills in only the matching
        // rows.
        this.showPrices(AcsMemberPeriodEnum.MONTH, monthPromotedPriceLabel, monthStandardPriceLabel);

        TextView quarterPromotedPriceLabel = (TextView) view.findViewById(R.id.purchaseQuarterPromotedPriceLabel);
        TextView quarterStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseQuarterStandardPriceLabel);
        this.showPrices(AcsMemberPeriodEnum.QUARTER, quarterPromotedPriceLabel, quarterStandardPriceLabel);

        TextView yearPromotedPriceLabel = (TextView) view.findViewById(R.id.purchaseYearPromotedPriceLabel);
        TextView yearStandardPriceLabel = (TextView) view.findViewById(R.id.purchaseYearStandardPriceLabel);
        this.showPrices(AcsMemberPeriodEnum.YEAR, yearPromotedPriceLabel, yearStandardPriceLabel);
    }

    /**
     * Requires the constructor to have assigned the panel.
     */
    public void showDialog()
    {
        this.dialog.show();
    }


    /**
     * Runs when the panel is dismissed. It clears the 3D view's static selected item.
     */
    private class PurchaseDismissListener implements DialogInterface.OnDismissListener
    {
        private TogglePanel dialog = null;


        public PurchaseDismissListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onDismiss(DialogInterface dialog)
        {
            try
            {
                // Errors while clearing the selection are reported, so they do not propagate out
                // of the dismiss callback.
                AcsD3OpenglView.selectedItem = null;
            }
            catch (Exception ex)
            {
                ErrorReporter.getInstance().report(ex);
            }
        }
    }


    /**
     * Makes its own option the single selected one. One instance serves both the radio button and
     * its row.
     */
    public class PeriodTabTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private RadioButton radio = null;
        private RelativeLayout layout = null;


        public PeriodTabTouchListener(TogglePanel dialog, RadioButton radio, RelativeLayout layout)
        {
            this.dialog = dialog;
            this.radio = radio;
            this.layout = layout;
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

            // Clears all three options first and then checks this one. Doing it in the other order
            // would uncheck the option just chosen.
            MemberPurchaseDialog.this.monthRadio.setChecked(false);
            MemberPurchaseDialog.this.quarterRadio.setChecked(false);
            MemberPurchaseDialog.this.yearRadio.setChecked(false);

            MemberPurchaseDialog.this.monthLayout.setBackgroundColor(ColorRgba.BLACK_HEX);
            MemberPurchaseDialog.this.quarterLayout.setBackgroundColor(ColorRgba.BLACK_HEX);
            MemberPurchaseDialog.this.yearLayout.setBackgroundColor(ColorRgba.BLACK_HEX);

            this.radio.setChecked(true);
            // Only the selected row turns dark gray. The other two were reset to black above.
            this.layout.setBackgroundColor(ColorRgba.DARK_GRAY_HEX);
        }
    };


    /**
     * Closes the purchase panel on tap-up. It does not buy anything.
     */
    public class CloseTouchListener extends TapToggleListener
    {
        private TogglePanel dialog = null;
        private ImageButton closeButton = null;


        public CloseTouchListener(TogglePanel dialog, ImageButton closeButton)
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
     * Buys the period that matches the checked option.
     */
    public class PurchaseClickListener implements View.OnClickListener
    {
        private TogglePanel dialog = null;


        public PurchaseClickListener(TogglePanel dialog)
        {
            this.dialog = dialog;
        }


        @Override
        public void onClick(View view)
        {
            try
            {
                AcsMemberPeriodEnum ampe = MemberPurchaseDialog.this.resolveSelectedPeriodType();
                AcsUserMemberPeriod period = MemberPurchaseDialog.this.findPeriod(ampe);
                // With no matching period, for example before updatePeriods has run, the click
                // ends and the panel stays open.
                if (period == null)
                {
                    return;
                }

                // Passes only the period id to MemberManager. The panel is dismissed immediately
                // after this call returns.
                MemberManager.getInstance().buyPeriod(period.getId());
                this.dialog.dismissDialog();
            }
            catch (Exception ex)
            {
                // Errors from the lookup or the purchase call are reported, not rethrown.
                ErrorReporter.getInstance().report(ex);
            }
        }
    }
}
