/*
 * Joins a numeric edit field and two image buttons into one stepper control. The constructor gives
 * the field its unit label, sets the left and right button images, and attaches UpPressListener to
 * the decrease button and DownPressListener to the increase button. Each listener steps the field
 * through its send methods, then sets the enabled state of the buttons from the field's
 * canDecrease or canIncrease. The public setters pass the value and the enabled state straight to
 * the widgets. setStepper hands the field an ItemStateAccessor as its listener.
 */
package app.overlay2;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.common.component.AcsSizeEditText;

public class StepperPanel {

  // Members
  private MainOverlayActivity owner = null;

  private AcsSizeEditText valueEdit = null;
  private AcsImageButton decreaseButton = null;
  private AcsImageButton increaseButton = null;

  private boolean enabled = true;
  /**
   * Starts as DefaultStepper, which keeps values in 1..10000. setStepper replaces it and also
   * installs the new one on the edit field.
   */
  private ItemStateAccessor stepper = new DefaultStepper();

  // --------------------------------------------------------- //
  // File: Callback Classes                                    //
  // --------------------------------------------------------- //

  public class UpPressListener implements VisibilityCallback {
    /**
     * The decrease button sends a decrease message. The increase button is re-enabled because the value left
     * that end, and decrease is disabled once canDecrease is false.
     */
    private void decrement() {
      if (valueEdit == null) return;

      valueEdit.sendDecreaseMessage();

      if (increaseButton != null) increaseButton.sendStateMessage(true);

      if (valueEdit.canDecrease()) return;

      if (decreaseButton != null) decreaseButton.sendStateMessage(false);
    }

    @Override
    public void onShow() {
      // Both visibility callbacks run the same step, so either event from the decrease button
      // lowers the value once.
      decrement();
    }

    @Override
    public void onHide() {
      decrement();
    }
  }

  public class DownPressListener implements VisibilityCallback {
    /**
     * Mirror of decrement: sends an increase, re-enables decrease, and disables increase once canIncrease is
     * false.
     */
    private void increment() {
      if (valueEdit == null) return;

      valueEdit.sendIncreaseMessage();

      if (decreaseButton != null) decreaseButton.sendStateMessage(true);

      if (valueEdit.canIncrease()) return;

      if (increaseButton != null) increaseButton.sendStateMessage(false);
    }

    @Override
    public void onShow() {
      // As with the decrease button, either callback from the increase button raises the value
      // once.
      increment();
    }

    @Override
    public void onHide() {
      increment();
    }
  }

  // --------------------------------------------------------- //
  // File: Constructor                                         //
  // --------------------------------------------------------- //

  public StepperPanel(MainOverlayActivity owner,
                      AcsSizeEditText valueEdit,
                      AcsImageButton decrease,
                      AcsImageButton increase,
                      String label) {
    this.owner = owner;

    this.valueEdit = valueEdit;
    // The label becomes the field's unit. With a null field the label is dropped, and both
    // listeners return at once.
    if (this.valueEdit != null) this.valueEdit.setUnit(label);

    // Config decrease
    this.decreaseButton = decrease;
    if (this.decreaseButton != null) {
      decreaseButton.setIdBmpOn(R.drawable.leftbutton_on);
      decreaseButton.setIdBmpOff(R.drawable.leftbutton_off);
      decreaseButton.setIdBmpDisable(R.drawable.leftbutton_disable);
      // A listener is attached only to a button that is non-null; the null checks inside the
      // listeners cover a panel built without one of the buttons.
      decreaseButton.setListener(new UpPressListener());
    }

    // Config increase
    this.increaseButton = increase;
    if (this.increaseButton != null) {
      increaseButton.setIdBmpOn(R.drawable.rightbutton_on);
      increaseButton.setIdBmpOff(R.drawable.rightbutton_off);
      increaseButton.setIdBmpDisable(R.drawable.rightbutton_disable);
      increaseButton.setListener(new DownPressListener());
    }
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public int getValue() {
    // Unlike the constructor and the listeners, this getter and the setters below require the
    // field and both buttons to be non-null.
    return valueEdit.getValue();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    this.valueEdit.setEnabled(enabled);

    // Both buttons follow the panel state, so enabling turns both on even when the value sits at a
    // limit; setIncreaseEnabled or setDecreaseEnabled can then switch one of them off.
    this.decreaseButton.sendStateMessage(enabled);
    this.increaseButton.sendStateMessage(enabled);
  }

  public void setIncreaseEnabled(boolean enabled) {
    this.increaseButton.sendStateMessage(enabled);
  }

  public void setDecreaseEnabled(boolean enabled) {
    this.decreaseButton.sendStateMessage(enabled);
  }

  public void setStepper(ItemStateAccessor stepper) {
    this.stepper = stepper;
    if (this.valueEdit != null) this.valueEdit.setListener(stepper);
  }

  public void setValue(int value) {
    this.valueEdit.setValue(value);
  }

  // --------------------------------------------------------- //
  // File: Static Class: DefaultStepper                        //
  // --------------------------------------------------------- //

  public static class DefaultStepper implements ItemStateAccessor {
    @Override
    public void fieldClicked(int value) {
    }

    /**
     * DefaultStepper keeps values in 1..10000: up by one below 10000, down by one above 1.
     * fieldClicked and valueChanged do nothing.
     */
    @Override
    public int nextValue(int value) {
      // nextValue(9999) returns 10000, while nextValue(10000) and nextValue(12000) return their
      // input unchanged.
      if (!canIncrease(value)) {
        return value;
      }

      return (value + 1);
    }

    @Override
    public boolean canIncrease(int value) {
      return value < 10000;
    }

    @Override
    public boolean canDecrease(int value) {
      return value > 1;
    }

    @Override
    public int previousValue(int value) {
      // previousValue(2) returns 1; 1, 0 and negative values come back unchanged, while a value
      // above 10000 still drops by one, so 12000 gives 11999.
      if (!canDecrease(value)) {
        return value;
      }

      return (value - 1);
    }

    @Override
    public void valueChanged(int value) {
    }
  }

  // --------------------------------------------------------- //
  // File: End Of Class: StepperPanel                          //
  // --------------------------------------------------------- //
}
