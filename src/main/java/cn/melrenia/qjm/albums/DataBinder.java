/*
 * Stores each loaded page in the owning activity's lists so LoadCallback can hand them to the
 * adapter: a refresh fills dataList, a load-more fills cachedList. The data object is cast to
 * AlbumList and only its list contents are copied.
 */
package cn.melrenia.qjm.albums;

import cn.melrenia.qjm.adapter.media.PictureAdapter;
import cn.melrenia.qjm.entity.media.album.AlbumList;
import cn.melrenia.qjm.entity.media.common.MediaItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class DataBinder extends BasePullRefreshActivity<MediaItem, PictureAdapter<MediaItem>>.DataCallback {
    final ShowImageActivity owner;
    DataBinder(ShowImageActivity owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    protected void onLoadMore(Object data) {
        AlbumList<MediaItem> list = (AlbumList<MediaItem>) data;
        // cachedList is emptied first so it holds only the newest page, which LoadCallback then
        // appends to the adapter.
        owner.cachedList.clear();
        owner.cachedList.addAll(list.getList());
    }

    @Override
    protected void onRefresh(Object data) {
        AlbumList<MediaItem> list = (AlbumList<MediaItem>) data;
        owner.dataList.clear();
        owner.cachedList.clear();
        owner.dataList.addAll(list.getList());
    }
}
