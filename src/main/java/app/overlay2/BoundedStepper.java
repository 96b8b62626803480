package app.overlay2;

/**
 * Steps up by one while below 10000 and down by one while above 1.
 * A tap on the field goes to onEdit and onTap, a changed value to onValueChanged; subclasses
 * override them.
 */
public class BoundedStepper implements ItemStateAccessor {

  @Override
  public boolean canDecrease(int nItems) {
    return nItems > 1;
  }

  @Override
  public int nextValue(int nItems) {
    if (!canIncrease(nItems)) {
      return nItems;
    }

    return nItems + 1;
  }

  @Override
  public int previousValue(int nItems) {
    if (!canDecrease(nItems)) {
      return nItems;
    }

    return nItems - 1;
  }

  @Override
  public boolean canIncrease(int nItems) {
    return nItems < 10000;
  }

  // The field was tapped: onEdit, then onTap
  @Override
  public void fieldClicked(int value) {
    onEdit(value);
    onTap(value);
  }

  // The value changed
  @Override
  public void valueChanged(int value) {
    onValueChanged(value);
  }

  public void onEdit(int value) {
  }

  public void onTap(int value) {
  }

  public void onValueChanged(int value) {
  }
}
