/*
 * Shows one on-demand item and plays it. onCreate picks a video or audio layout from the "isvideo"
 * extra, reads the item id and calls loadVodDetail. That method shows a spinner, fetches the
 * detail on a background thread through HttpHelper and passes the result to a main-thread Handler
 * as message codes. On success bindVodDetail fills author, view count and description, rebuilds
 * both related grids, sets up the player and posts a start click. vodDetail stays null until a
 * load succeeds, which is why sharing checks it. onPause releases every JZ player and, when
 * finishing, drops pending messages and interrupts the loader.
 */
package cn.melrenia.qjm.ui.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayer;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.media.AuthorRelationAdapter;
import cn.melrenia.qjm.adapter.media.GridListAdapter;
import cn.melrenia.qjm.model.media.vod.VodDetail;
import cn.melrenia.qjm.model.media.vod.related.AuthorRelation;
import cn.melrenia.qjm.model.media.vod.related.AuthorRelationResult;
import cn.melrenia.qjm.model.media.vod.related.RelatedVod;
import cn.melrenia.qjm.model.media.vod.related.RelatedVodResult;
import cn.melrenia.qjm.model.news.ShareInfo;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.media.customPlayer.MyJcVideoPlayerStandard;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import http.HttpCallback;
import http.HttpHelper;

/**
 * 点播视频播放界面
 */
public class MediaVodDetailPlayActivity extends BaseActivity {

    private GridListAdapter gridAdapter;
    private AuthorRelationAdapter authorAdapter;
    private VodDetail vodDetail;
    private ImageUrlBuilder imageLoader;
    private Handler handler;
    private Thread loadThread;
    private KProgressHUD progressHud;
    /**
     * Chosen from the "isvideo" extra in onCreate; it only selects the layout.
     */
    private boolean isVideo = false;
    /**
     * Id sent as the "id" request parameter; 0 when the extra is missing.
     */
    private int vodId = 0;
    /**
     * Cleared and refilled on each bind, then handed to a newly made adapter.
     */
    private List<RelatedVod> relatedList = new ArrayList<>();
    private List<AuthorRelation> authorRelations = new ArrayList<>();

    @ViewInject(R.id.video_view)
    private MyJcVideoPlayerStandard videoView;
    @ViewInject(R.id.scroll)
    private NestedScrollView scrollView;
    @ViewInject(R.id.list)
    private RecyclerView listView;
    @ViewInject(R.id.author_relation_list)
    private RecyclerView authorRelationList;
    @ViewInject(R.id.avatar)
    private ImageView avatarView;
    @ViewInject(R.id.author)
    private TextView authorView;
    @ViewInject(R.id.viewcount)
    private TextView viewCountView;
    @ViewInject(R.id.desc)
    private TextView descView;

    /**
     * A new adapter and a three-column grid are made on each call; a null relation result leaves
     * the grid empty.
     */
    private void setupAuthorRelations() {
        authorRelations.clear();
        authorAdapter = new AuthorRelationAdapter(appContext,this);
        authorRelationList.setLayoutManager(new GridLayoutManager(this, 3));
        authorRelationList.setAdapter(authorAdapter);

        AuthorRelationResult authorResult = vodDetail.getAuthorRelations();
        if(authorResult != null)
            authorRelations.addAll(authorResult.getList());
        authorAdapter.setData(authorRelations);
    }

    private void bindVodDetail() {
        //绑定显示内容
        String src = vodDetail.getAuthorAvatar();
        //得到文件名
        String localFileName = imageLoader.thumbnailUrl(src, ImageUtils.dpToPx(appContext, 35.0F), ImageUtils.dpToPx(appContext, 35.0F));
        //再加载图片
        com.bumptech.glide.Glide.with(this).load(localFileName).into(avatarView);

        authorView.setText(vodDetail.getAuthor());
        viewCountView.setText(vodDetail.getViewCount());

        // The description is rendered as HTML; when it is blank the title is shown instead.
        String desc = vodDetail.getDescription();
        if (!CommonTextUtils.isBlank(desc))
            descView.setText(Html.fromHtml(desc));
        else
            descView.setText(vodDetail.getTitle());

        //加载关联内容
        setupAuthorRelations();
        setupRelatedList();

        String imgUrl = vodDetail.getImageUrl();
        imageLoader.thumbnailUrl(imgUrl, StorageUtils.getScreenWidth(), 0);

        // Setup only prepares the player; the posted click below starts playback.
        videoView.setUp(vodDetail.getVideoUrl(),  0,vodDetail.getTitle());
        // Posting puts the click on the view's message queue, so it runs after this bind returns
        // instead of during it.
        videoView.post(new Runnable() {
            @Override
            public void run() {
                videoView.startButton.performClick();
            }
        });

        // The spinner is dismissed here on success; failure codes dismiss it in the handler.
        progressHud.dismiss();


    }

    private void setupRelatedList() {
        relatedList.clear();
        gridAdapter = new GridListAdapter();
        listView.setLayoutManager(new GridLayoutManager(this, 3));
        listView.setAdapter(gridAdapter);
        RelatedVodResult relatedResult = vodDetail.getRelatedVods();
        if(relatedResult!=null)
            relatedList.addAll(relatedResult.getList());
        gridAdapter.setData(relatedList);
    }

    private void loadVodDetail() {

        // Created here and shown only after the loader thread has started.
        progressHud = KProgressHUD.create(this).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);

        // Message codes: 1 means loaded and bound, 0 means the server answered without success and
        // -1 that the request or the parse failed; both hide the spinner and show a toast.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Replies that arrive after the activity has begun finishing are dropped, so
                // nothing is bound to a closing screen.
                if (isFinishing())
                    return;
                switch (msg.what) {
                    case 1:
                        if (msg.obj != null) {
                            vodDetail = (VodDetail) msg.obj;
                            bindVodDetail();
                        }
                        break;
                    case 0:
                    case -1:
                        progressHud.dismiss();
                        NavigationHelper.showToastDuration(MediaVodDetailPlayActivity.this, "无法获取数据，请重试", 3000);
                        break;
                }
            }
        };
        loadThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // Built inside run(), so the vodId value read is the one present when the thread
                // runs.
                Map<String, Object> paramMap = new HashMap<String, Object>() {
                    {
                        put("id", vodId);
                    }
                };

                String url = "http://api.newsportal.example/index.php?c=VOD&a=detial";
                RequestParams params = HttpHelper.buildRequest(url, paramMap, null);

                try {
                    HttpHelper.request(params, new HttpCallback<String>() {

                        // One message per callback object; exactly one of the branches below fills
                        // and sends it.
                        Message replyMessage = handler.obtainMessage();

                        @Override
                        public void onErr(String errmsg) {
                            replyMessage.what = -1;
                            replyMessage.obj = errmsg;
                            replyMessage.sendToTarget();
                        }

                        @Override
                        public void onSucc(String ret, UriRequest request) {
                            try {
                                // This local shadows the field; the field is set only on the main
                                // thread in handleMessage.
                                VodDetail vodDetail = VodDetail.parse(ret);
                                // A parsed reply with isSuccess false becomes code 0, and a parse
                                // exception becomes code -1 with a null payload.
                                if (vodDetail.isSuccess()) {
                                    replyMessage.what = 1;
                                    replyMessage.obj = vodDetail;
                                    replyMessage.sendToTarget();
                                } else {
                                    replyMessage.what = 0;
                                    replyMessage.obj = vodDetail;
                                    replyMessage.sendToTarget();
                                }
                            } catch (Exception e) {
                                replyMessage.what = -1;
                                replyMessage.obj = null;
                                replyMessage.sendToTarget();
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception from the request call itself bypasses the handler: the spinner
                    // is dismissed but no toast appears.
                    progressHud.dismiss();
                    e.printStackTrace();
                }
            }
        });
        loadThread.start();
        progressHud.show();
    }

    @Event(R.id.btn_back)
    private void backClick(View view)
    {
        this.finish();
    }

    @Event(R.id.btn_share)
    private void shareClick(View view)
    {
        // Sharing does nothing until a detail has loaded.
        if(vodDetail!=null)
        {
            ShareInfo shareInfo = new ShareInfo();
            shareInfo.setTitle(vodDetail.getTitle());
            shareInfo.setImageUrl(vodDetail.getImageUrl());
            shareInfo.setSummary(vodDetail.getAuthor());
            shareInfo.setUrl(vodDetail.getShareUrl());
            NavigationHelper.shareContent(shareInfo);
        }
    }


    protected void setupVideoDefaults()
    {
        // These are static JZVideoPlayer settings, so they apply to every JZ player in the
        // process.
        JZVideoPlayer.FULLSCREEN_ORIENTATION = 0;
        JZVideoPlayer.NORMAL_ORIENTATION = 1;
        JZVideoPlayer.WIFI_TIP_DIALOG_SHOWED = true;

    }

    @Override
    public void onBackPressed() {
        // When the player consumes the back press, the activity stays and the scroll view is moved
        // to the top on a later pass; otherwise normal back handling runs.
        if (JZVideoPlayer.backPress()) {
            scrollView.post(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_UP);
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A missing extra defaults to 1 and gives the video layout; any other value gives the
        // audio layout.
        isVideo = getIntent().getIntExtra("isvideo", 1) == 1;
        if (isVideo)
            setContentView(R.layout.video_vod_detail_main);
        else
            setContentView(R.layout.audio_vod_detail_main);

        // Injection runs before the base onCreate, so the fields are set when it runs.
        x.view().inject(this);
        super.onCreate(savedInstanceState);

        if (imageLoader == null)
            imageLoader = new ImageUrlBuilder();

        // Read before loadVodDetail, whose thread puts it into the request.
        vodId = getIntent().getIntExtra("id", 0);


        setupVideoDefaults();
        initEmpty();
        loadVodDetail();


    }

    private void initEmpty() {
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Players are released on every pause, not only when finishing.
        JZVideoPlayer.releaseAllVideos();

        if (this.isFinishing()) {
            try {
                // null clears every callback and message of this handler, so no reply is handled
                // after this point; any exception in this cleanup is ignored.
                handler.removeCallbacksAndMessages(null);
                loadThread.interrupt();
                loadThread = null;
                handler = null;
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
