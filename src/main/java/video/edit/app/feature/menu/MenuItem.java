package video.edit.app.feature.menu;

import android.view.View;
import android.view.ViewStub;

import mah.production.ve.core.VideoInfo;
import mah.production.ve.plugin.menu.VideoEditMenuPlugin;

/**
 * One tab of VideoEditMenuPlugin: the tab's view, and its menu, inflated from the ViewStub the
 * first time the tab is selected and shown only while it is selected.
 */
public abstract class MenuItem {
    public final VideoEditMenuPlugin.MenuTab tab;
    public final View tabView;
    public final ViewStub viewStub;
    /** The inflated menu, or null until the tab is first selected. */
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
        if (selected && menuView == null) {
            menuView = viewStub.inflate();
            onMenuInflated(menuView);
            onVideoInfoChanged();
        }
        if (menuView != null) {
            menuView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
    }

    /** Finds the menu's views and sets them up. */
    protected abstract void onMenuInflated(View menuView);

    /** videoInfo changed; the menu may not be inflated yet. */
    public void onVideoInfoChanged() {
    }
}
