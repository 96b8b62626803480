/*
 * Two-method callback for a view being attached and detached.
 */
package app.compat;

import android.view.View;

public interface ViewAttachCallback {
    void onViewAttached(View v);

    void onViewDetached(View v);
}
