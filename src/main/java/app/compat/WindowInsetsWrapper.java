/*
 * Holds a platform WindowInsets as a plain Object; wrap and unwrap convert between the two and map
 * null to null. The getters read system window insets, and replaceInsets returns a new wrapper
 * around an adjusted copy. Equality and hashing go to the wrapped object.
 */
package app.compat;

import android.view.WindowInsets;

public class WindowInsetsWrapper {
    /**
     * Typed as Object, and each accessor casts it to WindowInsets, so wrapping any other type
     * fails with ClassCastException on first use.
     */
    private final Object insets;

    static Object unwrap(WindowInsetsWrapper insets) {
        return insets == null ? null : insets.insets;
    }

    static WindowInsetsWrapper wrap(Object insets) {
        return insets == null ? null : new WindowInsetsWrapper(insets);
    }

    private WindowInsetsWrapper(Object insets) {
        this.insets = insets;
    }

    public int getBottomInset() {
        return ((WindowInsets) insets).getSystemWindowInsetBottom();
    }

    public int getLeftInset() {
        return ((WindowInsets) insets).getSystemWindowInsetLeft();
    }

    public int getRightInset() {
        return ((WindowInsets) insets).getSystemWindowInsetRight();
    }

    public int getTopInset() {
        return ((WindowInsets) insets).getSystemWindowInsetTop();
    }

    public WindowInsetsWrapper replaceInsets(int left, int top, int right, int bottom) {
        // The receiver is left unchanged and only the returned wrapper holds the new values; for
        // example, replaceInsets(0, 24, 0, 0) keeps only a top inset of 24.
        return new WindowInsetsWrapper(((WindowInsets) insets).replaceSystemWindowInsets(left, top, right, bottom));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WindowInsetsWrapper that = (WindowInsetsWrapper) o;

        // Two wrappers are equal when both hold null or when their wrapped insets are equal.
        return insets == null ? that.insets == null : insets.equals(that.insets);
    }

    @Override
    public int hashCode() {
        return insets == null ? 0 : insets.hashCode();
    }
}
