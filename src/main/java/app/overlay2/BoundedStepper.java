package app.overlay2;

/**
 * Steps up by one while below 10000 and down by one while above 1.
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
}
