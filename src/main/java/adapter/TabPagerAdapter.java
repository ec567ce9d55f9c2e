package adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

import tab.TabList;

/**
 * The pages of a sub-tab pager: each page is a fragment created by class name with its tab's
 * arguments. Replacing the tabs gives the pages new ids, so old page fragments are dropped.
 */
public class TabPagerAdapter extends FragmentStateAdapter {
    private final Fragment host;
    private final List<String> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Bundle> args = new ArrayList<>();
    /**
     * Part of every page id; it grows each time the tabs are replaced.
     */
    private long generation = 0;

    public TabPagerAdapter(@NonNull Fragment host, List<String> fragments, List<String> titles) {
        super(host);
        this.host = host;
        if (fragments != null) {
            this.fragments.addAll(fragments);
            for (int i = 0; i < fragments.size(); i++) {
                // One empty argument bundle per fragment, so args has an entry for each page.
                args.add(new Bundle());
            }
        }
        if (titles != null) {
            this.titles.addAll(titles);
        }
    }

    /**
     * Shows the tabs of the list.
     */
    public void setData(TabList list) {
        fragments.clear();
        titles.clear();
        args.clear();
        if (list != null) {
            // createFragment reads args by position, so the list must give arguments for every
            // fragment it gives.
            fragments.addAll(list.getFragments());
            titles.addAll(list.getTitles());
            args.addAll(list.getAllArgs());
        }
        generation++;
        notifyDataSetChanged();
    }

    public void clearTabs() {
        setData(null);
    }

    public String getTitle(int position) {
        // Positions past the titles get an empty title.
        return position < titles.size() ? titles.get(position) : "";
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        Fragment fragment = host.getChildFragmentManager().getFragmentFactory()
                .instantiate(host.requireContext().getClassLoader(), fragments.get(position));
        // A copy, so changes the fragment makes to its arguments do not reach the stored bundle.
        fragment.setArguments(new Bundle(args.get(position)));
        return fragment;
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    @Override
    public long getItemId(int position) {
        // Id = generation * 10000 + position: generation 2, position 3 gives 20003. Ids stay
        // distinct only below 10000 tabs.
        return generation * 10000 + position;
    }

    @Override
    public boolean containsItem(long itemId) {
        // Ids from an older generation are not contained, so the pager drops their fragments. With
        // generation 3, id 20003 is not contained.
        return itemId / 10000 == generation && itemId % 10000 < fragments.size();
    }
}
