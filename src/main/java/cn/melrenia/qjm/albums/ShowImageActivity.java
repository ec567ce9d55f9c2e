/*
 * Shows one media group from the device's MediaStore as a three-column picking grid and returns
 * the chosen file paths to the caller. Intent extras choose the media kind, the group, the limit
 * and the prior selection count. requestData runs a background thread that queries one 18-item
 * page and posts it to the handler built in initData; DataBinder and LoadCallback then move that
 * page into the adapter. Leaving through the OK title button returns result code 1 with the paths,
 * while back returns 0 and clears the adapter.
 */
package cn.melrenia.qjm.albums;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.adapter.media.PictureAdapter;
import cn.melrenia.qjm.entity.media.AudioItem;
import cn.melrenia.qjm.entity.media.ImageItem;
import cn.melrenia.qjm.entity.media.VideoItem;
import cn.melrenia.qjm.entity.media.album.AlbumList;
import cn.melrenia.qjm.entity.media.common.MediaItem;
import cn.melrenia.qjm.entity.base.LoadResult;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.ListViewState;

import app.storage.AppException;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ShowImageActivity extends BasePullRefreshActivity<MediaItem, PictureAdapter<MediaItem>> {

    /**
     * Shows how many items were chosen before this screen opened and the maximum; the text is set
     * in initViews.
     */
    @ViewInject(R.id.select_count)//已选择的数量
    public TextView selectCountView;

    /**
     * Returns the selected paths with result code 1, and stays open when finishWithResult refuses
     * because the limit would be exceeded.
     */
    @Event(R.id.right_title)
    private void btn_OKClick(View v) {
            if (!finishWithResult(1)) return;
            finish();
    }

    /**
     * Returns result code 0; finishWithResult never refuses for 0, so this always finishes.
     */
    @Event(R.id.back)
    private void backClick(View v) {
            if (!finishWithResult(0)) return;
            finish();
    }

    /**
     * selectedCount comes from the "selected" extra and counts picks made before this screen.
     * maxCount caps that count plus the new picks. mediaType chooses the loader: 0 images, 1
     * audio, 2 video, and any other value images.
     */
    private int selectedCount = 0;//已选数量
    private int maxCount=5;
    private int mediaType=0;


    @Override
    protected void initParams() {
        // The key combines the media kind and errorCode, which holds the "group_id" extra, so each
        // group and kind is cached apart; for example, type 0 and group 7 give
        // "albums_images_list_qtype0groupid_7_index_0".
        cacheKey = "albums_images_list_" + "qtype" + mediaType +"groupid_"+errorCode+"_index_" + 0;
        LogUtil.e("cacheKey--------------------->"+cacheKey);
    }


    @Override
    public void onBackPressed() {
            // Setting result 0 never fails, so the base back handling always runs afterwards.
            if (!finishWithResult(0)) return;
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are read first because initParams and initViews build the cache key, the
        // count text and the adapter from errorCode, mediaType, selectedCount and maxCount.
        selectedCount = getIntent().getIntExtra("selected", 0);
        errorCode = getIntent().getIntExtra("group_id", -1);
        maxCount = getIntent().getIntExtra("max", 5);
        mediaType = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.local_sel_picture_show);
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        // The first load starts only after the views have been injected.
        reloadData();
    }

    @Override
    protected void onPause() {
        // Glide's memory cache and the adapter are cleared only when the activity is really
        // closing; a plain pause keeps them. Failures here are only logged, so super.onPause still
        // runs.
        if (isFinishing()) { 
            LogUtil.e("清理查找线程");
            try {
                Glide.get(ShowImageActivity.this).clearMemory();
                adapter.clearAll();
            } catch (Exception ec) {
                LogUtil.e("清除新窗口中的下拉刷新的线程出错了");
            }
        } 
        super.onPause();
    }

    @Override
    protected void initData() {
        // 18 items per page fills six rows of the three-column grid and sets the LIMIT and OFFSET
        // of every loader query.
        setPageSize(18);
        // The handler pairs LoadCallback (adapter updates) with DataBinder (list filling), and an
        // existing handler is kept if initData runs again.
        if (resultHandler == null) {
            resultHandler = createResultHandler(new LoadCallback(this), new DataBinder(this));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        selectCountView.setText("已选择：" + selectedCount + " / 最多：" + maxCount);
        adapter = new PictureAdapter<>(this,selectedCount,maxCount);
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseListAdapter.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each item view carries its adapter position as its tag. A click on a view
                // without a tag, or on a position with no item, does nothing; otherwise the item's
                // path is passed twice to NavigationHelper.openNewsImage.
                Object vlocal=v.getTag();
                if (vlocal== null) return;

                Integer vpos=(Integer) vlocal;

                MediaItem item= adapter.getItem(vpos);
                if (item==null) return;
                NavigationHelper.openNewsImage(ShowImageActivity.this,item.getPath(),item.getPath(),"","","");
            }
        });
    }

    @Override
    public void requestData(final int index, final Handler handler, final ListViewState mode) {
        super.requestData(index, handler,mode);
        // The query runs off the UI thread. The result goes back through the handler as a Message
        // whose what is the result code (or -1 on failure), whose obj is the AlbumList or the
        // exception, and whose arg1 carries mode's ordinal.
        loadThread = new Thread() {
            @Override
            public void run() {
                Message message = handler.obtainMessage();
                try {
                    LoadResult result=null;
                    // Only AppException is caught below, and each loader wraps every exception
                    // from its query into one, so a failed page always arrives with what set to
                    // -1.
                    switch (mediaType){
                        case 0:
                            result=loadImages(index);
                            break;
                        case 1:
                            result=loadAudio(index);
                            break;
                        case 2:
                            result=loadVideos(index);
                            break;
                        default:
                            result=loadImages(index);
                            break;
                    }
                    message.what = result.getResultCode();
                    message.obj = result;
                } catch (AppException exception) {
                    exception.printStackTrace();
                    message.what = -1;
                    message.obj = exception;
                }
                message.arg1 = mode.ordinal();
                message.sendToTarget();
            }
        };
        loadThread.start();
    }

    /**
     * Builds the activity result. For code 1 it checks the limit and attaches the chosen paths
     * under "selectItems"; for any other code it empties the adapter. It returns false only when
     * the limit is exceeded: for example, 3 already chosen, a maximum of 5 and 3 new picks gives 6
     * > 5, so a toast is shown and no result is set.
     */
    private boolean finishWithResult(int result) {
        Intent intent = new Intent();
        if (result == 1) {
            List<MediaItem> items = adapter.getSelectedItems();
            int length=items.size();
            if (selectedCount + length > maxCount){
                NavigationHelper.showToastDuration(getApplicationContext(),"图片选择数量超过限制！",2000);
                return false;
            }
            ArrayList<String> stringList=new ArrayList<String>(length);
            for (MediaItem item: items) {
                stringList.add(item.getPath());
            }
            intent.putStringArrayListExtra("selectItems",stringList);
        }else{
            adapter.clearAll();//清除查询结果
        }

        // The code doubles as the result code the caller sees: 1 for confirm and 0 for cancel.
        setResult(result, intent);
        return true;
    }

    /**
     * Reads one page of JPEG, PNG and BMP images in the errorCode bucket, newest modified first,
     * and turns each row into an ImageItem whose path points to a readable file. Any exception,
     * including a failed copy, discards the whole page and is rethrown as an AppException; the
     * cursor is closed in every case.
     */
    private AlbumList<MediaItem> loadImages(int position) throws AppException {
        AlbumList<MediaItem> list = new AlbumList<>();
        Cursor cursor = null;
        try {
            Uri imgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            // The ") and (" in the middle relies on the query wrapping the whole selection in
            // parentheses, which gives (type or type or type) and (bucket = ?); the four arguments
            // bind in that order.
            String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? or "
                    + MediaStore.Images.Media.MIME_TYPE + "=? ) and ( "
                    + MediaStore.Images.ImageColumns.BUCKET_ID + "=?";
            String[] selectionArgs = new String[] {"image/jpeg","image/png","image/x-ms-bmp",String.valueOf(errorCode)};
            // Paging is appended to the sort order; for example, a page size of 18 and position 2
            // give LIMIT 18 OFFSET 36.
            String sdOrder=MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC " + "Limit " + getPageSize() + " offset " + (position * getPageSize());
            cursor = mContentResolver.query(imgUri, new String[] {MediaStore.Images.ImageColumns._ID,MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns.DISPLAY_NAME,MediaStore.Images.ImageColumns.TITLE }, selection, selectionArgs,sdOrder);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int imgid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String imgname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME));
                    // A blank display name falls back to the title; the name is used only to name
                    // the copied file.
                    if (CommonTextUtils.isBlank(imgname)) {
                        imgname=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.TITLE));
                    }

                    String file = "";
                    //API 小于 Android10
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                        if (CommonTextUtils.isBlank(file) || !(new File(file)).exists()) {
                         continue;
                        }
                    }else{
                        //Android10 及以上：复制到临时目录
                        Uri imgfile = ContentUris.withAppendedId(imgUri, imgid);
                        // From Android 10 the content is copied into the cache directory
                        // "x_selected" as "<id>_<name>", so id 42 and name a.jpg become 42_a.jpg,
                        // and the copy's path is stored.
                        String imgTmpPath = StorageUtils.getCacheDirectory("x_selected") + "/" + imgid + "_" + imgname;
                        FileUtils.copyStream(mContentResolver.openInputStream(imgfile), new FileOutputStream(new File(imgTmpPath)));
                        file=imgTmpPath;
                    }

                    // Final guard against an empty path from either branch.
                    if (CommonTextUtils.isBlank(file)) continue;

                    ImageItem imageItem = new ImageItem();
                    imageItem.setId(imgid);
                    imageItem.setPath(file);
                    list.getList().add(imageItem);
                }
            }
        } catch (Exception e) {
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Follows the same flow as loadImages for audio, but accepts four MIME types, filters by
     * ALBUM_ID instead of BUCKET_ID, and turns each row into an AudioItem.
     */
    private AlbumList<MediaItem> loadAudio(int position) throws AppException {
        AlbumList<MediaItem> list = new AlbumList<>();
        Cursor cursor = null;
        try {
            Uri imgUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            String selection = MediaStore.Audio.Media.MIME_TYPE + "=? or "
                    + MediaStore.Audio.Media.MIME_TYPE + "=? or "
                    + MediaStore.Audio.Media.MIME_TYPE + "=? or "
                    + MediaStore.Audio.Media.MIME_TYPE + "=? ) and ( "
                    + MediaStore.Audio.AudioColumns.ALBUM_ID + "=?";
            // The arguments bind to the four MIME placeholders and then to the album id
            // placeholder.
            String[] selectionArgs = new String[]{"audio/mp3", "audio/amr","audio/aac", "audio/mpeg", String.valueOf(errorCode)};
            String sdOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC " + "Limit " + getPageSize() + " offset " + (position * getPageSize());

            cursor = mContentResolver.query(imgUri, new String[]{MediaStore.Audio.AudioColumns._ID,MediaStore.Audio.AudioColumns.DATA,MediaStore.Audio.AudioColumns.DISPLAY_NAME,MediaStore.Audio.AudioColumns.TITLE}, selection, selectionArgs,sdOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int imgid = cursor.getInt(cursor.getColumnIndex("_id"));
                    String imgname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DISPLAY_NAME));
                    if (CommonTextUtils.isBlank(imgname)) {
                        imgname=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.TITLE));
                    }

                    String file = "";

                    //API 小于 Android10
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        file = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                        if (CommonTextUtils.isBlank(file) || !(new File(file)).exists()) {
                            continue;
                        }
                    }else{
                        //Android10 及以上：复制到临时目录
                        Uri imgfile = ContentUris.withAppendedId(imgUri, imgid);
                        // Audio copies also go into the "x_selected" directory (the submission screens keep their
                        // thumbnails, under the same file names, in "x_images").
                        String imgTmpPath = StorageUtils.getCacheDirectory("x_selected") + "/" + imgid + "_" + imgname;
                        FileUtils.copyStream(mContentResolver.openInputStream(imgfile), new FileOutputStream(new File(imgTmpPath)));
                        file=imgTmpPath;
                    }

                    if (CommonTextUtils.isBlank(file)) continue;

                    AudioItem audioItem = new AudioItem();
                    audioItem.setId(imgid);
                    audioItem.setPath(file);
                    list.getList().add(audioItem);
                }
            }
        } catch (Exception e) {
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }


    /**
     * Follows the same flow as loadImages for MP4 and MPEG videos in the errorCode bucket and
     * produces VideoItem entries.
     */
    private AlbumList<MediaItem> loadVideos(int position) throws AppException {
        AlbumList<MediaItem> list = new AlbumList<>();
        Cursor cursor = null;
        try {
            Uri imgUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver mContentResolver = getContentResolver();
            String selection = MediaStore.Video.Media.MIME_TYPE + "=? or "
                    + MediaStore.Video.Media.MIME_TYPE + "=? ) and ( "
                    + MediaStore.Video.VideoColumns.BUCKET_ID + "=?";
            String[] selectionArgs = new String[]{"video/mp4", "video/mpeg", String.valueOf(errorCode)};
            // Uses the same paging as the image query: position n skips n × page size rows.
            String sdOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC " + "Limit " + getPageSize() + " offset " + (position * getPageSize());

            cursor = mContentResolver.query(imgUri, new String[]{MediaStore.Video.VideoColumns._ID,MediaStore.Video.VideoColumns.DATA,MediaStore.Video.VideoColumns.DISPLAY_NAME,MediaStore.Video.VideoColumns.TITLE}, selection, selectionArgs,sdOrder);

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int imgid = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String imgname = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DISPLAY_NAME));
                    if (CommonTextUtils.isBlank(imgname)) {
                        imgname=cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.TITLE));
                    }

                    String file = "";
                    //API 小于 Android10
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        file = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                        if (CommonTextUtils.isBlank(file) || !(new File(file)).exists()) {
                            continue;
                        }
                    }else{
                        //Android10 及以上：复制到临时目录
                        Uri imgfile = ContentUris.withAppendedId(imgUri, imgid);
                        // Video copies also go into the "x_selected" directory.
                        String imgTmpPath = StorageUtils.getCacheDirectory("x_selected") + "/" + imgid + "_" + imgname;
                        FileUtils.copyStream(mContentResolver.openInputStream(imgfile), new FileOutputStream(new File(imgTmpPath)));
                        file=imgTmpPath;
                    }
                    if (CommonTextUtils.isBlank(file)) continue;

                    VideoItem videoItem = new VideoItem();
                    videoItem.setId(imgid);
                    videoItem.setPath(file);
                    list.getList().add(videoItem);
                }
            }
        } catch (Exception e) {
            LogUtil.e("获取数据出错：" + e.getMessage());
            throw AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }
}
