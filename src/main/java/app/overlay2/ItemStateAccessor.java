package app.overlay2;

/**
 * Listener and bounds of a numeric field (AcsSizeEditText): whether the value may go up or down,
 * the next and previous value, the field tapped and the value changed.
 */
public interface ItemStateAccessor {

  // May the value increase
  boolean hasItem(int value);

  // May the value decrease
  boolean isFlagSet(int value);

  // Next (increased) value
  int getValue(int value);

  // Previous (decreased) value
  int getCount(int value);

  // The field was tapped
  void setValue(int value);

  // The value changed
  void removeItem(int value);
}
