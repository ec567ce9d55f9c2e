/*
 * Adapts a list of CityItem rows for a ListView. Each row is inflated from item_select_city or
 * reused, and gets its city name and letter. Only the first row of a letter shows the letter
 * header. getPositionForSection scans the list from the top, so when the list is sorted by letter
 * each group gets exactly one header.
 */
package cn.melrenia.qjm.compotent.selectcity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.selectcity.view.CityItem;

import java.util.List;

/**
 * The city chooser's list: each row shows a city, and the first city under an index letter also
 * shows the letter above it.
 */
public class CityAdapter extends BaseAdapter {

    private final Context context;
    private final List<CityItem> cities;

    public CityAdapter(Context context, List<CityItem> cities) {
        this.context = context;
        // The list is kept by reference, not copied, so the adapter shows whatever the caller's
        // list holds when it is next asked.
        this.cities = cities;
    }

    @Override
    public int getCount() {
        return cities.size();
    }

    @Override
    public Object getItem(int position) {
        return cities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The position of the first city filed under the given letter, or -1.
     */
    public int getPositionForSection(int section) {
        // A linear scan that returns the lowest matching position. The category is upper-cased
        // before its first char is compared with section, a char code such as 'B' (66).
        for (int i = 0; i < cities.size(); i++) {
            String category = cities.get(i).getCategory();
            if (category != null && !category.isEmpty() && category.toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_select_city, parent, false);
        TextView categoryView = view.findViewById(R.id.tv_catagory);
        TextView nameView = view.findViewById(R.id.tv_city_name);
        CityItem item = cities.get(position);
        String category = item.getCategory();
        // With the categories A, A, B, rows 0 and 2 show the header and row 1 hides it.
        boolean first = category != null && getPositionForSection(category.charAt(0)) == position;
        // Visibility is set both ways because a recycled view may still carry the previous row's
        // state.
        categoryView.setVisibility(first ? View.VISIBLE : View.GONE);
        categoryView.setText(category);
        nameView.setText(item.getCityName());
        return view;
    }
}
