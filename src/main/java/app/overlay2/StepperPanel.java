package app.overlay2;

import com.jalbevik.acs.R;
import com.jalbevik.acs.common.component.AcsImageButton;
import com.jalbevik.acs.common.component.AcsSizeEditText;

/**
 * Ties a numeric edit field to two step buttons and keeps each button's enabled state in line with
 * the value.
 */
public class StepperPanel {

  // Members
  private MainOverlayActivity owner = null;

  private AcsSizeEditText valueEdit = null;
  private AcsImageButton upButton = null;
  private AcsImageButton downButton = null;

  private boolean enabled = true;
  private ItemStateAccessor stepper = new DefaultStepper();

  // --------------------------------------------------------- //
  // File: Callback Classes                                    //
  // --------------------------------------------------------- //

  public class UpPressListener implements VisibilityCallback {
    /**
     * The up button sends a decrease message. The down button is re-enabled because the value left
     * that end, and up is disabled once canDecrease is false.
     */
    private void stepUp() {
      if (valueEdit == null) return;

      valueEdit.sendDecreaseMessage();

      if (downButton != null) downButton.sendStateMessage(true);

      if (valueEdit.canDecrease()) return;

      if (upButton != null) upButton.sendStateMessage(false);
    }

    @Override
    public void onShow() {
      // Both visibility callbacks step, so either one moves the value once.
      stepUp();
    }

    @Override
    public void onHide() {
      stepUp();
    }
  }

  public class DownPressListener implements VisibilityCallback {
    /**
     * Mirror of stepUp: sends an increase, re-enables up, and disables down once canIncrease is
     * false.
     */
    private void stepDown() {
      if (valueEdit == null) return;

      valueEdit.sendIncreaseMessage();

      if (upButton != null) upButton.sendStateMessage(true);

      if (valueEdit.canIncrease()) return;

      if (downButton != null) downButton.sendStateMessage(false);
    }

    @Override
    public void onShow() {
      stepDown();
    }

    @Override
    public void onHide() {
      stepDown();
    }
  }

  // --------------------------------------------------------- //
  // File: Constructor                                         //
  // --------------------------------------------------------- //

  public StepperPanel(MainOverlayActivity owner,
                      AcsSizeEditText valueEdit,
                      AcsImageButton up,
                      AcsImageButton down,
                      String label) {
    this.owner = owner;

    this.valueEdit = valueEdit;
    // Null widgets are tolerated here and in the listeners. getValue and the setters below assume
    // all three are non-null.
    if (this.valueEdit != null) this.valueEdit.setUnit(label);

    // Config Up
    this.upButton = up;
    if (this.upButton != null) {
      upButton.setIdBmpOn(R.drawable.leftbutton_on);
      upButton.setIdBmpOff(R.drawable.leftbutton_off);
      upButton.setIdBmpDisable(R.drawable.leftbutton_disable);
      upButton.setListener(new UpPressListener());
    }

    // Config Down
    this.downButton = down;
    if (this.downButton != null) {
      downButton.setIdBmpOn(R.drawable.rightbutton_on);
      downButton.setIdBmpOff(R.drawable.rightbutton_off);
      downButton.setIdBmpDisable(R.drawable.rightbutton_disable);
      downButton.setListener(new DownPressListener());
    }
  }

  // --------------------------------------------------------- //
  // File: Public Methods                                      //
  // --------------------------------------------------------- //

  public int getValue() {
    return valueEdit.getValue();
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
    this.valueEdit.setEnabled(enabled);

    this.upButton.sendStateMessage(enabled);
    this.downButton.sendStateMessage(enabled);
  }

  public void setDownEnabled(boolean enabled) {
    this.downButton.sendStateMessage(enabled);
  }

  public void setUpEnabled(boolean enabled) {
    this.upButton.sendStateMessage(enabled);
  }

  public void setStepper(ItemStateAccessor stepper) {
    this.stepper = stepper;
    // Replaces DefaultStepper and also installs it on the edit field when one is present.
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
