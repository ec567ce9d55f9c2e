/*
 * A search tab fragment whose layout is inflated through the base class. Once the view is ready,
 * it looks up five buttons by id and wires the news button so that a tap opens the search screen
 * from the host activity.
 */
package cn.melrenia.qjm.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseFragment;

public class IndexSearchTabFragment extends BaseFragment {
    protected Button newsButton;
    protected Button weatherButton;
    protected Button busButton;
    protected Button coachButton;
    protected Button trainButton;

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        bindButtons();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.index_search_tab_fragment;
    }

    /**
     * Reads the base class's rootView, so it must run after the base class has inflated and
     * assigned it.
     */
    private void bindButtons() {
        newsButton = rootView.findViewById(R.id.search_news);
        weatherButton = rootView.findViewById(R.id.search_weather);
        busButton = rootView.findViewById(R.id.search_bus);
        coachButton = rootView.findViewById(R.id.search_coach);
        trainButton = rootView.findViewById(R.id.search_train);

        newsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getActivity() returns null if the fragment is detached when the click arrives.
                // The empty string and false are passed as fixed values on every tap.
                NavigationHelper.openSearch(IndexSearchTabFragment.this.getActivity(), "", false);
            }
        });
    }
}
