package cn.melrenia.qjm.ui.fragment;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.gsyvideoplayer.CustomCoverVideoPlayer;
import cn.melrenia.qjm.ui.fragment.base.BaseListFragment;
import cn.melrenia.qjm.ui.api.PostApi;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import adapter.ListAdapter;

import functions.l_2;
import functions.p;

import http.BaseApi;

import post.BaseModel;

import exposure.ExposureHelper;

import exposure.config.ExposureConfig;

import u8.q_2;

public class IndexFragment extends BaseListFragment<BaseModel> {
    private ExposureHelper exposureHelper = new ExposureHelper();
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;

    @Override
    protected BaseApi createApi() {
        return new PostApi();
    }

    @Override
    protected ListAdapter<BaseModel> createAdapter() {
        return new ListAdapter<BaseModel>();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Exposure tracking and autoplay are wired up only when video is enabled; teardown below
        // checks the same flag.
        if (videoEnabled) {
            this.globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Every layout pass rechecks which items are visible, so autoplay follows
                    // inserts and size changes, not only scrolls.
                    exposureHelper.refresh();
                }
            };
            recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);
            exposureHelper.bind(recyclerView, R.id.main_news_listitem_video, true, new l_2<ExposureConfig, q_2>() {
                @Override
                public q_2 invoke(ExposureConfig exposureConfig) {
                    exposureConfig.setExposureHandler(new p<View, Integer, q_2>() {
                        @Override
                        public q_2 f(View view, Integer integer) {
                            // Autoplay acts only when no refresh is running and the list has
                            // stopped scrolling, so videos do not start mid-fling.
                            if (!refreshLayout.h0() && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                                CustomCoverVideoPlayer videoPlayer = view.findViewById(R.id.main_news_listitem_video);
                                // The exposed index must match the player's own position, so a
                                // recycled view bound to another item is left alone.
                                if (videoPlayer != null && integer == videoPlayer.getPlayPosition()) {
                                    // resume, start or retry playback depending on the player state
                                    int playerState = videoPlayer.getCurrentState();
                                    if (playerState == 5) {
                                        videoPlayer.onVideoResume(true);
                                    } else if (playerState == 0) {
                                        videoPlayer.startPlayLogic();
                                    } else if (playerState == -1) {
                                        // After 100 ms the player is looked up again and its
                                        // position rechecked, since the view may have been rebound
                                        // meanwhile.
                                        videoPlayer.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                CustomCoverVideoPlayer videoPlayer = view.findViewById(R.id.main_news_listitem_video);
                                                if (videoPlayer != null && integer == videoPlayer.getPlayPosition()) {
                                                    if (videoPlayer.getCurrentState() == 0) {
                                                        videoPlayer.startPlayLogic();
                                                    } else if (videoPlayer.getCurrentState() == 1) {
                                                        videoPlayer.startAfterPrepared();
                                                    }
                                                }
                                            }
                                        }, 100L);
                                    }
                                }
                            }

                            return null;
                        }
                    });
                    return null;
                }
            });
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (videoEnabled) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (videoEnabled) {
            GSYVideoManager.releaseAllVideos();
            // The layout listener is removed with the view, so it never refreshes exposure on a
            // view that is gone.
            recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this.globalLayoutListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoEnabled) {
            GSYVideoManager.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoEnabled) {
            GSYVideoManager.onResume();
        }
    }
}
