package app.overlay2;

/**
 * Listener of AcsCheck: told the checked state on every setChecked.
 */
public interface Checkable {

  void setChecked(boolean checked);
}
