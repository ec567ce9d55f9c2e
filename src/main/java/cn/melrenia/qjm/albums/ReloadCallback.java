/*
 * Copies each loaded AlbumList into the activity's lists, which RefreshCallback then hands to the
 * adapter. A refresh replaces dataList and empties cachedList; a load-more replaces only
 * cachedList.
 */
package cn.melrenia.qjm.albums;

import cn.melrenia.qjm.adapter.album.AlbumAdapter;
import cn.melrenia.qjm.entity.base.LoadResult;
import cn.melrenia.qjm.entity.media.album.AlbumItem;
import cn.melrenia.qjm.entity.media.album.AlbumList;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class ReloadCallback extends BasePullRefreshActivity<AlbumItem, AlbumAdapter<AlbumItem>>.DataCallback {
    final MainActivity mainActivity;

    ReloadCallback(MainActivity activity) {
        // The same qualified super call as in RefreshCallback, because DataCallback is an inner
        // class of the base activity.
        activity.super();
        this.mainActivity = activity;
    }

    @Override
    protected void onRefresh(Object result) {
        // The result is the AlbumList that a loader produced; an object of any other type would
        // fail this cast.
        LoadResult data = (AlbumList) result;
        this.mainActivity.dataList.clear();
        this.mainActivity.cachedList.clear();
        this.mainActivity.dataList.addAll(data.getList());
    }

    @Override
    protected void onLoadMore(Object result) {
        LoadResult data1 = (AlbumList) result;
        this.mainActivity.cachedList.clear();
        this.mainActivity.cachedList.addAll(data1.getList());
    }
}
