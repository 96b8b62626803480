package app.overlay2;

/**
 * Callback of the press buttons (AcsImageButton and the panels): onHide on a click, onShow on every
 * tick of a long press. The ticks come from a Timer thread.
 */
public interface VisibilityCallback {

  void onShow();

  void onHide();
}
