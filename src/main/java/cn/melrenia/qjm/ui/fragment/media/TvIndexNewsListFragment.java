/*
 * A news list built on the shared media list fragment. It wires in TvNewsListApi, a
 * PictureGroupRepository loader, a TvNewsListAdapter and a per-category cache key, and it keeps
 * the base class's layout and click handling.
 */
package cn.melrenia.qjm.ui.fragment.media;

import cn.melrenia.qjm.adapter.TvNewsListAdapter;
import http.BaseApi;
import cn.melrenia.qjm.data.api.media.TvNewsListApi;
import cn.melrenia.qjm.model.news.NewsListResult;
import cn.melrenia.qjm.model.news.ShareInfo;
import cn.melrenia.qjm.ui.repository.PictureGroupRepository;

import org.xutils.common.util.LogUtil;

public class TvIndexNewsListFragment
        extends MediaListFragment<ShareInfo, NewsListResult<ShareInfo>, TvNewsListApi, TvNewsListAdapter> {

    @Override
    protected Class<? extends BaseApi> getAdapterClass() {
        return TvNewsListApi.class;
    }

    @Override
    protected void buildCacheKey() {
        // For categoryId 3 the key is "tv_newslist_3_index_0".
        String key = "tv_newslist";
        key += "_" + categoryId;
        key += "_index_0";
        cacheKey = key;
        LogUtil.e("cacheKey--------------------->" + cacheKey);
    }

    @Override
    protected PictureGroupRepository createLoader() {
        return new PictureGroupRepository();
    }

    @Override
    protected TvNewsListAdapter createPresenter() {
        return new TvNewsListAdapter();
    }
}
