/*
 * Drives a media playback screen whose content is a single-tab pager showing one channel's
 * playlist. onCreate reads the launch extras into fields, builds the current MediaItem from them
 * and installs the pager. onResume fetches the app-wide MediaPlayerManager and registers the
 * activity as its playlist listener, and onPause unregisters it. Playlist data arrives as a
 * message on the handler, which passes it to applyRefreshedPlaylist. That method stores the list
 * in the shared static playList and, depending on whether something is playing and which playlist
 * id the manager holds, reinstalls the list, moves to another position or only records the index
 * and URL.
 */
package cn.melrenia.qjm.ui.media.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import app.config.FragmentConfig;
import app.config.FragmentType;
import app.menu.model.MenuNode;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.model.media.playlist.MediaItem;
import cn.melrenia.qjm.model.media.playlist.PlaylistResult;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.base.BasePlayListTabViewPagerFragment;
import cn.melrenia.qjm.ui.base.BaseTabableActivity;
import cn.melrenia.qjm.ui.base.BaseViewPagerFragment;
import cn.melrenia.qjm.ui.fragment.media.ChannelPlayListFragment;

import com.devbrackets.android.playlistcore.listener.PlaylistListener;
import com.devbrackets.android.playlistcore.service.PlaylistServiceCore;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;

public abstract class BaseMediaPlayActivity extends BaseTabableActivity<MenuNode> implements PlaylistListener<MediaItem> {
    protected Bundle intentExtras;
    /**
     * Assigned in setupPlayback and again in onResume; the comparison and refresh methods below
     * dereference it, so they must not run before onCreate has finished.
     */
    protected MediaPlayerManager playerManager;
    /**
     * Created once in onCreate and set to null in onPause when the activity is finishing.
     */
    protected Handler handler;
    protected BasePlayListTabViewPagerFragment playListFragment;

    /**
     * Static, so one list is shared by every instance of every subclass; applyRefreshedPlaylist
     * clears and refills it and hands this same list to the manager's setParameters.
     */
    protected final static List<MediaItem> playList = new ArrayList<MediaItem>();

    protected int mediaType = -1;
    protected int channelId;
    protected String channelName;
    protected int parentId;
    protected String programName;//当前播放的节目名称
    protected int playIndex;  //要播放的条目
    protected String liveUrl = "";
    protected boolean isVideo = true;
    public final int itemCount = 1;
    /**
     * Built by configureItem from the launch fields; the tab and content providers read its
     * channel name, playlist id and fragment config. It is separate from the locals named
     * currentItem in isSameItem and applyRefreshedPlaylist.
     */
    private MediaItem currentItem;

    /**
     * 初始化播放的内容
     */
    protected void setupPlayback() {
        //设置内容
        setupContent();
        //初始化播放管理器
        playerManager = AppContext.getInstance().getMediaPlayerManager();
    }


    /**
     * 设置播放的内容
     */
    protected void setupContent() {
        // The pager's arguments are the launch extras plus its tab settings, so the activity must
        // have been started with extras.
        Bundle bundle = getIntent().getExtras();
        //设置节目列表的数量1个
        bundle.putInt("itemCount", itemCount);
        //默认剧集的下标
        bundle.putInt("tabIndex", 0);
        bundle.putInt("bottomBarIndex", 0);
        // configureItem has to run before the providers below are asked anything, since every
        // provider callback dereferences currentItem.
        configureItem(bundle);
        playListFragment = BaseFragment.newInstance(fragmentManager, this, BasePlayListTabViewPagerFragment.class, bundle);
        playListFragment.setScrollable(false);
        // The pager's single page is the channel's playlist, with the launch extras as its
        // arguments.
        final Bundle pageArgs = new Bundle(bundle);
        // Each method ignores tabIndex and answers for the one channel page: the title falls back
        // to an empty string when the channel name is null, and the page class comes from the
        // config set in configureItem.
        playListFragment.setContentProvider(new BaseViewPagerFragment.TabContentProvider() {
            @NonNull
            @Override
            public String getTitle(int tabIndex) {
                return currentItem.getChannelName() == null ? "" : currentItem.getChannelName();
            }

            @Override
            public int getTabId(int tabIndex) {
                return currentItem.getPlaylistId();
            }

            @NonNull
            @Override
            public Bundle getArgs(int tabIndex) {
                return pageArgs;
            }

            @NonNull
            @Override
            public String getFragmentClassName(int tabIndex) {
                return currentItem.getContentConfig().getClassName();
            }
        });
        //加入到布局中
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.realcontent, playListFragment);
        transaction.commit();
        Bundle bundle1 = getIntent().getExtras();
        try {
            // Any exception in bottom tab setup is logged and swallowed, so the playlist pager
            // committed above stays in place even if the bottom bar cannot be built.
            setupTabs(0);
            // Gives the bottom tab the same playlist id and channel name as the pager page and
            // returns the existing pager fragment for any position.
            addTabProvider(new TabProvider() {
                @Override
                public int getTabId(int position, int mode) {
                    return currentItem.getPlaylistId();
                }

                @NonNull
                @Override
                public String getTabTitle(int position, int mode) {
                    return currentItem.getChannelName();
                }

                @Nullable
                @Override
                public BaseViewPagerFragment getFragment(int position) {
                    return playListFragment;
                }
            });
            initBottomTabs();
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:" + e.getMessage() + ",如果重复出现，请删除app重新安装最新版");
        } finally {
            bundle1.clear();
        }
    }

    /**
     * Overridable hook called by setupContent before the pager is created; each call replaces
     * currentItem with a fresh MediaItem built from the launch fields.
     */
    protected void configureItem(Bundle bundle) {
        currentItem = new MediaItem();
        currentItem.setVideo(isVideo);
        currentItem.setChannelId(channelId);
        currentItem.setParentId(parentId);
        currentItem.setLiveUrl(liveUrl);
        currentItem.setChannelName(channelName);
        currentItem.setProgramName(programName);
        currentItem.setContentConfig(new FragmentConfig(FragmentType.FRAGMENT).setClassName(ChannelPlayListFragment.class.getName()));
    }

    /**
     * Returns a single MenuNode for any index, its source being the content config of currentItem.
     */
    @Override
    protected List<MenuNode> getTabItems(int index) {
        List<MenuNode> items = new ArrayList<>(1);
        MenuNode node = new MenuNode();
        node.setSource(currentItem.getContentConfig());
        items.add(node);
        return items;
    }

    /**
     * 此方法检查当前的媒体项
     * 具有与给定的{@link PlaylistResult.PlaylistEntry}相同的内容
     *
     * @param entry The {@link PlaylistResult.PlaylistEntry} to compare against
     * @return {@code true} 如果要设置进来的播放媒体项与当前正在播放的是同一个节目，或者当前没有播放的媒体项
     */
    public boolean isSameItem(PlaylistResult.PlaylistEntry entry) {
        //获取当前正在播放的媒体项
        MediaItem currentItem = playerManager.getCurrentItem();
        MediaItem newItem = entry.getMediaItem();
        // With nothing current in the manager the entry counts as the same item. Otherwise it must
        // share the manager's playlist id, item type, live URL and parent id; for example manager
        // id 5, entry playlist id 5, equal types and URLs but parent ids 2 and 3 give false.
        if (currentItem != null) {
            //检查列表是否改变
            if (isPlaylistChanged(entry))
                return false;
            //检查普通的媒体项目参数
            if (currentItem.getItemType() != newItem.getItemType()) {
                return false;
            }

            // TextUtils.equals treats two null URLs as equal, so two items without a live URL pass
            // this check.
            if (!TextUtils.equals(currentItem.getLiveUrl(), newItem.getLiveUrl())) {
                return false;
            }

            if (currentItem.getParentId() != newItem.getParentId()) {
                return false;
            }
        }

        return true;
    }

    /**
     * 此方法检查当前有没有在播放任何节点
     * 一般情况下用来判读是否开始
     */
    public boolean isPlaybackActive() {
        LogUtil.e("检查播放是否正在运行中:" + playerManager.getCurrentPlaybackState());
        // Both conditions are needed: a state other than STOPPED and a non-null current item.
        return playerManager.getCurrentPlaybackState() != PlaylistServiceCore.State.STOPPED && playerManager.getCurrentItem() != null;
    }

    /**
     * 此方法检查此{@link PlaylistResult.PlaylistEntry}是否需要播放，
     * 这是由当前正在播放的曲目决定的，如果当前没有播放媒体项，则需要播放
     * @param entry The {@link PlaylistResult.PlaylistEntry} to compare against
     * @return {@code true} 如果该条目不是当前正在播放的条目
     */
    protected boolean needsTrackChange(PlaylistResult.PlaylistEntry entry) {
        //检查正在播放的媒体项是否与设置进来的是决定一致的
        return !playerManager.isPlayingItem(entry.getMediaItem());
    }

    /**
     * A playlist id is compared with the manager id. applyRefreshedPlaylist sets the manager id to
     * the entry's playlist id, so this detects a change only when the item's playlist id differs
     * from the playlist id stored earlier.
     */
    protected boolean isPlaylistChanged(PlaylistResult.PlaylistEntry entry) {
        //节目单的id一样才说明是一样的
        int cid = entry.getMediaItem().getPlaylistId();
        // The int playlist id is widened to long for the comparison, so 7 and 7L are equal and no
        // change is reported.
        long nowid = playerManager.getId();
        LogUtil.e("playlistid---------->" + cid + ",nowid---------->" + nowid + ",channel_id------>" + channelId);
        return cid != nowid;
    }

    /**
     * 传入一个新的节目单进来
     * 判断节目单是否为空
     * 检查现有的播放列表
     * @param mediaItem A non-null list of {@link MediaItem}s associated with the current program
     * @param entry     The playlist entry
     * @return {@code true} 如果播放列表被重新设置或者播放条目被切换
     */
    public boolean applyRefreshedPlaylist(final List<MediaItem> mediaItem, final PlaylistResult.PlaylistEntry entry) {
        LogUtil.e("回调了");
        // These three guards return false before playList or any field is touched, so a failed
        // refresh leaves the current list and playback as they were.
        if (CommonTextUtils.isCollectionEmpty(mediaItem)) {
            LogUtil.e("没有刷新获取到远程播放列表");
            return false;
        }
        //检查播出条目
        if (entry == null) {
            LogUtil.e("没有刷新获取到远程正在播出的节目");
            return false;
        }
        //检查媒体项目信息
        if (entry.getMediaItem() == null) {
            LogUtil.e("没有正在播放的条目");
            return false;
        }

        //更新节目名称和频道名称
        MediaItem currentItem = entry.getMediaItem();
        // The entry's program and channel names replace the stored ones, which are the fields
        // configureItem reads.
        if (currentItem != null) {
            if (!TextUtils.equals(programName, currentItem.getProgramName())) {
                programName = currentItem.getProgramName();
            }
            if (!TextUtils.equals(channelName, currentItem.getChannelName())) {
                channelName = currentItem.getChannelName();
            }
        }
        // The shared list is replaced in every path past the guards, even when the method then
        // returns false without giving it to the manager.
        playList.clear();
        playList.addAll(mediaItem);
        //检查是否正在播出
        boolean isPlaying = isPlaybackActive();
        //检查正在播出的是不是和传入进来的是一样的，如果不一样就需要切换了
        boolean isSameItem = isSameItem(entry);
        LogUtil.e("isPlaying------>" + isPlaying + ",isSameItem----->" + isSameItem);
        // Playing with a different playlist id resets and falls through to a full install; playing
        // the same playlist but a different item moves to the entry's index only if the manager is
        // not already playing that item; playing the same item only records index and URL; not
        // playing always installs.
        if (isPlaying) {
            //如果正在播出
            boolean needreset = isPlaylistChanged(entry);
            LogUtil.e("是否需要重设播放列表：" + needreset);
            // After the reset, control drops to the install block below, which returns true.
            if (needreset) {
                //重置播放管理器
                playerManager.reset();
            } else {
                // A playlist change was handled by the branch above, so here a false isSameItem
                // means the item type, live URL or parent id differ.
                if (!isSameItem) {
                    //需要切换到这个播放列表中去播放了
                    if (needsTrackChange(entry)) {
                        LogUtil.e("正在切换播放条目");
                        // For example, with manager id 3, entry playlist id 3, a new live URL at
                        // entry index 4 and the manager not playing that item, the position moves
                        // to 4 and true is returned without reinstalling the list.
                        playIndex = entry.getIndex();
                        playerManager.setCurrentPosition(playIndex);
                        return true;
                    }else {
                        LogUtil.e("不需要切换播放列表及条目");
                    }
                    return false;
                }
                // Same item: the index and URL are kept, but the manager is left alone.
                playIndex = entry.getIndex();
                liveUrl = entry.getMediaItem().getLiveUrl();
                return false;
            }
        }
        // This is reached when nothing is playing or after a reset. It installs the whole list and
        // tags the manager with the entry's playlist id, which later isPlaylistChanged calls compare against.
        playIndex = entry.getIndex();
        liveUrl = entry.getMediaItem().getLiveUrl();
        //设置播放列表
        playerManager.setParameters(playList,playIndex);
        playerManager.setId(entry.getMediaItem().getPlaylistId());

        LogUtil.e("设置的播放列表id：" + playerManager.getId());
        return true;
    }

    protected void startPlayback(int p) {
        LogUtil.e("开播:" + p);
        playerManager.play(0, false);
    }

    /**
     * 读取启动参数并初始化播放
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every extra is read before setupPlayback, because configureItem builds the item from
        // these fields.
        intentExtras = getIntent().getExtras();
        channelId = getIntent().getIntExtra("cid", 0);
        parentId = getIntent().getIntExtra("pid", 0);
        // getStringExtra returns null when the key is absent, replacing the empty-string default
        // of liveUrl.
        liveUrl = getIntent().getStringExtra("liveurl");
        channelName = getIntent().getStringExtra("channelname");
        programName = getIntent().getStringExtra("programname");
        // A missing isvideo extra defaults to 1, so the item is treated as video unless the
        // launcher passes 0, as the notification intent in PlayService does.
        isVideo = getIntent().getIntExtra("isvideo", 1) == 1;

        // 设置处理器
        if (handler == null) {
            // Only message code 0x01 carries a PlaylistResult; a null result or any other code
            // shows the same toast. The boolean from applyRefreshedPlaylist is not used here.
            handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == 0x01) {
                        PlaylistResult result = (PlaylistResult) msg.obj;
                        if (result != null) {
                            applyRefreshedPlaylist(result.getList(), result.getPlayingEntry());
                        } else {
                            NavigationHelper.showToastDuration(BaseMediaPlayActivity.this, "没有获取到节目单数据", 3000);
                        }
                    } else {
                        NavigationHelper.showToastDuration(BaseMediaPlayActivity.this, "没有获取到节目单数据", 3000);
                    }
                    // Returning false lets the Handler's own handleMessage run after this
                    // callback.
                    return false;
                }
            });
        }
        setupPlayback();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Listener callbacks reach the activity only between onResume and onPause, since
        // registration is undone on every pause.
        playerManager.unRegisterPlaylistListener(this);
        //界面即将结束时移除处理器中的消息并释放处理器
        if (isFinishing()) {
            // Pending playlist messages are dropped only when the activity is finishing; a pause
            // for any other reason keeps them queued.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        playerManager = AppContext.getInstance().getMediaPlayerManager();
        playerManager.registerPlaylistListener(this);
    }

    /**
     * Returns null once a finishing activity has been paused, so callers that post to it must
     * check for null.
     */
    public Handler getHandler() {
        return handler;
    }

}
