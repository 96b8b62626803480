/*
 * Adapts an action mode onto an ActionBarContextView. Title, subtitle and custom view are set on
 * that view and read back from it, while a MenuBuilder created in the constructor holds the menu.
 * The menu reports item clicks and mode changes back to this object, which forwards clicks to the
 * supplied ActionMode.Callback and calls the callback's prepare hook on each invalidate. finish
 * runs the destroy hook once, guarded by a flag.
 */
package app.actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
    private Context context;
    private ActionBarContextView contextView;
    private ActionMode.Callback callback;
    private boolean finished;
    private boolean titleOptional;
    private MenuBuilder menu;
    private WeakReference<View> customViewRef;

    public StandaloneActionMode(Context context, ActionBarContextView view, ActionMode.Callback callback, boolean isTitleOptional) {
        this.context = context;
        this.contextView = view;
        this.callback = callback;
        // The menu is built from the context view's context, and setCallback registers this object
        // so menu selections reach onMenuItemSelected.
        this.menu = new MenuBuilder(view.getContext()).S(1);
        this.menu.setCallback(this);
        this.titleOptional = isTitleOptional;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
        // The callback's boolean goes back to the menu as whether the click was handled.
        return callback.onActionItemClicked(this, item);
    }

    @Override public void onMenuModeChange(MenuBuilder menu) {
        // Re-running onPrepareActionMode lets the callback update items after the menu's mode
        // changes, before the context view is told.
        invalidate();
        contextView.l();
    }

    @Override public void finish() {
        // Repeated finish calls send the accessibility event and the destroy callback only the
        // first time; the flag is never reset, so an instance cannot be reused after finishing.
        if (finished) return;
        finished = true;
        contextView.sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        callback.onDestroyActionMode(this);
    }

    @Override public View getCustomView() {
        return customViewRef != null ? customViewRef.get() : null;
    }

    @Override public Menu getMenu() {
        return menu;
    }

    @Override public MenuInflater getMenuInflater() {
        return new SupportMenuInflater(contextView.getContext());
    }

    @Override public CharSequence getSubtitle() {
        return contextView.getSubtitle();
    }

    @Override public CharSequence getTitle() {
        return contextView.getTitle();
    }

    @Override public void invalidate() {
        callback.onPrepareActionMode(this, menu);
    }

    @Override public boolean isTitleOptional() {
        return contextView.j();
    }

    @Override public void setCustomView(View view) {
        contextView.setCustomView(view);
        // Only a weak reference is kept, so getCustomView can return null once the view has been
        // collected, even though it was set.
        customViewRef = view != null ? new WeakReference<>(view) : null;
    }

    @Override public void setSubtitle(int resId) {
        // Resource ids are resolved with the constructor's context, not the context view's.
        setSubtitle(context.getString(resId));
    }

    @Override public void setSubtitle(CharSequence subtitle) {
        contextView.setSubtitle(subtitle);
    }

    @Override public void setTitle(int resId) {
        setTitle(context.getString(resId));
    }

    @Override public void setTitle(CharSequence title) {
        contextView.setTitle(title);
    }

    @Override public void setTitleOptional(boolean titleOptional) {
        // Both the base class state and the context view are updated.
        super.setTitleOptional(titleOptional);
        contextView.setTitleOptional(titleOptional);
    }
}
