/*
 * Finishes a pull-refresh load on the activity. After the base handling, it pushes dataList or
 * cachedList into the adapter, records the adapter's item count in currentPage and shows the
 * content. On failure it calls onDataLoaded and shows the error state before the base error
 * handling runs.
 */
package cn.melrenia.qjm.albums;

import cn.melrenia.qjm.adapter.media.PictureAdapter;
import cn.melrenia.qjm.entity.media.common.MediaItem;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;

class LoadCallback extends BasePullRefreshActivity<MediaItem, PictureAdapter<MediaItem>>.PullLoadCallback {
    final ShowImageActivity owner;
    LoadCallback(ShowImageActivity owner) {
        owner.super();
        this.owner = owner;
    }

    @Override
    public void onSuccess(boolean isLoadMore, boolean isInit) {
        super.onSuccess(isLoadMore, isInit);

        // A first load or refresh replaces the adapter data with dataList; a load-more appends
        // the page held in cachedList.
        if (! isLoadMore){
            owner.adapter.setData(owner.dataList);
        }else{
            owner.adapter.addData(owner.cachedList);
        }

        // This fires when the adapter holds a different number of rows than dataList, for example
        // 18 rows in dataList and 36 in the adapter after one load-more.
        if (owner.dataList.size() != owner.adapter.getItemCount()){
            owner.onDataLoaded();
        }
        owner.currentPage = owner.adapter.getItemCount();
        owner.loadingLayout.showContent();
    }

    @Override
    public void onError(Throwable ex) {
        owner.onDataLoaded();
        owner.loadingLayout.showError();
        super.onError(ex);
    }
}
