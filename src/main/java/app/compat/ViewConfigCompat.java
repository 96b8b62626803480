/*
 * Forwards to ViewConfiguration to report whether menu shortcuts are shown while a hardware
 * keyboard is present.
 */
package app.compat;

import android.content.Context;
import android.view.ViewConfiguration;

public final class ViewConfigCompat {
    public static boolean shouldShowMenuShortcuts(ViewConfiguration viewConfiguration, Context context) {
        return viewConfiguration.shouldShowMenuShortcutsWhenKeyboardPresent();
    }
}
