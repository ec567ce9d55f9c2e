/*
 * Reuses the VOD grid list with TvIndexVodListApi as its data source and its own cache key prefix.
 * categoryId still comes from the "workmarkid" argument read by the parent's onCreate.
 */
package cn.melrenia.qjm.ui.fragment.media.vod;

import http.BaseApi;
import cn.melrenia.qjm.data.api.media.TvIndexVodListApi;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;

import org.xutils.common.util.LogUtil;

public class TvIndexVodListFragment extends VodlListFragment {

    @Override
    protected Class<? extends BaseApi> getAdapterClass() {
        return TvIndexVodListApi.class;
    }

    @Override
    protected void buildCacheKey() {
        // Example: categoryId 9 gives "tv_index_vod_list_9_index_0".
        String key = "tv_index_vod_list";
        key += "_" + categoryId;
        key += "_index_0";
        cacheKey = key;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected MediaListRepository createLoader() {
        return new MediaListRepository();
    }
}
