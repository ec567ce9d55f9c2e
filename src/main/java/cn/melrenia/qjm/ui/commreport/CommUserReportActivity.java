/*
 * Lets a user compose a report in an HTML rich-text editor, attach images, audio and video to it,
 * upload the attachments and post the final HTML together with the user's identity. Chosen media
 * arrive in onActivityResult and pass through handleSelectedMedia and a background thumbnail
 * thread, whose result compressHandler turns into editor markup while recording each item in
 * selectedItems. The send button shrinks large images into a temporary directory and asks for
 * confirmation off Wi-Fi. startSend then runs a thread that uploads one request per media type
 * into uploadedFiles, rewrites the editor's local paths to the returned URLs and hands the HTML to
 * postReport through sendHandler. Dialog fields, the sending flag and both handler and thread
 * pairs are shared across these steps and are released in onPause when the activity finishes.
 */
package cn.melrenia.qjm.ui.commreport;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Size;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.albums.MainActivity;
import cn.melrenia.qjm.api.ApiClient;
import cn.melrenia.qjm.api.entity.upload.UploadResponse;
import cn.melrenia.qjm.api.entity.upload.UploadedFile;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;

import app.menu.model.ApiResult;
import app.user.model.UserInfo;

import http.HttpCallback;
import http.HttpHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 普通用户报送界面
 *
 */
public class CommUserReportActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView titleView;

    /**
     * Every media item that has been inserted into the editor, in insertion order and with
     * duplicates kept; it drives both image reduction and uploads on send, and is cleared only
     * when a post succeeds.
     */
    private List<MediaItem> selectedItems = new LinkedList<>();

    /**
     * Editor whose HTML is both the send source and the document that rewriteMediaUrls parses; it
     * must be injected before initEditor runs in onCreate.
     */
    @ViewInject(R.id.news_content)
    private HtmlRichEditor contentEditor;
    @ViewInject(R.id.btn_select_audio)
    private ImageButton selectAudioButton;
    @ViewInject(R.id.btn_select_images)
    private ImageButton selectImagesButton;
    @ViewInject(R.id.btn_select_video)
    private ImageButton selectVideoButton;
    /**
     * Disabled through setSending(true) so a second send cannot be started from the button while
     * one is in progress.
     */
    @ViewInject(R.id.btn_send)
    private ImageButton sendButton;
    // 图片和文本将要发送的内容
    private String contentHtml;
    //编缉器的标题
    private String draftTitle;

    // 全局应用上下文
    private AppContext appContext;
    // 当文本发送的时候显示发送对话框
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog sendingDialog;
    // 处理图片动作的对话框
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog processDialog;
    // 压缩或处理或发送图片时弹出的对话框
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog imageDialog;
    // 发送的Handler
    private Handler sendHandler;
    // 发送的后台线程
    private Thread sendThread;
    // 处理(压缩或处理)图片的Handler
    private Handler compressHandler;
    // 压缩图片的后台线程
    private Thread compressThread;

    // 正在发送内容
    private boolean sending = false;

    // 当前的分类
    private int categoryId = -1;

    // 用于上传文件的临时目录名
    private String tmpDirName = "uploadTmp";

    /**
     * Resolved in onCreate from the cache directory named by tmpDirName; it holds the reduced
     * image copies made on send and is deleted when the activity finishes.
     */
    private String tmpDirPath = "";

    /**
     * Read from the launching intent's targetid extra and sent with both the upload requests and
     * the final post.
     */
    private String targetId = "0";

    /**
     * Filled by uploadFilesByType from the server responses and read by rewriteMediaUrls;
     * startSend clears it before each send.
     */
    private List<UploadedFile> uploadedFiles = new ArrayList<>();

    /**
     * Distinct media types found in selectedItems, so each type gets at most one upload request
     * per send.
     */
    private Set<Integer> pendingTypes = new HashSet<>();

    /**
     * Set true by the permission grant callback, or directly on versions before Android M, and
     * read before the recorder is launched.
     */
    private boolean audioPermitted = false;

    /**
     * 处理选择的媒体文件
     *
     * @param selected 被选中的图片列表
     */
    private void handleSelectedMedia(final List<MediaItem> selected) {
        // 在编辑器中添加图片的时候，反向添加
        Collections.reverse(selected);

        // 当图片压缩完成后，展现到编辑器上的操作
        compressHandler = new Handler() {
            // The handler is assigned before compressImages starts its thread, because the thread
            // posts its result through the compressHandler field; it runs on the main thread that
            // created it, so it may touch the editor and dialogs. what 1 means the thumbnail
            // thread finished, anything else means it failed.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Maps each selected path to its thumbnail path; only images have a real
                        // thumbnail, other types map to an empty string and are never looked up
                        // below.
                        final Map<String, String> fileMap = (Map<String, String>) msg.obj;
                        // Items are inserted in the reversed order set above and appended to
                        // selectedItems in that same order, which later decides the file0, file1
                        // numbering of uploads.
                        for (MediaItem i : selected) {
                            String imgPath = "";//缩略图路径
                            String imgHtml = "";//编辑器里要显示的内容
                            switch (i.getType()) {
                                // Audio and video markup points at the original path, not a copy;
                                // the same path is written into both the element's src and its
                                // source child so rewriteMediaUrls can replace both.
                                case 1:
                                    // 音频
                                    imgHtml = "&nbsp;<p class=\"p-audio\"><audio id=\"tmpAudio0\" class=\"edui-upload-audio  audio-js uploadAudio\" controls=\"\" " +
                                            "preload=\"none\" width=\"100%\" height=\"30\" src=\"" + i.getPath() + "\">" +
                                            "<source src=\"" + i.getPath() + "\" type=\"audio/mp3\"/>" +
                                            "</audio></p>&nbsp;<br>";
                                    contentEditor.insertHtml(imgHtml);
                                    break;
                                case 2:
                                    // 视频
                                    imgHtml = "&nbsp;<p class=\"p-video\"><video id=\"tmpVedio0\" class=\"edui-upload-video  vjs-default-skin  video-js uploadVideo\" " +
                                            "controls=\"\" preload=\"none\" width=\"100%\" height=\"280\" src=\"" + i.getPath() + "\" data-setup=\"{}\" " +
                                            "poster=\"http://www.media-portal.example/asset/portal/videopriview.png\">" +
                                            "<source src=\"" + i.getPath() + "\" type=\"video/mp4\"/>" +
                                            "</video></p>&nbsp;<br>";
                                    contentEditor.insertHtml(imgHtml);
                                    break;
                                // Images show the thumbnail file in src while alt keeps the
                                // original path; the thumbnail keeps the original file name, which
                                // is what rewriteMediaUrls matches on.
                                case 0:
                                default:
                                    // 添加图片
                                    imgPath = fileMap.get(i.getPath());
                                    File origimgFile = new File(imgPath);
                                    imgHtml = "&nbsp;<p class=\"p-image\"><img src=\"" + origimgFile.getAbsolutePath() + "\" alt=\"" + i.getPath() + "\"></p>&nbsp;<br>";
                                    contentEditor.insertHtml(imgHtml);
                                    break;
                            }
                            LogUtil.e("正在添加图片到待发送集合：" + i.getPath());
                            selectedItems.add(i);
                        }
                        // processDialog was shown by compressImages; dismissing it here ends the
                        // busy state for this batch.
                        if (processDialog != null) {
                            processDialog.dismiss();
                        }
                        break;
                    default:
                        // On failure the loading dialog is turned into an error dialog instead of
                        // being dismissed, and its confirm button clears the field; compressImages
                        // builds a new one for the next batch.
                        if (processDialog != null) {
                            processDialog.setTitleText("操作失败").setContentText("处理图片过程中发生错误,请重试.")
                                    .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            processDialog = null;
                                        }
                                    }).changeAlertType(1);
                        }
                        break;
                }
            }
        };

        // 压缩图片
        compressImages(selected);
    }

    /**
     * 设置发送状态
     *
     * @param status 状态,True发送中,False空闲
     */
    private void setSending(boolean status) {
        // The button state and the sending flag always change together; onKeyDown reads the flag
        // to ignore the back key during a send.
        sendButton.setEnabled(!status);
        sending = status;
    }

    /**
     * 压缩图片
     *
     * @param selected 压缩包含的图片的列表
     */
    private void compressImages(final List<MediaItem> selected) {
        // The thumbnail work runs off the main thread; its result travels back only through
        // compressHandler messages.
        compressThread = new Thread() {
            @Override
            public void run() {
                super.run();

                // 压缩
                Map<String, String> fileMap = new LinkedHashMap<>();

                LogUtil.e("maxWidth------->" + 150);
                for (MediaItem i : selected) {
                    String thumbPath = "";
                    try {
                        // Only images (type 0) get a thumbnail; audio and video keep an empty
                        // thumbPath.
                        if (i.getType() == 0) {
                            // The thumbnail goes to the x_images cache directory under the
                            // source's file name, so two sources with the same file name share one
                            // thumbnail file.
                            thumbPath = StorageUtils.getCacheDirectory("x_images") + '/' + FileUtils.getFileName(i.getPath());
                            // 生成图片的缩略图
                            Size size = ImageUtils.getImageSize(i.getPath());
                            // The thumbnail is 150 pixels wide with its height scaled to keep the
                            // aspect ratio, saved at quality 90; for a 4000 by 3000 image the
                            // height is 150 * 3000 / 4000 = 112 in integer division, and the two
                            // max(1, ...) guards keep a zero width from dividing by zero and a
                            // very wide image from getting height zero.
                            ImageUtils.saveBitmap(new File(thumbPath).getAbsolutePath(), ImageUtils.decodeThumbnail(new File(i.getPath()).getAbsolutePath(),
                                    150, Math.max(1, 150 * size.getHeight() / Math.max(1, size.getWidth())), false), 90);
                        }
                    } catch (IOException e) {
                        LogUtil.e("error:" + e.getMessage());
                        e.printStackTrace();
                        // 出错
                        compressHandler.sendEmptyMessage(0);
                        return;
                    }
                    LogUtil.e("正在添加压缩完的图片：" + i.getPath() + ",缩略图：" + thumbPath);
                    fileMap.put(i.getPath(), thumbPath);
                }

                // The LinkedHashMap keeps selection order and is handed over as msg.obj with what
                // 1.
                Message m = new Message();
                m.what = 1;
                m.obj = fileMap;

                compressHandler.sendMessage(m);
            }
        };

        // 初始化处理文件的Dialog
        processDialog = DialogUtils.createLoadingDialog(this, "正在处理...");
        processDialog.show();
        compressThread.start();
    }

    /**
     * 初始化RichEditor
     */
    private void initEditor() {
        // 设置编辑框高度、文字大小和颜色
        contentEditor.setEditorHeight(400);
        contentEditor.setEditorFontSize(18);
        contentEditor.setEditorFontColor(Color.BLACK);
        //编辑器提示字符串
        contentEditor.setPlaceholder("点击此处输入内容...");

        // Media buttons follow editor focus, so media can be chosen only while the editor has
        // focus; onCreate starts them disabled.
        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                selectImagesButton.setEnabled(hasFocus);
                selectAudioButton.setEnabled(hasFocus);
                selectVideoButton.setEnabled(hasFocus);
            }
        });
        contentEditor.focusEditor();
        contentEditor.insertHtml("&nbsp;");
    }

    /**
     * 重写描述中文件的URL
     *
     * @return 重写以后的描述内容
     */
    private String rewriteMediaUrls() {
        // Starts from the editor's current HTML; when uploadedFiles is null the HTML skips parsing
        // and only has the wrapper tags stripped.
        String html = contentEditor.getHtml();
        if (uploadedFiles != null) {
            // Jsoup wraps a fragment in html, head and body elements; the replaceAll chain at the
            // end removes those tags so only the body content is posted.
            Document doc = Jsoup.parse(html);
            for (UploadedFile f : uploadedFiles) {
                //更新图片的URL
                for (Element img : doc.select("img[src]")) {
                    String src = img.attr("src");
                    LogUtil.e("图片地址：" + src);
                    // A src is replaced when the uploaded file's name occurs in it after its first
                    // character; for src /tmp/a.jpg and name a.jpg, lastIndexOf returns 5, so src
                    // becomes the returned URL, while a src equal to the name gives 0 and stays
                    // unchanged. Every uploaded file is tested against every img, whatever its
                    // type.
                    if (src.trim().lastIndexOf(f.getName()) > 0) {
                        img.attr("src", f.getUrl());
                    }
                }
            }

            // Audio elements are rewritten on their own src and on each child source element,
            // using the same name test.
            for (UploadedFile f : uploadedFiles) {
                //更新音频的URL
                for (Element audio : doc.select("audio[src]")) {
                    String src = audio.attr("src");
                    LogUtil.e("音频地址：" + src);
                    if (src.trim().lastIndexOf(f.getName()) > 0) {
                        LogUtil.e("开始替换音频src：" + src + "为：" + f.getUrl());
                        audio.attr("src", f.getUrl());
                    }
                    //audio里的source元素
                    for (Element source : audio.children().select("source[src]")) {
                        String sourcesrc = source.attr("src");
                        LogUtil.e("音频source地址：" + sourcesrc);
                        if (sourcesrc.trim().lastIndexOf(f.getName()) > 0) {
                            LogUtil.e("开始替换音频source src：" + sourcesrc + "为：" + f.getUrl());
                            source.attr("src", f.getUrl());
                        }
                    }
                }
            }

            // Video elements get the same two-level rewrite as audio, their own src first and then
            // each child source.
            for (UploadedFile f : uploadedFiles) {
                //更新视频的URL
                for (Element video : doc.select("video[src]")) {
                    String src = video.attr("src");
                    LogUtil.e("视频地址：" + src);
                    if (src.trim().lastIndexOf(f.getName()) > 0) {
                        LogUtil.e("开始替换视频src：" + src + "为：" + f.getUrl());
                        video.attr("src", f.getUrl());
                    }
                    //video里的source元素
                    for (Element source : video.children().select("source[src]")) {
                        String sourcesrc = source.attr("src");
                        LogUtil.e("视频source地址：" + sourcesrc);
                        if (sourcesrc.trim().lastIndexOf(f.getName()) > 0) {
                            LogUtil.e("开始替换视频source src：" + sourcesrc + "为：" + f.getUrl());
                            source.attr("src", f.getUrl());
                        }
                    }
                }
            }
            // Serializing the document turns the changes back into a string, still wrapped in
            // html, head and body.
            html = doc.toString();

        }
        // replaceAll takes regular expressions, but these tag strings contain no special
        // characters, so each call simply removes every occurrence of that tag.
        return html.replaceAll("<html>", "")
                .replaceAll("</html>", "")
                .replaceAll("<body>", "")
                .replaceAll("</body>", "")
                .replaceAll("<head>", "")
                .replaceAll("</head>", "");
    }

    /**
     * 打开图片选择
     */
    private void openMediaPicker(int type) {
        // Opens the app's media picker with the wanted type as q_type, no preselection and a limit
        // of 5, under request code 1; onActivityResult treats result code 1 as the picker's
        // answer.
        Intent intent = new Intent(this, MainActivity.class);
        switch (type) {
            case 1:
                //音频
                intent.putExtra("q_type", 1);
                break;
            case 2:
                //视频
                intent.putExtra("q_type", 2);
                break;
            case 0:
            default:
                //图片
                intent.putExtra("q_type", 0);
                break;
        }
        intent.putExtra("selected", 0);
        intent.putExtra("max", 5);
        startActivityForResult(intent, 1);
    }

    /**
     * 将content://形式的地址转换为文件路径
     */
    private String resolveContentPath(String path) {
        if (path == null || !path.startsWith("content://")) {
            return path;
        }
        // Asks the content resolver for the MediaStore DATA column, the item's file-system path;
        // with no cursor, no row or a null value the original string is returned instead.
        Cursor cursor = getContentResolver().query(Uri.parse(path), new String[]{MediaStore.Audio.Media.DATA}, null, null, null);
        if (cursor == null) {
            return path;
        }
        try {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } finally {
            // The cursor is closed on every path out of the try, including the early return inside
            // it.
            cursor.close();
        }
        return path;
    }

    /**
     * 上传文件
     */
    private void uploadFilesByType(int type) {
        // Called from startSend's worker thread; the request is sent with HttpHelper.sendSync and
        // its result parsed before this method returns.
        final UserInfo user = appContext.getCurrentUserInfo();
        RequestParams params = HttpHelper.buildRequest("http://file.media-portal.example/index.php?c=uploadfile&a=app",
                new HashMap<String, Object>() {
                    {
                        put("imageCompressBorder", 0);
                    }
                },
                new HashMap<String, Object>() {
                    {
                        // Identity fields are added only for a logged-in user; targetid and both
                        // push id fields are sent in every case.
                        if (user != null) {
                            put("uid", user.getId());
                            put("userid", user.getId());
                            put("account", user.getAccount());
                            put("roleid", String.valueOf(user.getUserType()));
                            put("realname", user.getNickname());
                            put("telephone", user.getAccount());
                        }
                        put("targetid", targetId);
                        put("push_channel_id", IdentityUtils.getPushId());
                        put("pushid", IdentityUtils.getPushId());
                    }
                });
        // Matching files are numbered by their position among items of this type: with
        // selectedItems holding image, audio, image, the image upload sends file0 and file1.
        int index = 0;
        for (MediaItem fileItem : selectedItems) {
            if (fileItem.getType() == type) {
                String path = resolveContentPath(fileItem.getPath()).replaceAll("file://", "");
                // 创建上传文件
                File uploadFile = new File(path);
                LogUtil.e("需要发送的文件:" + uploadFile.getAbsolutePath());

                // 添加文件到请求中
                params.addBodyParameter("file" + index, uploadFile);
                index++;

            }
        }
        params.setMultipart(true);
        // The func query parameter tells the endpoint which kind of upload this is; any type other
        // than 0, 1 or 2 uses uploadfile.
        switch (type) {
            case 0:
                params.addQueryStringParameter("func", "uploadimage");
                break;
            case 1:
                params.addQueryStringParameter("func", "uploadaudio");
                break;
            case 2:
                params.addQueryStringParameter("func", "uploadvideo");
                break;
            default:
                params.addQueryStringParameter("func", "uploadfile");
                break;
        }
        // Any failure, including a null response or a server error message, is rethrown wrapped in
        // a RuntimeException whose message is the cause's toString; a null response thus yields
        // java.lang.RuntimeException: 操作失败. and that string reaches sendHandler as the error text.
        try {
            // 发送请求
            UploadResponse response = UploadResponse.parseResponse(UploadResponse.class, UploadedFile.class, HttpHelper.sendSync(params));
            if (response == null) {
                throw new RuntimeException("操作失败.");
            }
            if (response.isSuccess()) {
                // Returned files are appended, so once every type is uploaded uploadedFiles holds
                // all files of this send.
                uploadedFiles.addAll(response.getFiles());
            } else {
                throw new RuntimeException(response.getMessage());
            }
        } catch (Throwable e) {
            throw new RuntimeException(e);
        }
    }


    /**
     * 发布内容
     *
     * @param bodyString 发布的内容
     */
    private void postReport(final String bodyString) {
        final UserInfo user = appContext.getCurrentUserInfo();
        String url;
        // The uuid parameter carries the push id into the API URL; if building the URL throws, a
        // dialog reports it and nothing is sent.
        try {
            Map<String, Object> param = new HashMap<String, Object>(1);
            param.put("uuid", IdentityUtils.getPushId());
            url = ApiClient.buildUrl("http://www.media-portal.example/index.php", "xml|userpost", param);
        } catch (RuntimeException e) {
            e.printStackTrace();
            DialogUtils.showNotCancelableDialog(this, "未知错误", "请重试.如果错误重复出现，请联系我们！", null).show();
            return;
        }
        // The post body carries the rewritten HTML and categoryId, which is initialised to -1,
        // plus the same identity fields as the upload.
        RequestParams params = HttpHelper.buildRequest(url, null,
                new HashMap<String, Object>() {
                    {
                        put("content", bodyString);
                        put("catid", categoryId);
                        if (user != null) {
                            // 非游客的其它信息
                            put("uid", user.getId());
                            put("userid", user.getId());
                            put("account", user.getAccount());
                            put("roleid", String.valueOf(user.getUserType()));
                            put("realname", user.getNickname());
                            put("telephone", user.getAccount());
                        }
                        put("targetid", targetId);
                        put("push_channel_id", IdentityUtils.getPushId());
                        put("pushid", IdentityUtils.getPushId());
                    }
                });
        setSending(true);
        // The callbacks reuse sendingDialog, shown by startSend, as the result dialog: alert type
        // 1 for each failure and 2 for success, and each confirm button clears the field.
        HttpHelper.request(params, new HttpCallback<String>() {
            @Override
            public void onErr(String message) {
                setSending(false);
                LogUtil.e("出现错误：" + message);

                if (sendingDialog != null)
                sendingDialog.setTitleText("发送失败").setContentText(message)
                        .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                sendingDialog = null;
                            }
                        }).changeAlertType(1);
            }

            @Override
            public void onSucc(String resultString, UriRequest request) {
                // 返回成功
                LogUtil.e("发送成功");

                setSending(false);

                ApiResult res;
                try {
                    // A body that ApiResult cannot parse and a null parse result are both reported
                    // as failures in the sending dialog.
                    res = ApiResult.parse(resultString);
                } catch (Exception e) {
                    if (sendingDialog != null)
                    sendingDialog.setTitleText("发送失败").setContentText("服务器端返回错误：" + e.getMessage())
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    sendingDialog = null;
                                }
                            }).changeAlertType(1);
                    e.printStackTrace();
                    setSending(false);
                    return;
                }

                // 判断响应
                if (res == null) {
                    if (sendingDialog != null)
                    sendingDialog.setTitleText("发送失败").setContentText("服务器没有返回确认信息.")
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    sendingDialog = null;
                                }
                            }).changeAlertType(1);
                    setSending(false);
                    return;
                }

                // Only a successful post clears selectedItems, the draft fields and the editor;
                // after a failure everything stays in place so the user can send again.
                if (res.isSuccess()) {
                    // 发送成功
                    selectedItems.clear();

                    draftTitle = "";
                    contentHtml = "";
                    contentEditor.setHtml("");

                    if (sendingDialog != null)
                    sendingDialog.setTitleText("发送成功").setContentText("信息已经保存到服务器")
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    sendingDialog = null;
                                }
                            }).changeAlertType(2);
                } else {
                    // 发送失败
                    if (sendingDialog != null)
                    sendingDialog.setTitleText("发送失败").setContentText(res.getMessage())
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    sendingDialog = null;
                                }
                            }).changeAlertType(1);
                    setSending(false);
                }

            }
        });
        setSending(false);
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        // Confirming finishes the activity, which lets onPause delete the temporary directory and
        // stop background work; cancelling only closes the dialog.
        DialogUtils.showConfirmCancelDialog(this, "提示", "未发送的信息将丢失，你确定退出吗？", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                dialog.dismissWithAnimation();
                //当用户确定退出的时候
                finish();
            }
        }, new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                dialog.dismissWithAnimation();
            }
        }).show();
    }

    // 返回按钮
    @Event(R.id.btn_back)
    private void back(View view) {
        confirmExit();
    }

    /**
     * 选择音频文件
     */
    @Event(R.id.btn_select_audio)
    private void selectAudio(View view) {
        // From Android M on, RECORD_AUDIO is a runtime permission and is requested through
        // TedPermission with rationale and settings texts; older versions grant it at install, so
        // the flag is set directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            com.gun0912.tedpermission.TedPermission.with(this)
                    .setPermissionListener(new com.gun0912.tedpermission.PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            audioPermitted = true;
                            LogUtil.e("App已经成功获得授权");
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            DialogUtils.showDialogWithListener(CommUserReportActivity.this, "用户拒绝了" + getString(R.string.app_name) + "的权限申请", "由于没有获取到授权，此功能不可用",
                                    new AwesomeAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(AwesomeAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            audioPermitted = false;
                                        }
                                    }
                            ).show();
                        }
                    })
                    .setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n" +
                            "如果您需要继续使用 \n\n请务必点击 [设置] 然后点击 [权限] 在列表中打开 " + getString(R.string.app_name) + " 的权限请求.")
                    .setRationaleMessage(getString(R.string.app_name) + " 正在申请读取录音文件的权限\n\n" +
                            "App需要此权限来获取录音文件作为稿件附件上传\n\n" +
                            "请在后续弹出的对话框中点击[允许/授权]\n\n 否则拒绝此权限您将无法使用此功能.")
                    .setRationaleConfirmText("确定")
                    .setDeniedCloseButtonText("拒绝")
                    .setGotoSettingButtonText("设置")
                    .setPermissions(Manifest.permission.RECORD_AUDIO)
                    .check();
        } else {
            audioPermitted = true;
        }
        // The system recorder is launched with request code 1, the same code as the picker;
        // onActivityResult tells the two apart by result code.
        if (audioPermitted) {
            Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
            try {
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ae) {
                // Devices with no app handling RECORD_SOUND_ACTION land here and get an error
                // dialog.
                LogUtil.e("选择录音程序时出现错误，没有找到系统的录音程序");
                DialogUtils.showNotCancelableDialog(CommUserReportActivity.this, "出现错误", "App找不到系统录音程序，似乎您的手机并不支持录音或者您的手机系统拒绝了App使用该功能",
                        new AwesomeAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(AwesomeAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                            }
                        }).show();
            }
        }
    }

    /**
     * 选择图片
     */
    @Event(R.id.btn_select_images)
    private void selectImage(View view) {
        openMediaPicker(0);
    }

    /**
     * 选择视频
     */
    @Event(R.id.btn_select_video)
    private void selectVideo(View view) {
        openMediaPicker(2);
    }

    /**
     * 发送
     */
    @Event(R.id.btn_send)
    private void sendButtonClick(final View view) {
        // The HTML is captured before any checks, so the blank test below sees what the editor
        // holds now.
        contentHtml = contentEditor.getHtml();
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        // 判断网络
        if (!appContext.isNetworkConnected()) {
            DialogUtils.showDelayedDialog(CommUserReportActivity.this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        // 判断内容
        if (CommonTextUtils.isBlank(contentHtml)) {
            DialogUtils.showDelayedDialog(CommUserReportActivity.this, "缺少内容", "请输入内容", 1000).show();
            return;
        }
        // 设置发送状态
        setSending(true);
        // 设置处理图片的Dialog
        if (imageDialog != null) {
            // Old image and sending dialogs are dropped, so showProcessingDialog builds a fresh
            // processing dialog for this send.
            imageDialog.dismiss();
            imageDialog = null;
        }
        if (sendingDialog != null) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }
        showProcessingDialog();

        // Records whether the latest checked image was reduced; only then does the item switch to
        // the reduced copy.
        boolean resized = false;
        for (MediaItem item : selectedItems) {
            // Only images are reduced; audio and video are uploaded from their original paths.
            if (item.type == 0) {
                // 创建用于上传文件的临时目录
                new File(tmpDirPath).mkdir();
                // The copy keeps the source's file name, so thumbnail, copy and original share one
                // name, which rewriteMediaUrls relies on to find the matching img element.
                String targetPath = tmpDirPath + "/" + FileUtils.getFileName(item.path);
                // 如果已经压缩过了，则不执行以下的压缩过程
                if (!new File(targetPath).exists()) {
                    try {
                        Size imgSize = ImageUtils.getImageSize(item.path);
                        // Images with either side above 1080 pixels are redrawn 800 pixels wide at
                        // quality 70; a 4000 by 3000 image becomes 800 by 800 * 3000 / 4000 = 600.
                        if (imgSize.getWidth() > 1080 || imgSize.getHeight() > 1080) {
                            // 对于大于1080的数据进行缩放
                            ImageUtils.saveBitmap(targetPath, ImageUtils.decodeThumbnail(item.path, 800, Math.max(1, 800 * imgSize.getHeight() / Math.max(1, imgSize.getWidth())), false), 70);
                            resized = true;
                        } else {
                            resized = false;
                        }
                    } catch (IOException e) {
                        // 对话框此时会被隐藏
                        DialogUtils.showNotCancelableDialog(this, "", "图片压缩失败.", null).show();
                        LogUtil.e("文件压缩失败");
                        e.printStackTrace();
                    } finally {
                        setSending(false);
                        imageDialog.dismiss();
                    }
                }
                if (resized) {
                    // The item now points at the reduced copy, so uploadFilesByType sends the
                    // smaller file.
                    item.setPath(targetPath);
                }
            }
        }

        imageDialog.dismissWithAnimation();
        // 如果不是Wifi
        if (NetworkUtil.getNetworkType(appContext) != NetworkUtil.NetworkType.WIFI) {
            DialogUtils.showConfirmCancelDialog(this, "流量提示:", "您正在使用流量上传图片！您确定要继续吗？", new AwesomeAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(AwesomeAlertDialog dialog) {
                    dialog.dismissWithAnimation();
                    startSend();
                }
            }, new AwesomeAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(AwesomeAlertDialog dialog) {
                    setSending(false);
                    dialog.dismissWithAnimation();
                }
            }).show();
        } else {
            // 如果是Wifi直接执行
            startSend();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog before the activity is destroyed keeps Android from reporting a
        // leaked window.
        if (sendingDialog != null && sendingDialog.isShowing()) {
            sendingDialog.dismiss();
            sendingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 1 comes from the media picker, with the chosen paths in selectItems and the
        // media type in type, defaulting to image.
        if (resultCode == 1) {
            // 选择照片
            List<String> items = data.getStringArrayListExtra("selectItems");
            List<MediaItem> fileItems = new ArrayList(items.size());
            for (String s : items) {
                //来自图库中的文件
                fileItems.add(new MediaItem(s, data.getIntExtra("type", 0)));
            }
            handleSelectedMedia(fileItems);
        }

        // RESULT_OK with request code 1 is the system recorder: its data string is the recording's
        // URI, decoded and treated as audio unless the result carries a type extra.
        if (resultCode == RESULT_OK && requestCode == 1) {
            String path = Uri.decode(data.getDataString());
            //来自手机的录音
            List<MediaItem> inputSounds = new ArrayList();
            MediaItem fileItem = new MediaItem(path, data.getIntExtra("type", 1));
            inputSounds.add(fileItem);
            handleSelectedMedia(inputSounds);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Views are injected right after the layout is set, before anything below touches the
        // injected fields.
        setContentView(R.layout.comm_user_report_news);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        targetId = getIntent().getStringExtra("targetid");
        LogUtil.e("targetid---------->" + targetId);

        String label = getIntent().getStringExtra("label");
        if (!CommonTextUtils.isBlank(label)) {
            titleView.setText(label);
        }
        // The temporary directory path is fixed for the activity's lifetime and is deleted in
        // onPause when the activity finishes.
        tmpDirPath = StorageUtils.getCacheDirectory(tmpDirName);
        // Media buttons start disabled and are enabled only by the editor focus listener set up in
        // initEditor.
        selectImagesButton.setEnabled(false);
        selectAudioButton.setEnabled(false);
        selectVideoButton.setEnabled(false);
        initEditor();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here in both cases: ignored while sending, otherwise routed through the
        // exit confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 防止误操作，按退出按钮时，如果正在发送文本则不退出
            if (sending) {
                return true;
            }
            confirmExit();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // Dialogs are dismissed and nulled on every pause, so later calls create new ones.
        try {
            if (sendingDialog != null) {
                sendingDialog.dismiss();
                sendingDialog = null;
            }
            if (imageDialog != null) {
                imageDialog.dismiss();
                imageDialog = null;
            }
            if (processDialog != null) {
                processDialog.dismiss();
                processDialog = null;
            }
            // Only when finishing are the temporary files deleted, pending handler messages
            // dropped and both worker threads interrupted, with all four fields nulled.
            if (this.isFinishing()) {
                FileUtils.deleteFolder(tmpDirPath);
                if (sendHandler != null) {
                    sendHandler.removeCallbacksAndMessages(null);
                    sendHandler = null;
                }
                if (compressHandler != null) {
                    compressHandler.removeCallbacksAndMessages(null);
                    compressHandler = null;
                }
                if (sendThread != null) {
                    sendThread.interrupt();
                }
                if (compressThread != null) {
                    compressThread.interrupt();
                }
                sendThread = null;
                compressThread = null;
            }
        } catch (Exception e) {
            //ignore
        }
        // Exceptions during cleanup are ignored so super.onPause is reached in every case.
        super.onPause();
    }

    /**
     * Toggles an existing dialog: a showing one is closed and a hidden one is shown; only when
     * none exists is a new loading dialog built and shown.
     */
    private void showSendingDialog() {
        if (sendingDialog != null) {
            if (sendingDialog.isShowing()) {
                sendingDialog.dismissWithAnimation();
            } else {
                sendingDialog.show();
            }
        } else {
            // 创建发送对话框
            sendingDialog = DialogUtils.createLoadingDialog(this, "正在发送，请稍候...");
            sendingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // The back key on the sending dialog is consumed and opens a confirmation;
                    // confirming closes both the confirmation and the sending dialog.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        DialogUtils.showConfirmDialog(CommUserReportActivity.this, "退出提示", "您确定要取消发送吗?",
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        try {
                                            if (sendingDialog != null) {
                                                sendingDialog.dismissWithAnimation();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }).show();
                        return true;
                    }
                    return false;
                }

            });
            sendingDialog.show();
        }
    }

    /**
     * Same toggle-or-create pattern as showSendingDialog, for the image processing dialog;
     * sendButtonClick nulls the field first, so a new dialog is built on each send.
     */
    private void showProcessingDialog() {
        if (imageDialog != null) {
            if (imageDialog.isShowing()) {
                imageDialog.dismissWithAnimation();
            } else {
                imageDialog.show();
            }
        } else {
            // 创建处理图片的对话框
            imageDialog = DialogUtils.createLoadingDialog(this, "正在处理图片...");
            imageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        DialogUtils.showConfirmDialog(CommUserReportActivity.this, "退出提示", "您确定要取消发送吗?",
                                new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        try {
                                            dialog.dismissWithAnimation();
                                            if (imageDialog != null) {
                                                imageDialog.dismissWithAnimation();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }).show();
                        return true;
                    }
                    return false;
                }

            });
            imageDialog.show();
        }
    }

    /**
     * 真正执行开发发送动作
     */
    private void startSend() {
        // Results from a previous attempt are discarded, so a retry uploads everything again from
        // nothing.
        uploadedFiles.clear();
        pendingTypes.clear();
        //删除之前的处理器
        if (sendHandler != null) {
            sendHandler.removeCallbacksAndMessages(null);
            sendHandler = null;
        }
        //获得所有涉及到的媒体类型
        for (MediaItem mi : selectedItems) {
            // Collecting types into a set means, for example, three images and one audio file lead
            // to two upload requests.
            pendingTypes.add(mi.getType());
        }
        // 重新创建接收发送结果的Handler
        sendHandler = new Handler() {
            // Runs on the main thread: what 1 carries the rewritten HTML for postReport, any other
            // value carries the error text shown in the sending dialog.
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    LogUtil.e("------------------------所有处理准备完毕，开始发送最终的内容--------------------------------");
                    // 上传最终的内容
                    postReport((String) msg.obj);
                } else {
                    LogUtil.e("出错了");
                    if (sendingDialog != null) {
                        sendingDialog.setTitleText("发送失败").setContentText("服务器端返回错误信息：" + msg.obj)
                                .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        sendingDialog = null;
                                    }
                                }).changeAlertType(1);
                    }
                }
            }
        };
        // The worker uploads type by type in the set's iteration order, then rewrites the editor
        // HTML; the first failing upload stops the loop and skips the post.
        sendThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                try {
                    for (int t : pendingTypes) {
                        uploadFilesByType(t);
                    }
                    String description = rewriteMediaUrls();
                    message.what = 1;
                    message.obj = description;
                } catch (RuntimeException e) {
                    message.what = 0;
                    message.obj = e.getMessage();
                }
                // Exactly one message is sent per run, with what 1 on success and 0 on failure.
                sendHandler.sendMessage(message);
            }
        };
        // 显示Dialog并执行发送线程
        showSendingDialog();
        sendThread.start();
    }

    class MediaItem {
        private long timestamp;
        /**
         * 媒体类型 ，0：图片，1：音频，2：视频
         */
        private int type = 0;
        /**
         * 路径
         */
        private String path;

        public MediaItem(String path, int type) {
            this.path = path;
            this.type = type;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public boolean equals(Object obj) {
            // Equality depends only on path; the media type is not compared.
            if (!(obj instanceof MediaItem)) {
                return false;
            }

            if (obj == this) {
                return true;
            }

            MediaItem that = (MediaItem) obj;
            return that.path.equals(path);
        }

        @Override
        public int hashCode() {
            // The hash is built from timestamp alone, using 17 as seed and 37 as multiplier.
            int result = 17;
            result = 37 * result + (int) (timestamp ^ (timestamp >>> 32));
            return result;
        }

    }
}
