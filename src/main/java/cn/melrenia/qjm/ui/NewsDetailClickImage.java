/*
 * Shows one image full screen, with its title, date, source and description taken from the intent
 * or, after recreation, from saved state. The image is first downloaded through HttpHelper to a
 * timestamped file in the cache directory, with progress on the ProgressWheel, and then shown from
 * that local file by ImageLoader. Tapping the image toggles the header and info panel, and the
 * download button hands the same file to ImageUtils.saveImage for the gallery. savePath must be
 * set in onCreate before initData, because loadImage writes to it and saveImage reads it. The
 * download is cancelled in onDestroy, and Glide's request on the photo view is cleared when the
 * activity finishes.
 */
package cn.melrenia.qjm.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import http.HttpCallback;
import http.HttpHelper;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.compotent.progressbar.ProgressWheel;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 点击文章中的图片后打开的对话框
 */
public class NewsDetailClickImage extends BaseActivity {
    private String title;
    private String imageUrl;
    private String description;
    private String updateDate;
    private String source;
    /**
     * Set in onCreate to the "download_picture" cache directory plus app_name_en, "_", a
     * yyyyMMdd_kkmmss timestamp and ".jpg"; the download writes here and the save button copies
     * from here.
     */
    private String savePath = "";
    private Thread loadThread;
    private Callback.Cancelable loadTask;

    @ViewInject(R.id.img_loading)
    public ProgressWheel loadingWheel;
    @ViewInject(R.id.image)
    public PhotoView photoView;
    @ViewInject(R.id.image_title)
    public TextView titleView3;
    @ViewInject(R.id.image_desc)
    public TextView descriptionView;
    @ViewInject(R.id.header)
    private RelativeLayout headerLayout;
    @ViewInject(R.id.layout_image_content)
    private LinearLayout contentLayout;
    @ViewInject(R.id.download)
    private ImageButton downloadButton;
    @ViewInject(R.id.image_from)
    private TextView sourceView;
    @ViewInject(R.id.image_date)
    private TextView dateView;

    /**
     * Holds the visibility last applied to the info panels. It starts GONE, which is why initData
     * shows a non-blank description as GONE at first.
     */
    int infoVisibility = View.GONE;

    @Override
    public boolean shouldApplyTheme() {
        return false;
    }

    private boolean infoShown = false;

    /**
     * When infoShown is true the panels become GONE, otherwise VISIBLE. Because infoShown starts
     * false and imageClick flips it before this runs, the first tap hides the panels.
     */
    private void updateVisibility() {
        if (infoShown) {
            infoVisibility = View.GONE;
        } else
            infoVisibility = View.VISIBLE;

        headerLayout.setVisibility(infoVisibility);
        contentLayout.setVisibility(infoVisibility);
        // A blank description stays hidden whichever way the panels are toggled.
        if (!CommonTextUtils.isBlank(this.description)) {
            descriptionView.setVisibility(infoVisibility);
        } else {
            descriptionView.setVisibility(View.GONE);
        }
    }

    /**
     * 将已下载的图片保存到相册
     */
    private void saveImage() {
        // Passes the file at savePath and the app name to ImageUtils; success and failure are only
        // reported as toasts.
        ImageUtils.saveImage(this, this.getString(R.string.app_name), this.savePath, new ImageUtils.SaveCallback<Uri>() {
            @Override
            public void onFailure(String msg) {
                NavigationHelper.showToast(appContext, " 保存失败:" + msg);
            }

            @Override
            public void onSuccess(Uri uri) {
                NavigationHelper.showToast(appContext, " 图片已经保存到相册.");
            }
        });
    }


    @Event(type = View.OnClickListener.class, value = R.id.download)
    private void downloadOnClick(View v) {
        saveImage();
    }

    /**
     * 加载图片
     */
    private void loadImage() {
        if (this.imageUrl.toLowerCase().startsWith("http")) {
            this.downloadButton.setVisibility(View.VISIBLE);
        } else {
            if (!this.imageUrl.toLowerCase().startsWith("file:")) {
                this.imageUrl = "file://" + this.imageUrl;
            }
            this.downloadButton.setVisibility(View.INVISIBLE);
        }

        //储存也使用缓存路径

        RequestParams params = HttpHelper.buildRequest(imageUrl, null, null);
        // Auto-rename is off so the file lands exactly at savePath for saveImage to find. Resume
        // is off, there is at most one retry and no cookies are sent.
        params.setSaveFilePath(this.savePath);
        params.setAutoRename(false);
        params.setAutoResume(false);
        params.setMaxRetryCount(1);
        params.setUseCookie(false);

        this.loadTask = HttpHelper.request(params, new HttpCallback<File>() {
            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // The percentage is current over total, rounded: 512 of 2048 bytes gives "25 %".
                // The wheel's progress is set to the raw byte count.
                loadingWheel.setText(Math.round((current / (float) total) * 100) + " %");
                loadingWheel.setProgress((int) current);
                super.onLoading(total, current, isDownloading);
            }

            @Override
            public void onStarted() {
                loadingWheel.setVisibility(View.VISIBLE);
                loadingWheel.reset();
                loadingWheel.setText("正在获取...");
            }

            @Override
            public void onSucc(File data, UriRequest request) {
                ImageLoader imgLoader = new ImageLoader(NewsDetailClickImage.this);
                // Shows the downloaded local file rather than the URL, and enables saving even for
                // local images, since the download has produced a copy at savePath.
                imgLoader.load(photoView, data.getAbsolutePath());
                loadingWheel.setVisibility(View.GONE);
                downloadButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onErr(String errMsg) {
                // On failure the wheel stays visible and shows the failure text; there is no retry
                // here beyond the single one configured above.
                loadingWheel.reset();
                LogUtil.e("加载失败:" + errMsg);
                loadingWheel.setText("加载失败");
            }
        });

    }

    /***
     * 读取图片信息并加载图片
     */
    private void initData(Bundle savedInstanceState) {
        // The saved-state keys match those written in onSaveInstanceState, so a recreated activity
        // restores the same five strings without reading the intent again.
        if (savedInstanceState == null) {
            try {
                title = this.getIntent().getStringExtra("title");
                imageUrl = this.getIntent().getStringExtra("img_url");
                updateDate = this.getIntent().getStringExtra("updatedate");
                description = this.getIntent().getStringExtra("desc");
                source = this.getIntent().getStringExtra("from");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            title = savedInstanceState.getString("title");
            imageUrl = savedInstanceState.getString("img_url");
            updateDate = savedInstanceState.getString("updatedate");
            description = savedInstanceState.getString("desc");
            source = savedInstanceState.getString("from");
        }

        sourceView.setText(source);
        descriptionView.setText(description);
        dateView.setText(updateDate);
        titleView3.setText(title);

        // Hidden until loadImage decides, from the URL, whether it should appear.
        downloadButton.setVisibility(View.GONE);

        // Lets a long description scroll inside its TextView.
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());

        if (!CommonTextUtils.isBlank(this.description)) {
            descriptionView.setVisibility(infoVisibility);
        } else {
            descriptionView.setVisibility(View.GONE);
        }

        // With no URL only a toast is shown; nothing is downloaded and the activity stays open.
        if (CommonTextUtils.isBlank(imageUrl)) {
            NavigationHelper.showToast(appContext, "没有获取到图片地址，无法打开.");
        } else {
            loadImage();
        }
    }

    @Event(R.id.back)
    private void homeonClick(View e) {
        finish();
    }


    @Event(R.id.image)
    private void imageClick(View e) {
        infoShown = !infoShown;
        updateVisibility();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.single_image_show;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String fName = this.getString(R.string.app_name_en) + "_" + DateFormat.format("yyyyMMdd_kkmmss", System.currentTimeMillis()).toString() + ".jpg";
        this.savePath = StorageUtils.getCacheDirectory("download_picture") + "/" + fName;

        // Must follow the savePath assignment above, since initData may start the download at
        // once.
        this.initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops an unfinished download when the activity is destroyed.
        if (this.loadTask != null && !this.loadTask.isCancelled())
            this.loadTask.cancel();
    }

    @Override
    protected void onPause() {
        // Cleanup runs only when the activity is finishing, not on an ordinary pause. Any
        // exception here is logged so that super.onPause still runs.
        if (this.isFinishing()) {
            LogUtil.e("退出清理");
            try {
                if (this.loadThread != null && this.loadThread.isAlive()) {
                    this.loadThread.interrupt();
                    this.loadThread = null;
                }

                //清理内存图片缓存
                Glide.with(this).clear(photoView);
            } catch (Exception e) {
                LogUtil.e("清除新窗口中的图片内存缓存出错了");
            }
        }
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // savePath is not saved, so a recreated activity builds a new timestamped path and
        // downloads the image again.
        outState.putString("title", this.title);
        outState.putString("img_url", this.imageUrl);
        outState.putString("updatedate", this.updateDate);
        outState.putString("desc", this.description);
        outState.putString("from", this.source);
        super.onSaveInstanceState(outState);
    }
}
