/*
 * Each onClick builds a fresh PopupWindow around the same popupView and stores it in popupWindow,
 * then calls the subclass hook onPopupShown. Item listeners set up by bindItemClickListener read
 * popupWindow only when an item is tapped, so they always dismiss the latest window, and binding
 * may happen before the first show. bindItemClickListener does nothing while popupView is null or
 * the id is not found in it, and it assumes the bound view is a TextView.
 */
package app.overlay2;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.error.ErrorReporter;
import app.floorplan.DrawConstants;

/**
 * Click listener of a field's dropdown icon: shows the dropdown view under the field. A bound item
 * writes its text into the field and closes the dropdown; an item whose text is a signed number
 * ("+1", "-1") steps the field's value by it instead.
 */
public abstract class EditTextDropdown implements View.OnClickListener {

  // Members
  private EditText editText = null;
  private View popupView = null;
  private int popupWidth = 0;
  private PopupWindow popupWindow = null;

  public EditTextDropdown(EditText editText, View popupView, int popupWidth) {
    this.editText = editText;
    this.popupView = popupView;
    this.popupWidth = popupWidth;
  }

  protected abstract void onPopupShown(View popupView);

  protected void bindItemClickListener(int id) {
    if (popupView == null) return;
    View item = popupView.findViewById(id);
    if (item == null) return;
    item.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          String text = ((TextView) v).getText().toString().trim();
          // Example: field "12", item "-1" gives 12 + (-1) = "11"; item "+1" becomes "1" after the
          // replace, giving "13".
          if (text.startsWith("+") || text.startsWith("-")) {
            int value = Integer.parseInt(editText.getText().toString().trim());
            text = String.valueOf(value + Integer.parseInt(text.replace("+", "")));
          }
          editText.setText(text);
        } catch (Exception e) {
          ErrorReporter.getInstance().report(e);
        }
        if (popupWindow != null) popupWindow.dismiss();
      }
    });
  }

  @Override
  public void onClick(View v) {
    try {
      if (editText == null || popupView == null) return;
      // A View may have only one parent, and the previous popup's container can still hold it, so
      // it is detached before the new window adopts it.
      if (popupView.getParent() != null) ((ViewGroup) popupView.getParent()).removeView(popupView);
      // Width is the given pixel width and height wraps the content; the last argument makes the
      // window focusable.
      popupWindow = new PopupWindow(popupView, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
      popupWindow.setBackgroundDrawable(new ColorDrawable(DrawConstants.WHITE_OPAQUE));
      popupWindow.setOutsideTouchable(true);
      popupWindow.showAsDropDown(editText);
      onPopupShown(popupView);
    } catch (Exception e) {
      ErrorReporter.getInstance().report(e);
    }
  }
}
