/*
 * Builds a tab menu of DPI, frame and subtitle items from views under a root view, shows only the
 * tabs the caller lists, and opens the first shown tab. One shared ToggleClickHandler is attached
 * to every tab view; it finds the item by its tab view and keeps at most one item selected.
 * setVideoInfo only reaches items after setupItems has filled the list; before that it just stores
 * the value.
 */
package mah.production.ve.plugin.menu;

import android.view.View;
import android.view.ViewStub;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import mah.production.ve.R;
import mah.production.ve.framework.plugin.BasePlugin;
import video.edit.app.feature.menu.DpiMenuItem;
import video.edit.app.feature.menu.FrameMenuItem;
import video.edit.app.feature.menu.MenuItem;
import video.edit.app.feature.menu.SubtitleMenuItem;
import mah.production.ve.core.VideoInfo;

public final class VideoEditMenuPlugin extends BasePlugin {
    /**
     * Filled by setupItems in the order DPI, frame, subtitle, which decides which visible tab is
     * opened first; each setupItems call appends three more items.
     */
    public final List<MenuItem> items = new ArrayList();
    public FrameMenuItem frameItem;
    public DpiMenuItem dpiItem;
    public SubtitleMenuItem subtitleItem;
    public VideoInfo videoInfo;
    /**
     * One instance serves every tab view, since it tells tabs apart by the clicked view rather
     * than by its own state.
     */
    public final Function1<View, Unit> onItemClick = VideoEditMenuPlugin.this.new ToggleClickHandler();

    /**
     * Copies the info into each item before calling onVideoInfoChanged, so each item's hook sees
     * the new value.
     */
    public final void setVideoInfo(VideoInfo info) {
        this.videoInfo = info;
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MenuItem it = (MenuItem) iterator.next();
            it.videoInfo = videoInfo;
            it.onVideoInfoChanged();
        }

    }

    /**
     * A tab is shown only if its MenuTab is in menuTabs, and a null list hides every tab; e.g.
     * [SUBTITLE] hides DPI and frame, shows subtitle and opens it.
     */
    public final void setupItems(View rootView, ArrayList<MenuTab> menuTabs) {

        // The looked-up view is not kept.
        rootView.findViewById(R.id.menuTabWrapper);
        mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab dpiTab1 = mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab.DPI;
        View dpiTabView = rootView.findViewById(R.id.dpi);
        View dpiViewStub = rootView.findViewById(R.id.dpiViewStub);
        // The stub id must refer to a ViewStub, or the cast throws ClassCastException.
        DpiMenuItem dpiItem = new DpiMenuItem(dpiTab1, dpiTabView, (ViewStub) dpiViewStub);
        this.dpiItem = dpiItem;
        this.items.add(dpiItem);
        mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab frameTab = mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab.FRAME;
        View frameTabView = rootView.findViewById(R.id.frame);
        View frameViewStub = rootView.findViewById(R.id.frameViewStub);
        FrameMenuItem frameItem = new FrameMenuItem(frameTab, frameTabView, (ViewStub) frameViewStub);
        this.frameItem = frameItem;
        this.items.add(frameItem);
        mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab subtitleTab = mah.production.ve.plugin.menu.VideoEditMenuPlugin.MenuTab.SUBTITLE;
        View subtitleTabView = rootView.findViewById(R.id.subtitle);
        View subtitleViewStub = rootView.findViewById(R.id.subtitleStub);
        // Unlike the other items, the subtitle item is also given this plugin.
        SubtitleMenuItem subtitleItem = new SubtitleMenuItem(subtitleTab, subtitleTabView, (ViewStub) subtitleViewStub, this);
        this.subtitleItem = subtitleItem;
        this.items.add(subtitleItem);
        Iterator iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MenuItem it = (MenuItem) iterator.next();
            View tabView = it.tabView;
            // The method reference adapts the Kotlin function to a click listener.
            tabView.setOnClickListener(onItemClick::invoke);
        }

        iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MenuItem it = (MenuItem) iterator.next();
            // indexOf gives -1 for a tab not in the list, the same value used for a null list.
            int index = menuTabs != null ? menuTabs.indexOf(it.tab) : -1;
            it.tabView.setVisibility(index > -1 ? View.VISIBLE : View.GONE);
            // Clearing every selection here makes the later simulated click turn its tab on rather
            // than toggle it off.
            it.setSelected(false);
        }

        // Open the first tab that is shown, if any.
        MenuItem firstVisible = null;
        iterator = this.items.iterator();

        while (iterator.hasNext()) {
            MenuItem it = (MenuItem) iterator.next();
            if (it.tabView.getVisibility() == View.VISIBLE) {
                firstVisible = it;
                break;
            }
        }

        if (firstVisible != null) {
            View tabView = firstVisible.tabView;
            if (tabView != null) {
                // Runs the shared handler as a real click would, so the first shown item becomes
                // selected.
                tabView.callOnClick();
            }
        }

    }


    /**
     * The values are compared against the caller's menuTabs list to decide visibility.
     */
    public static enum MenuTab {
        DPI,
        FRAME,
        SUBTITLE;

    }

    // Toggles the clicked tab and deselects every other selected tab.
    private final class ToggleClickHandler extends Lambda<Unit> implements Function1<View, Unit> {


        /**
         * The new state is read from the clicked item before any clearing, then every selected
         * item, including the clicked one, is deselected and the clicked one set to that state;
         * e.g. clicking a selected subtitle tab leaves nothing selected, and clicking frame while
         * subtitle is selected moves the selection to frame.
         */
        @Override
        public Unit invoke(View view) {
            // A null view throws NullPointerException here.
            if (view == null) {
                Intrinsics.checkNotNullParameter(view, "view");
                throw null;
            }

            Iterator itemIterator = items.iterator();

            while (itemIterator.hasNext()) {
                MenuItem item = (MenuItem) itemIterator.next();
                if (Intrinsics.areEqual(item.tabView, view)) {
                    boolean isChecked = !item.selected;
                    Iterable allItems = items;
                    Collection selectedItems = new ArrayList();
                    Iterator allIterator = allItems.iterator();

                    while (allIterator.hasNext()) {
                        Object element = allIterator.next();
                        MenuItem it = (MenuItem) element;
                        if (it.selected) {
                            selectedItems.add(element);
                        }
                    }

                    ArrayList results = new ArrayList(CollectionsKt.collectionSizeOrDefault(selectedItems, 10));
                    Iterator selectedIterator = ((List) selectedItems).iterator();

                    while (selectedIterator.hasNext()) {
                        MenuItem selectedItem = (MenuItem) selectedIterator.next();
                        selectedItem.setSelected(false);
                        results.add(Unit.INSTANCE);
                    }

                    item.setSelected(isChecked);
                    return Unit.INSTANCE;
                }
            }

            // Reached when the clicked view is the tab view of no item.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
        }

        ToggleClickHandler() {
            super(1);
        }
    }
}
