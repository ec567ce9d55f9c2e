/*
 * Shows live channels inside the shared media list fragment. It supplies the ChannelListApi class,
 * a per-category cache key, its layout, a MediaListRepository loader and a ChannelListAdapter, and
 * it turns a tap on a row into a live playback request through NavigationHelper. The cache key is
 * built from categoryId, so categoryId should hold its final value before buildCacheKey runs.
 */
package cn.melrenia.qjm.ui.fragment.media;

import android.view.View;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.ChannelListAdapter;
import cn.melrenia.qjm.adapter.media.MediaListAdapter.OnClickListener;
import http.BaseApi;
import cn.melrenia.qjm.data.api.media.ChannelListApi;
import cn.melrenia.qjm.model.media.GenericKeyInfo;
import cn.melrenia.qjm.model.media.LiveChannel;
import cn.melrenia.qjm.model.media.LiveChannelList;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;
import cn.melrenia.qjm.common.NavigationHelper;

import org.xutils.common.util.LogUtil;

public class ChannelListFragment
        extends MediaListFragment<LiveChannel, LiveChannelList, ChannelListApi, ChannelListAdapter<LiveChannel>> {

    @Override
    protected Class<? extends BaseApi> getAdapterClass() {
        return ChannelListApi.class;
    }

    @Override
    protected void buildCacheKey() {
        // For categoryId 12 the key becomes "living_channel_list_12_index_0"; the index suffix is
        // always 0.
        String key = "living_channel_list";
        key += "_" + categoryId;
        key += "_index_0";
        cacheKey = key;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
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
                // The tag is read as the row's index into listAdapter, so a tag of any type other
                // than Integer makes this cast throw.
                int index = (Integer) tagObj;
                LiveChannel livingChannelItem = listAdapter.getItem(index);
                if (livingChannelItem == null) {
                    return;
                }
                GenericKeyInfo gk = livingChannelItem.getKeyInfo();
                // Missing key info yields an empty generic key instead of a null dereference; the
                // 0 below is passed unchanged for every channel.
                String generickey = (gk != null) ? gk.getGenericKey() : "";
                NavigationHelper.playLiveChannel(
                        hostActivity,
                        livingChannelItem.getTitle(),
                        livingChannelItem.getPlayUrl(),
                        livingChannelItem.getThumbnail(),
                        generickey,
                        livingChannelItem.getId(),
                        0,
                        livingChannelItem.isVideo()
                );
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frame_main_channel_list;
    }

    @Override
    protected MediaListRepository createLoader() {
        return new MediaListRepository();
    }

    @Override
    protected ChannelListAdapter createPresenter() {
        return new ChannelListAdapter<>();
    }
}
