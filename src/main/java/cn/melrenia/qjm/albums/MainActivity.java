/*
 * Lists the device's media folders of one type (images, audio or video) in a two-column grid and
 * returns the items the user picks to the activity that started it. onCreate reads the type, the
 * count already selected and the maximum from the intent. requestData asks for storage permission
 * where needed, and loadData then runs one of three MediaStore loaders on a worker thread. Each
 * loader groups rows into folders and posts an AlbumList to the handler passed into requestData.
 * The callbacks built in initData move that list into the adapter. Tapping a folder opens
 * ShowImageActivity, and the result code it returns to onActivityResult decides whether the
 * selection is passed back or the pick is cancelled.
 */
package cn.melrenia.qjm.albums;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.Manifest;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.album.AlbumAdapter;
import cn.melrenia.qjm.adapter.base.BaseListAdapter;
import cn.melrenia.qjm.entity.base.BaseEntity;
import cn.melrenia.qjm.entity.base.LoadResult;
import cn.melrenia.qjm.entity.media.MediaFolder;
import cn.melrenia.qjm.entity.media.album.AlbumItem;
import cn.melrenia.qjm.entity.media.album.AlbumList;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BasePullRefreshActivity;
import cn.melrenia.qjm.ui.base.ListViewState;

import app.storage.AppException;

import permission.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.x;

public class MainActivity extends BasePullRefreshActivity<AlbumItem, AlbumAdapter<AlbumItem>> {



    /**
     * Strings returned by ShowImageActivity under "selectItems"; they go back to the caller only
     * with result code 1, and every cancel path empties the list.
     */
    private List<String> selectItems = new ArrayList<>();//选中的图片

    /**
     * Taken from the "selected" extra in onCreate and forwarded unchanged to ShowImageActivity.
     */
    private int selectedCount=0;//已经选中的个数
    /**
     * 0 means images, 1 audio and 2 video; any other value also loads images. The type is also
     * part of cacheKey and is sent back as "type" in every result.
     */
    private int mediaType=0;//类型
    /**
     * onCreate replaces this with the "max" extra, which defaults to 1 when absent, so the 5 here
     * holds only before onCreate.
     */
    private int maxCount=5;



    /**
     * Thread running the current MediaStore query; each load replaces it, and it is interrupted
     * when the activity finishes.
     */
    private Thread workerThread;
    private Handler handler;



    @Override
    protected void initParams() {
        // The key depends on mediaType, so the cache is separate for each type; type 2 gives
        // "albums_list_type2_index_0".
        cacheKey = "albums_list_type" + mediaType + "_index_0";
        LogUtil.e("cacheKey--------------------->"+cacheKey);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("action:" + resultCode);
        // Code 1 from ShowImageActivity means the user confirmed a selection; any other code,
        // including RESULT_CANCELED, ends as a cancel.
        switch (resultCode) {
            case 1://结束
                selectItems.clear();
                // The old list is cleared first and then replaced by the returned ArrayList, which
                // finishWithResult later casts back to ArrayList.
                selectItems = data.getStringArrayListExtra("selectItems");
                finishWithResult(1);
                break;
            case Activity.RESULT_CANCELED://取消
                selectItems.clear();
                finishWithResult(Activity.RESULT_CANCELED);
                break;
            default:
                selectItems.clear();
                finishWithResult(Activity.RESULT_CANCELED);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);

    }
    /**
     * With code 1, the selection and the media type become the result and the activity finishes.
     * Any other code only sets a result holding the type and does not call finish here.
     */
    private void finishWithResult(int resultCode) {
        Intent intent =new Intent();
        intent.putExtra("type",mediaType);
        if (resultCode == 1) {
            //选中了图片
            intent.putStringArrayListExtra("selectItems", (ArrayList<String>) selectItems);
            setResult(resultCode,intent);
            //关闭activity
            finish();
            return ;
        }
        //只是返回type
        setResult(resultCode,intent);
        return ;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        selectItems.clear();
        finishWithResult(Activity.RESULT_CANCELED);
    }

    /**
     * Bound to the back view by the xUtils injection in onCreate; it finishes without setting a
     * result, unlike onBackPressed.
     */
    @Event(R.id.head_back)
    private void head_back_click(View view) {
        selectItems.clear();
        selectedCount=0;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The extras are read before super.onCreate, so anything the base class runs during its
        // setup already sees the requested type and limits.
        selectedCount=getIntent().getIntExtra("selected",0);
        mediaType=getIntent().getIntExtra("q_type",0);
        maxCount=getIntent().getIntExtra("max",1);
        setContentView(R.layout.local_select_picture_main);
        // Injection binds the layout's views and the @Event click handler, so it needs the content
        // view set just above.
        x.view().inject(this);

        super.onCreate(savedInstanceState);
        // Starts the first load after the base class has set up its views.
        reloadData();
    }


    @Override
    protected void onPause() {
        // Cleanup runs only when the activity is actually closing, not on an ordinary pause such
        // as opening ShowImageActivity.
        if(this.isFinishing()) {
            LogUtil.e("清理查找线程");
            try {
                selectItems.clear();

                if (workerThread != null) {
                    workerThread.interrupt();
                }

                workerThread = null;

                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                handler = null;

                // Frees Glide's in-memory bitmap cache.
                com.bumptech.glide.Glide.get(this).clearMemory();

                ((AlbumAdapter) this.adapter).items.clear();


            }catch (Exception e){
                // Any failure during cleanup is only logged, so super.onPause still runs.
                LogUtil.e("清除新窗口中的下拉刷新的线程出错了");
            }
        }
        super.onPause();

    }

    @Override
    protected void initData() {
        // The handler is built only once; a later call to initData keeps it. RefreshCallback
        // updates the views, and ReloadCallback fills dataList and cachedList from the loaded
        // AlbumList.
        if (this.resultHandler == null) {
            this.resultHandler = this.createResultHandler(new RefreshCallback(this), new ReloadCallback(this));
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.adapter = new AlbumAdapter<>();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setAdapter(this.adapter);
        // Every loader returns all folders at once, so there is never a next page, and load-more
        // is turned off.
        this.refreshLayout.setEnableAutoLoadMore(false);
        this.refreshLayout.setDisableLoadMore(true);
        this.adapter.setOnItemClickListener(new BaseListAdapter.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds the item's adapter position as an Integer; a view without a tag,
                // or a position with no item, is ignored.
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                BaseEntity item = (AlbumItem) ((AlbumAdapter) MainActivity.this.adapter).getItem((Integer) tag);
                if (item == null) {
                    return;
                }

                Intent i = new Intent(MainActivity.this, ShowImageActivity.class);
                i.putExtra("selected", selectedCount);
                i.putExtra("type", mediaType);
                i.putExtra("max", maxCount);
                // The folder id is the bucket id for images and video, or the album id for audio.
                i.putExtra("group_id",item.getId());
                // Request code 1; onActivityResult handles the reply by its result code.
                startActivityForResult(i, 1);
            }
        });
    }

    @Override
    public void requestData(int lastTime, final Handler handler, ListViewState loadMode) {
        super.requestData(lastTime, handler, loadMode);
        // Runtime permission requests exist from API 23; below that, loading starts directly.
        if (sdkVersion >= 23) {
            PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
                @Override
                public void onDenied() {
                    // On denial only a 3000 ms toast is shown and no load starts, so the list
                    // stays as it is.
                    NavigationHelper.showToastDuration(MainActivity.this,"由于App无法获取此功能的必要权限，所以无法继续."
                            ,3000);
                }

                @Override
                public void onGranted() {
                    loadData(handler, loadMode);
                }
            }, "读取手机存储权限说明：读取手机中的图片、音频和视频，以便您选择要上传的文件.", true,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            loadData(handler, loadMode);
        }
    }

    /**
     * Runs the MediaStore query off the main thread and posts the outcome to uiHandler: what holds
     * the result code (or -1 on error), obj the AlbumList or exception, arg1 the ListViewState ordinal.
     */
    private void loadData(final Handler uiHandler,
                          final ListViewState loadMode) {


        // 启动查找线程
        workerThread = new Thread() {
            @Override
            public void run() {
                // Obtaining the message from uiHandler makes it the target, so sendToTarget
                // delivers it on that handler's thread.
                Message msg = uiHandler.obtainMessage();
                try {
                    LoadResult result;
                    switch (mediaType) {

                        case 1://音频
                            result=loadAudioAlbums();
                            break;

                        case 2://视频
                            result=loadVideoAlbums();
                            break;

                        case 0://图片
                            result=loadImageAlbums();
                            break;

                         default://图片
                            result=loadImageAlbums();
                            break;
                    }
                    msg.what = result.getResultCode();
                    msg.obj = result;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                // arg1 is set on both the success path and the error path, so the receiver can
                // tell a refresh from a load-more.
                msg.arg1 = loadMode.ordinal();
                msg.sendToTarget();
            }
        };
        workerThread.start();
    }

    /**
     * 加载音频
     */
    private AlbumList loadAudioAlbums() throws AppException {
        // Builds one MediaFolder per ALBUM_ID from audio rows of four MIME types.
        AlbumList data = new AlbumList<>();
        Cursor cursor=null;
        try {
            Uri contentUri=android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // Sorting by DATE_MODIFIED descending means the first row seen for an album is its
            // most recently changed file, and that row's path is the one the folder keeps.
            cursor = MainActivity.this.getContentResolver().query(contentUri, new String[]{
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.ALBUM_ID,
                            MediaStore.Audio.Media.ALBUM,
                            MediaStore.Audio.Media.DATA},
                    MediaStore.Audio.Media.MIME_TYPE + "=? or "
                            + MediaStore.Audio.Media.MIME_TYPE + "=? or "
                            + MediaStore.Audio.Media.MIME_TYPE + "=? or "
                            + MediaStore.Audio.Media.MIME_TYPE + "=?",
                    new String[]{"audio/mp3", "audio/amr", "audio/aac", "audio/mpeg"},
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");

            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int albumid =cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));
                    String bname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
                    String bpath;
                    // Before Q the DATA column holds a file path; from Q on the content URI of the
                    // row's file is used instead.
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        bpath =cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
                    } else {
                        bpath = ContentUris.withAppendedId(contentUri,
                                cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID))).toString();
                    }
                    // Rows with a blank path are skipped, and before Q so are rows whose file no
                    // longer exists on disk; skipped rows are not counted.
                    if(!CommonTextUtils.isBlank(bpath)){
                        // On Q and above bpath is a content URI, which is no file to look for.
                        if(sdkVersion < Build.VERSION_CODES.Q && !new File(bpath).exists()){
                            continue;
                        }
                    }else{
                        continue;
                    }
                    MediaFolder item = new MediaFolder();
                    item.setId(albumid);
                    item.setName(bname);
                    item.setPath(bpath);
                    // Counts this row on the new folder. If counts start at zero, three rows in
                    // album 7 yield one entry for 7 with count 3.
                    item.setCount(item.getCount() + 1);
                    // contains relies on MediaFolder's equals, while the else branch finds the
                    // existing entry by comparing ids.
                    if (!data.getList().contains(item)) {
                        // A folder named camera, in any letter case and ignoring spaces at either
                        // end, goes to index 0; each later camera-named folder is also inserted at
                        // 0, ahead of the earlier ones.
                        if (bname.trim().toLowerCase().equals("camera")) {
                            data.getList().add(0, item);
                        } else {
                            data.getList().add(item);
                        }

                    } else {
                        for (AlbumItem i : (List<AlbumItem>) data.getList()) {
                            if (i.getId() == item.getId()) {
                                i.setCount(i.getCount() + 1);
                                break;
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            LogUtil.e("获取数据出错："+e.getMessage());
            // Any failure is logged and rethrown as a load failure that keeps only the message;
            // loadData turns it into a message with what set to -1.
            throw  AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        }finally {
            // The cursor is closed on both success and failure.
            if (cursor != null){
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 加载图片
     */
    private AlbumList loadImageAlbums() throws AppException {
        // Same grouping as the audio loader, but keyed by BUCKET_ID over JPEG, PNG and BMP rows,
        // so each folder is a storage bucket whose path is its newest image.
        AlbumList data = new AlbumList<>();
        Cursor cursor=null;
        try {
            Uri contentUri=android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            cursor = this.getContentResolver().query(contentUri,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                            MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.MIME_TYPE + "=? or " +
                            MediaStore.Images.Media.MIME_TYPE + "=? or "+
                            MediaStore.Images.Media.MIME_TYPE + "=?",
                    new String[]{"image/jpeg", "image/png", "image/x-ms-bmp"},
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bid = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
                    String bname = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
                    String bpath;
                    // Before Q the DATA path is used and checked on disk below; from Q a content
                    // URI built from _ID takes its place.
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        bpath =cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    } else {
                        bpath = ContentUris.withAppendedId(contentUri,
                                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))).toString();
                    }
                    if(!CommonTextUtils.isBlank(bpath)){
                        if(sdkVersion < Build.VERSION_CODES.Q && !new File(bpath).exists()){
                            continue;
                        }
                    }else{
                        continue;
                    }
                    MediaFolder item = new MediaFolder();
                    item.setId(bid);
                    item.setName(bname);
                    item.setPath(bpath);
                    item.setCount(item.getCount() + 1);
                    // A bucket seen again only raises the count of the entry already in the list.
                    if (!data.getList().contains(item)) {
                        if (bname.trim().toLowerCase().equals("camera")) {
                            LogUtil.e("camera");
                            data.getList().add(0, item);
                        } else {
                            data.getList().add(item);
                        }

                    } else {
                        for (AlbumItem i : (List<AlbumItem>) data.getList()) {
                            if (i.getId() == item.getId()) {
                                i.setCount(i.getCount() + 1);
                                break;
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            LogUtil.e("获取数据出错："+e.getMessage());
            // Rethrown as a load failure, which loadData reports with what set to -1.
            throw  AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 加载视频
     */
    private AlbumList loadVideoAlbums() throws AppException {
        // Same procedure as the image loader, for MP4 and MPEG video rows grouped by BUCKET_ID.
        AlbumList data = new AlbumList<>();
        Cursor cursor=null;
        try {
            Uri contentUri=MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            String[] thumbColumns = new String[]{
                    MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.BUCKET_ID,
                    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Video.Media.DATA};
            cursor = this.getContentResolver().query(contentUri,
                    thumbColumns,
                    MediaStore.Video.Media.MIME_TYPE + "=? or " +
                            MediaStore.Video.Media.MIME_TYPE + "=?",
                    new String[]{"video/mp4", "video/mpeg"},
                    MediaStore.Video.Media.DATE_MODIFIED + " DESC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    int bid = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_ID));
                    String bname = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME));
                    String bpath;
                    if (sdkVersion < Build.VERSION_CODES.Q) {
                        bpath =cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                    } else {
                        bpath = ContentUris.withAppendedId(contentUri,
                                cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID))).toString();
                    }
                    if(!CommonTextUtils.isBlank(bpath)){
                        if(sdkVersion < Build.VERSION_CODES.Q && !new File(bpath).exists()){
                            continue;
                        }
                    }else{
                        continue;
                    }
                    MediaFolder item = new MediaFolder();
                    item.setId(bid);
                    item.setName(bname);
                    item.setPath(bpath);
                    item.setCount(item.getCount() + 1);
                    // A new bucket is added, with a camera-named bucket put first; a repeated
                    // bucket raises the existing entry's count.
                    if (!data.getList().contains(item)) {
                        if (bname.trim().toLowerCase().equals("camera")) {
                            LogUtil.e("camera");
                            data.getList().add(0, item);
                        } else {
                            data.getList().add(item);
                        }

                    } else {
                        for (AlbumItem i : (List<AlbumItem>) data.getList()) {
                            if (i.getId() == item.getId()) {
                                i.setCount(i.getCount() + 1);
                                break;
                            }
                        }
                    }
                }

            }
        }catch (Exception e){
            LogUtil.e("获取数据出错："+e.getMessage());
            // Rethrown as a load failure, which loadData reports with what set to -1.
            throw  AppException.wrapLoadFailure(new RuntimeException(e.getMessage()));
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return data;
    }


}
