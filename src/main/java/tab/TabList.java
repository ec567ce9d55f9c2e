package tab;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.config.FragmentConfig;
import app.menu.model.StateIcon;
import app.menu.model.TextStyle;

/**
 * The tabs of a tab bar or a sub-tab pager, in order, with the index of the tab selected first.
 * Every list gets its own id, so a pager can tell whether it already shows a list.
 */
public class TabList {
    /**
     * Shared by all lists and safe across threads. Ids start at 1, so 0 is never a list's id.
     */
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int id = NEXT_ID.getAndIncrement();
    private final List<TabItem> items = new ArrayList<>();
    private int defaultIndex = 0;

    public int getId() {
        return id;
    }

    public List<TabItem> getItems() {
        return items;
    }

    public int size() {
        return items.size();
    }

    /**
     * This is not checked against size. getSelectedIndex returns the value as it was set.
     */
    public void setDefaultIndex(int defaultIndex) {
        this.defaultIndex = defaultIndex;
    }

    public int getSelectedIndex() {
        return defaultIndex;
    }

    public String getTitle(int index) {
        return items.get(index).getTitleText();
    }

    public TextStyle getTabItem(int index) {
        return items.get(index).getTitle();
    }

    public StateIcon getTabIcon(int index) {
        return items.get(index).getIcon();
    }

    public FragmentConfig getFragmentConfig(int index) {
        return items.get(index).getFragmentConfig();
    }

    public Bundle getArgs(int index) {
        return items.get(index).getArgs();
    }

    /**
     * Merges the bundle into the arguments of the tab at index.
     */
    public void setArgs(int index, Bundle args) {
        if (args != null) {
            // Keys in the given bundle overwrite those of the tab, and other keys stay. A null
            // bundle changes nothing.
            items.get(index).getArgs().putAll(args);
        }
    }

    public List<Bundle> getAllArgs() {
        List<Bundle> all = new ArrayList<>();
        for (TabItem item : items) {
            all.add(item.getArgs());
        }
        return all;
    }

    /**
     * The fragment class names of the tabs.
     */
    public List<String> getFragments() {
        List<String> names = new ArrayList<>();
        for (TabItem item : items) {
            // A tab without a fragment config gives a null entry, so the list lines up with the
            // tabs by index.
            names.add(item.getFragmentConfig() == null ? null : item.getFragmentConfig().getClassName());
        }
        return names;
    }

    public List<String> getTitles() {
        List<String> titles = new ArrayList<>();
        for (TabItem item : items) {
            titles.add(item.getTitleText());
        }
        return titles;
    }

    /**
     * Removes the tabs at the given positions, each taken as it was before any removal.
     */
    public void removeAt(int... positions) {
        // The tabs are collected before any removal, so every position means the same tab as
        // before. Positions out of range are ignored, and a repeated position is harmless.
        List<TabItem> removed = new ArrayList<>();
        for (int position : positions) {
            if (position >= 0 && position < items.size()) {
                removed.add(items.get(position));
            }
        }
        // TabItem keeps Object's equals, so only these exact tab objects are removed.
        items.removeAll(removed);
    }

    public void clear() {
        items.clear();
        // The id is kept, so a pager still sees this as the same list.
        defaultIndex = 0;
    }
}
