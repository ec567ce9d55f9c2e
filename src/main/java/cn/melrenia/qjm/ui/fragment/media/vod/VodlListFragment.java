/*
 * Shows a list of VOD items plus a second five-column grid of work marks taken from the same load
 * result. onCreate reads the category from the "workmarkid" argument, and the overridden grid
 * setup creates the work-mark adapter. Each loaded result first fills that grid and then goes to
 * the base class. Tapping a list row opens VOD playback by the item's id.
 */
package cn.melrenia.qjm.ui.fragment.media.vod;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.WorkMarkAdapter;
import cn.melrenia.qjm.adapter.media.MediaListAdapter.OnClickListener;
import cn.melrenia.qjm.adapter.vod.VodListAdapter;
import decoration.SpacingDecoration;
import http.BaseApi;
import cn.melrenia.qjm.data.api.media.VodListApi;
import cn.melrenia.qjm.model.base.BaseEntity;
import cn.melrenia.qjm.model.media.vod.VodItem;
import cn.melrenia.qjm.model.media.vod.VodListResult;
import cn.melrenia.qjm.ui.fragment.media.MediaListFragment;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;
import cn.melrenia.qjm.common.NavigationHelper;

import org.xutils.common.util.LogUtil;

public class VodlListFragment extends MediaListFragment<VodItem, VodListResult, VodListApi, VodListAdapter> {
    /**
     * Created in initGridLayout. onDataLoaded dereferences it, so grid setup must happen before
     * any result arrives.
     */
    protected WorkMarkAdapter gridAdapter;

    @Override
    protected Class<? extends BaseApi> getAdapterClass() {
        return VodListApi.class;
    }

    @Override
    protected void buildCacheKey() {
        String key = "vod_list";
        key += "_" + categoryId;
        key += "_index_0";
        cacheKey = key;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected void initGridLayout() {
        super.initGridLayout();

        RecyclerView workMarkRecyclerView = contentView.findViewById(R.id.categoryList);
        gridAdapter = new WorkMarkAdapter();
        // Five spans with each item taking one span means rows of five work marks; 12 marks lay
        // out as rows of 5, 5 and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 5);
        workMarkRecyclerView.setLayoutManager(gridLayoutManager);

        SpacingDecoration decoration = new SpacingDecoration(gridLayoutManager, 20, 20, true);
        workMarkRecyclerView.addItemDecoration(decoration);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });
        workMarkRecyclerView.setAdapter(gridAdapter);
    }

    @Override
    protected void setItemClickListener() {
        listAdapter.setOnItemClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tagObj = v.getTag();
                if (tagObj == null) {
                    return;
                }
                // The tag must be the Integer row position. A null tag or a null item ends the
                // click with no action.
                int index = (Integer) tagObj;
                BaseEntity model = listAdapter.getItem(index);
                if (model == null) {
                    return;
                }
                NavigationHelper.playVod(hostActivity, model.getId());

            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frame_media_vod_list;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without the key, categoryId becomes -1, giving the cache key "vod_list_-1_index_0".
            categoryId = bundle.getInt("workmarkid", -1);
        } else {
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
        }
    }

    @Override
    protected MediaListRepository createLoader() {
        return new MediaListRepository();
    }

    @Override
    protected VodListAdapter createPresenter() {
        return new VodListAdapter();
    }

    @Override
    protected void onDataLoaded(int index, VodListResult adapterData) {
        // adapterData and its list data must be non-null here or this line throws. The grid is
        // filled before super handles the list.
        gridAdapter.setData(adapterData.getListData().getWorkMarkList());
        super.onDataLoaded(index, adapterData);
    }
}
