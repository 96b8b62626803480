/*
 * No-op ViewAttachCallback, so subclasses override only the attach or detach event they need.
 */
package app.compat;

import android.view.View;

public class ViewAttachAdapter implements ViewAttachCallback {
    @Override
    public void onViewAttached(View v) {
    }

    @Override
    public void onViewDetached(View v) {
    }
}
