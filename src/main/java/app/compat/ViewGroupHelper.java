/*
 * Static pass-through reporting whether a ViewGroup is treated as one transition unit.
 */
package app.compat;

import android.view.ViewGroup;

public final class ViewGroupHelper {
    public static boolean isTransitionGroup(ViewGroup viewGroup) {
        return viewGroup.isTransitionGroup();
    }
}
