package app.overlay2;

/**
 * Listener and bounds of a numeric field (AcsSizeEditText): whether the value may go up or down,
 * the next and previous value, the field tapped and the value changed.
 */
public interface ItemStateAccessor {

  // May the value increase
  boolean canIncrease(int value);

  // May the value decrease
  boolean canDecrease(int value);

  // Next (increased) value
  int nextValue(int value);

  // Previous (decreased) value
  int previousValue(int value);

  // The field was tapped
  void fieldClicked(int value);

  // The value changed
  void valueChanged(int value);
}
