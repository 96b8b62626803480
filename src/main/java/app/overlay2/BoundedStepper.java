package app.overlay2;

/**
 * Steps up by one while below 10000 and down by one while above 1.
 * A tap on the field goes to onEdit and onTap, a changed value to onValueChanged; subclasses
 * override them.
 */
public class BoundedStepper implements ItemStateAccessor {

  @Override
  public boolean isFlagSet(int nItems) {
    return nItems > 1;
  }

  @Override
  public int getValue(int nItems) {
    if (!hasItem(nItems)) {
      return nItems;
    }

    return nItems + 1;
  }

  @Override
  public int getCount(int nItems) {
    if (!isFlagSet(nItems)) {
      return nItems;
    }

    return nItems - 1;
  }

  @Override
  public boolean hasItem(int nItems) {
    return nItems < 10000;
  }

  // The field was tapped: onEdit, then onTap
  @Override
  public void setValue(int value) {
    onEdit(value);
    onTap(value);
  }

  // The value changed
  @Override
  public void removeItem(int value) {
    onValueChanged(value);
  }

  public void onEdit(int value) {
  }

  public void onTap(int value) {
  }

  public void onValueChanged(int value) {
  }
}
