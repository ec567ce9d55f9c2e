/*
 * Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer; not served here):
 * a video view that plays one source through the engine PlayerFactory names (here Android's
 * MediaPlayer). It holds the play state the host screens read (-1 not set up, 0 set up, 1
 * preparing, 2 playing, 5 paused, 6 completed, 7 error), plays on a TextureView, and moves itself
 * into a full-screen layer of its activity and back.
 */
package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.player.PlayerFactory;

import java.io.File;
import java.util.Map;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Here each view owns its own engine, and GSYVideoManager only tracks which view plays. In the
 * library, GSYVideoManager holds the one shared engine (IjkPlayer unless changed) and the views
 * drive it. This view also has no play speed, looping, seek-bar progress or callbacks to a
 * listener set through setVideoAllCallBack, all of which the library offers.
 */
public abstract class GSYBaseVideoPlayer extends FrameLayout {
    /**
     * The library also has a buffering state, CURRENT_STATE_PLAYING_BUFFERING_START (3), which
     * this view never enters, so a host screen never sees state 3.
     */
    protected static final int CURRENT_STATE_NONE = -1;
    protected static final int CURRENT_STATE_NORMAL = 0;
    protected static final int CURRENT_STATE_PREPAREING = 1;
    protected static final int CURRENT_STATE_PLAYING = 2;
    protected static final int CURRENT_STATE_PAUSE = 5;
    protected static final int CURRENT_STATE_AUTO_COMPLETE = 6;
    protected static final int CURRENT_STATE_ERROR = 7;

    private static final String TAG = "GSYBaseVideoPlayer";

    protected String mUrl;
    protected Map<String, String> mMapHeadData;
    protected String mTitle;
    protected int mCurrentState = CURRENT_STATE_NONE;
    protected boolean mIfCurrentIsFullscreen;

    private String playTag = "";
    private int playPosition = -1;
    private boolean needShowWifiTip = true;

    private IMediaPlayer engine;
    private boolean prepared;
    private boolean startWhenPrepared = true;
    private long pausedPosition;
    private Surface surface;

    private Activity fullscreenActivity;
    private ViewGroup fullscreenLayer;
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalLayoutParams;
    private boolean hidActionBar;
    private boolean hidStatusBar;

    public GSYBaseVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        TextureView textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                surface = new Surface(texture);
                if (engine != null) {
                    engine.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                if (engine != null) {
                    engine.setSurface(null);
                }
                if (surface != null) {
                    surface.release();
                    surface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture texture) {
            }
        });
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * Sets the source without preparing it; startPlayLogic plays it. No cache layer runs here, so
     * cacheWithPlay and cachePath change nothing.
     */
    public boolean setUpLazy(String url, boolean cacheWithPlay, File cachePath, Map<String, String> mapHeadData, String title) {
        releaseEngine();
        mUrl = url;
        mMapHeadData = mapHeadData;
        mTitle = title;
        pausedPosition = 0;
        setStateAndUi(TextUtils.isEmpty(url) ? CURRENT_STATE_NONE : CURRENT_STATE_NORMAL);
        return !TextUtils.isEmpty(url);
    }

    /**
     * Prepares the source and plays it once prepared. With the Wi-Fi tip on, a metered network
     * asks first.
     */
    public void startPlayLogic() {
        if (TextUtils.isEmpty(mUrl)) {
            return;
        }
        if (needShowWifiTip && isMeteredNetwork()) {
            new AlertDialog.Builder(getActivityContext() != null ? getActivityContext() : getContext())
                    .setMessage("当前为非WiFi网络，是否继续播放？")
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> prepareAndPlay())
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }
        prepareAndPlay();
    }

    /**
     * Starts playing as soon as the source is prepared (at once when it already is).
     */
    public void startAfterPrepared() {
        startWhenPrepared = true;
        if (engine == null) {
            startPlayLogic();
        } else if (prepared && !engine.isPlaying()) {
            engine.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    public void onVideoPause() {
        if (engine == null) {
            return;
        }
        if (prepared && mCurrentState == CURRENT_STATE_PLAYING) {
            engine.pause();
            pausedPosition = engine.getCurrentPosition();
            setStateAndUi(CURRENT_STATE_PAUSE);
        } else if (!prepared) {
            startWhenPrepared = false;
        }
    }

    /**
     * Plays on after onVideoPause; with seek, from the position where it paused.
     */
    public void onVideoResume(boolean seek) {
        if (engine == null) {
            return;
        }
        if (!prepared) {
            startWhenPrepared = true;
            return;
        }
        if (mCurrentState == CURRENT_STATE_PAUSE) {
            if (seek && pausedPosition > 0) {
                engine.seekTo(pausedPosition);
            }
            engine.start();
            setStateAndUi(CURRENT_STATE_PLAYING);
        }
    }

    /**
     * Stops and frees the engine; the source stays set up, so startPlayLogic plays it again.
     */
    public void release() {
        releaseEngine();
        setStateAndUi(TextUtils.isEmpty(mUrl) ? CURRENT_STATE_NONE : CURRENT_STATE_NORMAL);
    }

    /**
     * Puts the view back to "not set up", keeping the source.
     */
    public void resetState() {
        setStateAndUi(CURRENT_STATE_NONE);
    }

    /**
     * Releases the engine and drops the source, as for a view that is bound to another item.
     */
    public void reset() {
        releaseEngine();
        mUrl = null;
        mMapHeadData = null;
        mTitle = null;
        pausedPosition = 0;
        setStateAndUi(CURRENT_STATE_NONE);
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public String getPlayTag() {
        return playTag;
    }

    public void setPlayTag(String playTag) {
        this.playTag = playTag;
    }

    public int getPlayPosition() {
        return playPosition;
    }

    public void setPlayPosition(int playPosition) {
        this.playPosition = playPosition;
    }

    public void setNeedShowWifiTip(boolean needShowWifiTip) {
        this.needShowWifiTip = needShowWifiTip;
    }

    /**
     * Moves this view into a full-screen layer over its activity's content, hiding the action bar
     * and the status bar as asked. GSYVideoManager.backFromWindowFull takes it back.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        // Unlike the library, which builds a new player of the same class inside the full-screen
        // layer and returns that copy, this moves the view itself and returns this. The caller's
        // reference and the returned one are therefore the same object.
        Activity activity = findActivity(context);
        if (activity == null || mIfCurrentIsFullscreen) {
            return this;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup parent = (ViewGroup) getParent();
        if (content == null || parent == null) {
            return this;
        }
        normalParent = parent;
        normalIndex = parent.indexOfChild(this);
        normalLayoutParams = getLayoutParams();
        parent.removeView(this);

        FrameLayout layer = new FrameLayout(activity);
        layer.setBackgroundColor(Color.BLACK);
        layer.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenLayer = layer;
        fullscreenActivity = activity;

        hidActionBar = actionBar && setActionBarShown(activity, false);
        hidStatusBar = statusBar;
        if (statusBar) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        mIfCurrentIsFullscreen = true;
        GSYVideoManager.setFullscreen(this);
        onFullscreenChanged(true);
        return this;
    }

    /**
     * Takes this view from the full-screen layer back to its place; false when it was not full
     * screen.
     */
    public boolean exitWindowFullscreen() {
        if (!mIfCurrentIsFullscreen) {
            return false;
        }
        Activity activity = fullscreenActivity;
        if (fullscreenLayer != null) {
            fullscreenLayer.removeView(this);
            ViewGroup layerParent = (ViewGroup) fullscreenLayer.getParent();
            if (layerParent != null) {
                layerParent.removeView(fullscreenLayer);
            }
        }
        if (normalParent != null) {
            int index = Math.min(normalIndex, normalParent.getChildCount());
            if (normalLayoutParams != null) {
                normalParent.addView(this, index, normalLayoutParams);
            } else {
                normalParent.addView(this, index);
            }
        }
        if (activity != null) {
            if (hidStatusBar) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            if (hidActionBar) {
                setActionBarShown(activity, true);
            }
            if (isLandscapeRequested(activity.getRequestedOrientation())) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        fullscreenLayer = null;
        fullscreenActivity = null;
        normalParent = null;
        normalLayoutParams = null;
        mIfCurrentIsFullscreen = false;
        GSYVideoManager.clearFullscreen(this);
        onFullscreenChanged(false);
        return true;
    }

    /**
     * The activity whose content shows this view full screen, or null.
     */
    public Activity getFullscreenActivity() {
        return fullscreenActivity;
    }

    /**
     * Called after each state change; subclasses update their controls.
     */
    protected void onStateChanged(int state) {
    }

    /**
     * Called after the view went full screen or came back.
     */
    protected void onFullscreenChanged(boolean fullscreen) {
    }

    protected void setStateAndUi(int state) {
        mCurrentState = state;
        onStateChanged(state);
    }

    private void prepareAndPlay() {
        releaseEngine();
        GSYVideoManager.setCurrent(this);
        IMediaPlayer player = PlayerFactory.getPlayManager().initVideoPlayer(getContext());
        engine = player;
        prepared = false;
        startWhenPrepared = true;
        player.setOnPreparedListener(mp -> {
            if (mp != engine) {
                return;
            }
            prepared = true;
            if (startWhenPrepared) {
                mp.start();
                if (pausedPosition > 0) {
                    mp.seekTo(pausedPosition);
                }
                setStateAndUi(CURRENT_STATE_PLAYING);
            } else {
                setStateAndUi(CURRENT_STATE_PAUSE);
            }
        });
        player.setOnCompletionListener(mp -> {
            if (mp != engine) {
                return;
            }
            pausedPosition = 0;
            releaseEngine();
            setStateAndUi(CURRENT_STATE_AUTO_COMPLETE);
        });
        player.setOnErrorListener((mp, what, extra) -> {
            if (mp != engine) {
                return true;
            }
            Log.e(TAG, "play error " + what + "/" + extra + ": " + mUrl);
            releaseEngine();
            setStateAndUi(CURRENT_STATE_ERROR);
            return true;
        });
        try {
            player.setDataSource(getContext(), Uri.parse(mUrl), mMapHeadData);
            if (surface != null) {
                player.setSurface(surface);
            }
            player.prepareAsync();
            setStateAndUi(CURRENT_STATE_PREPAREING);
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + mUrl + ": " + e);
            releaseEngine();
            setStateAndUi(CURRENT_STATE_ERROR);
        }
    }

    private void releaseEngine() {
        IMediaPlayer player = engine;
        engine = null;
        prepared = false;
        if (player != null) {
            try {
                player.release();
            } catch (RuntimeException e) {
                Log.e(TAG, "release: " + e);
            }
        }
        GSYVideoManager.clearCurrent(this);
    }

    private boolean isMeteredNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null && cm.isActiveNetworkMetered();
    }

    private Activity getActivityContext() {
        return findActivity(getContext());
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static boolean setActionBarShown(Activity activity, boolean shown) {
        if (activity instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) activity).getSupportActionBar();
            if (bar != null && bar.isShowing() != shown) {
                if (shown) {
                    bar.show();
                } else {
                    bar.hide();
                }
                return true;
            }
            return false;
        }
        android.app.ActionBar bar = activity.getActionBar();
        if (bar != null && bar.isShowing() != shown) {
            if (shown) {
                bar.show();
            } else {
                bar.hide();
            }
            return true;
        }
        return false;
    }

    private static boolean isLandscapeRequested(int orientation) {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
    }
}
