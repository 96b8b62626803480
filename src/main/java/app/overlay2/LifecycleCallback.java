package app.overlay2;

/**
 * Listener of AcsImageView's horizontal flings: onBegin for right-to-left, onEnd for left-to-right.
 */
public interface LifecycleCallback {

  void onBegin();

  void onEnd();
}
