/*
 * Ties a tab view to a menu that is inflated lazily, and setSelected toggles both views together.
 * Subclasses wire their widgets in onMenuInflated and react to a new videoInfo in
 * onVideoInfoChanged.
 */
package video.edit.app.feature.menu;

import android.view.View;
import android.view.ViewStub;

import mah.production.ve.core.VideoInfo;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;

/** A tab of VideoEditMenuPlugin; its menu is inflated from viewStub at the first setSelected, shown while selected. */
public abstract class MenuItem {
    public final VideoEditMenuPlugin.MenuTab tab;
    public final View tabView;
    public final ViewStub viewStub;
    public View menuView;
    public VideoInfo videoInfo;
    public boolean selected;

    public MenuItem(VideoEditMenuPlugin.MenuTab tab, View tabView, ViewStub viewStub) {
        this.tab = tab;
        this.tabView = tabView;
        this.viewStub = viewStub;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        tabView.setSelected(selected);
        // Inflation happens on the first call, whether it selects or deselects. A ViewStub can
        // inflate only once, so menuView guards every later call.
        if (menuView == null) {
            menuView = viewStub.inflate();
            onMenuInflated(menuView);
            // Runs after onMenuInflated, so a videoInfo set before inflation reaches the new
            // widgets.
            onVideoInfoChanged();
        }
        if (menuView != null) {
            // GONE rather than INVISIBLE, so a hidden menu takes no space.
            menuView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract void onMenuInflated(View menuView);

    /** videoInfo changed; the menu may not be inflated yet. */
    public void onVideoInfoChanged() {
    }
}
