/*
 * Updates the album screen after a load. A refresh puts the activity's dataList into the adapter
 * and an append adds its cachedList; either way currentPage becomes the adapter's item count and
 * the content view is shown. On an error the error view is shown before the base handling runs.
 */
package cn.melrenia.qjm.albums;

import cn.melrenia.qjm.adapter.album.AlbumAdapter;
import cn.melrenia.qjm.entity.media.album.AlbumItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class RefreshCallback extends BasePullRefreshActivity<AlbumItem, AlbumAdapter<AlbumItem>>.PullLoadCallback {
    final MainActivity mainActivity;

    RefreshCallback(MainActivity activity) {
        // PullLoadCallback is an inner class of the activity's base type, so its constructor needs
        // the enclosing instance supplied by activity.super().
        activity.super();
        this.mainActivity = activity;
    }

    @Override
    public void onSuccess(boolean append, boolean isInit) {
        super.onSuccess(append, isInit);
        if (!append) {
            ((AlbumAdapter) this.mainActivity.adapter).setData(this.mainActivity.dataList);
        } else {
            ((AlbumAdapter) this.mainActivity.adapter).addData(this.mainActivity.cachedList);
        }
        // onDataLoaded runs only when the adapter's item count differs from the size of dataList.
        if (this.mainActivity.dataList.size() != ((AlbumAdapter) this.mainActivity.adapter).getItemCount()) {
            this.mainActivity.onDataLoaded();
        }
        this.mainActivity.currentPage = ((AlbumAdapter) this.mainActivity.adapter).getItemCount();
        this.mainActivity.loadingLayout.showContent();
    }

    @Override
    public void onError(Throwable ex) {
        this.mainActivity.loadingLayout.showError();
        super.onError(ex);
    }
}
