/*
 * Lists a channel's playlist items and keeps the host player in step with them. Each load result
 * is stored in currentAdapter. On every visibility change, the stored playlist is sent to the host
 * activity's handler when shown, and the list is scrolled to the playing entry. The arguments set
 * the isVideo flag passed to dataApi at creation, and every resume starts a refresh unless one is
 * already running.
 */
package cn.melrenia.qjm.ui.fragment.media;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.PlayListAdapter;
import cn.melrenia.qjm.adapter.media.MediaListAdapter.OnClickListener;
import http.BaseApi;
import cn.melrenia.qjm.data.api.media.ChannelPlayListApi;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.model.media.playlist.PlaylistResult;
import cn.melrenia.qjm.ui.media.base.BaseMediaPlayActivity;
import cn.melrenia.qjm.ui.repository.media.MediaListRepository;

import org.xutils.common.util.LogUtil;

public class ChannelPlayListFragment
        extends MediaListFragment<
        MediaItem,
        PlaylistResult<MediaItem>,
        ChannelPlayListApi,
        PlayListAdapter<MediaItem>> {

    protected PlaylistResult currentAdapter;
    protected boolean isVideo = false;

    @Override
    protected Class<? extends BaseApi> getAdapterClass() {
        return ChannelPlayListApi.class;
    }

    @Override
    protected void buildCacheKey() {

        // With categoryId 7 this yields "mediachannel_playlist_7_index_0".
        String key = "mediachannel_playlist";
        key += "_" + categoryId;
        key += "_index_0";
        cacheKey = key;

        LogUtil.e("cachekey---------->" + key);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        // When shown with a loaded playlist (and again once loaded while shown), hands it to the
        // host player through message what=1; the host must be a BaseMediaPlayActivity or the
        // cast throws.
        if (isVisibleToUser && currentAdapter != null) {
            if (hostActivity != null) {
                BaseMediaPlayActivity activity = (BaseMediaPlayActivity) hostActivity;
                LogUtil.e("执行了");
                Message message = activity.getHandler().obtainMessage();
                message.what = 1;
                message.obj = currentAdapter;
                message.sendToTarget();
            }
        }
        // This block is not gated on visibility, so the scroll is also scheduled when the fragment
        // is hidden. The runnable fires after 500 ms and reads currentAdapter at that moment, so a
        // newer load changes its target.
        if (currentAdapter != null) {
            LogUtil.e("自动滚动到正在播放的item postion：" + (currentAdapter.getPlayingEntry() == null ? null : currentAdapter.getPlayingEntry().getIndex()));
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollToItem(currentAdapter.getPlayingEntry());
                }
            }, 500);
        }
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
                int index = (Integer) tagObj;
                // Indices past the end of dataList are ignored; otherwise the adapter is handed
                // the whole dataList again, not just the tapped item.
                if (index >= dataList.size()) return;
                listAdapter.setData(dataList);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checking isRefreshing keeps a resume from starting a second refresh while one is in
        // progress.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing "isvideo" key defaults to 1, which means video; any other stored value
            // turns the flag off. Without arguments, isVideo keeps its false default.
            isVideo = bundle.getInt("isvideo", 1) == 1;
            LogUtil.e("cid---------------------->" + categoryId);
        } else {
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
        }
        // This runs on both branches, so dataApi must already be non-null after super.onCreate.
        dataApi.setVideo(isVideo);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.video_play_list_fragment;
    }

    @Override
    protected MediaListRepository createLoader() {
        return new MediaListRepository();
    }

    @Override
    protected PlayListAdapter createPresenter() {
        return new PlayListAdapter<>();
    }

    @Override
    protected void onDataLoaded(int index, PlaylistResult<MediaItem> adapterData) {
        // The result is stored before calling super, so the field already holds it while the base
        // class handles the load.
        currentAdapter = adapterData;
        super.onDataLoaded(index, adapterData);
    }

    public void scrollToItem(PlaylistResult.PlaylistEntry entry) {
        if (entry != null) {
            int pos = entry.getIndex();
            // The cast needs a LinearLayoutManager or a subclass of it. For pos 4 the row lands 30
            // pixels below the top.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // the first item is not offset from the top
            int margin = (pos == 0) ? 0 : 30;
            layoutManager.scrollToPositionWithOffset(pos, margin);
        }
    }
}
