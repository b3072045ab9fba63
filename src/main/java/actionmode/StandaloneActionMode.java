/*
 * Runs an action mode on top of an ActionBarContextView. The title, subtitle and custom view are
 * written straight into that view. The mode owns a MenuBuilder and turns its events into Callback
 * calls: an item selection goes to onActionItemClicked, and a menu mode change re-runs
 * onPrepareActionMode and opens the overflow. finish sends onDestroyActionMode once.
 */
package actionmode;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.ActionBarContextView;

import java.lang.ref.WeakReference;

public class StandaloneActionMode extends ActionMode implements MenuBuilder.Callback {
    private Context context;
    private ActionBarContextView contextView;
    private Callback callback;
    /**
     * Held weakly so the mode does not keep the view alive; getCustomView returns null once the
     * view is collected or if none was set.
     */
    private WeakReference<View> customView;
    /**
     * Guards finish so the destroy callback runs at most once per mode.
     */
    private boolean finished;
    private boolean focusable;
    private MenuBuilder menu;

    public StandaloneActionMode(Context context, ActionBarContextView actionBarContextView, Callback callback, boolean focusable) {
        this.context = context;
        this.contextView = actionBarContextView;
        this.callback = callback;
        // The menu uses the context view's context. The value 1 is
        // MenuItem.SHOW_AS_ACTION_IF_ROOM, so items go to the bar by default when there is space.
        // Registering this object as the menu's callback routes selections and mode changes here.
        this.menu = new MenuBuilder(actionBarContextView.getContext())
                .setDefaultShowAsAction(1);
        this.menu.setCallback(this);
        this.focusable = focusable;
    }

    @Override
    public boolean onMenuItemSelected(MenuBuilder menuBuilder, MenuItem item) {
        return this.callback.onActionItemClicked(this, item);
    }

    @Override
    public void onMenuModeChange(MenuBuilder menu) {
        invalidate();
        this.contextView.showOverflowMenu();
    }

    @Override
    public void finish() {
        if (!this.finished) {
            this.finished = true;
            // 32 is AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED, announcing the bar change before
            // the callback tears the mode down.
            this.contextView.sendAccessibilityEvent(32);
            this.callback.onDestroyActionMode(this);
        }
    }

    @Override
    public View getCustomView() {
        WeakReference weakReference = this.customView;
        return weakReference != null ? (View) weakReference.get() : null;
    }

    @Override
    public Menu getMenu() {
        return this.menu;
    }

    @Override
    public MenuInflater getMenuInflater() {
        // A new inflater is made on each call, bound to the context view's context.
        return new SupportMenuInflater(this.contextView.getContext());
    }

    @Override
    public CharSequence getSubtitle() {
        return this.contextView.getSubtitle();
    }

    @Override
    public CharSequence getTitle() {
        return this.contextView.getTitle();
    }

    @Override
    public void invalidate() {
        // Invalidation asks the callback to prepare the same menu again.
        this.callback.onPrepareActionMode(this, this.menu);
    }

    @Override
    public boolean isUiFocusable() {
        return this.focusable;
    }

    @Override
    public void setCustomView(View view) {
        this.contextView.setCustomView(view);
        this.customView = view != null ? new WeakReference(view) : null;
    }

    @Override
    public void setSubtitle(int resId) {
        // Resource ids are resolved with the constructor's context, not with the context view's.
        setSubtitle(this.context.getString(resId));
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        this.contextView.setSubtitle(subtitle);
    }

    @Override
    public void setTitle(int resId) {
        setTitle(this.context.getString(resId));
    }

    @Override
    public void setTitle(CharSequence title) {
        this.contextView.setTitle(title);
    }

    @Override
    public void setTitleOptional(boolean titleOptional) {
        super.setTitleOptional(titleOptional);
        this.contextView.setTitleOptional(titleOptional);
    }
}
