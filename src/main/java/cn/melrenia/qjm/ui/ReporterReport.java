/*
 * Lets a logged-in user compose an article from a title and a rich HTML body, embed images, audio
 * recordings and videos, upload the media and then submit the article. Picker or recorder results
 * arrive in onActivityResult as Attachment lists. processAttachments and startCompressing build
 * 150-pixel-wide image thumbnails on a worker thread, and processHandler then inserts HTML
 * snippets into the editor and records the attachments. On send, sendButtonClick checks network,
 * login and content, shrinks large images into tempDir and may ask for confirmation on mobile
 * data. startSend then uploads each media type on sendThread, rewrites local src paths to server
 * URLs in getContentHtml, and hands the result through sendHandler to submitArticle on the main
 * thread. The attachments, uploadedFiles, uploadTypes and dialog fields are shared across these
 * steps, and onPause tears them down when the activity is finishing.
 */
package cn.melrenia.qjm.ui;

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
import android.widget.EditText;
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
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.commreport.HtmlRichEditor;

import app.menu.model.ApiResult;
import app.user.model.UserInfo;

import http.HttpCallback;
import http.HttpHelper;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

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
 * 自媒体频道上传内容界面
 * <p/>
 * 包括：标题，文字，图片，音频，视频
 */
public class ReporterReport extends BaseActivity {

    /**
     * 用来保存多媒体的列表
     */
    private List<Attachment> attachments = new LinkedList<Attachment>();

    /**
     * True while a send is in progress. It is changed only through setSending, and while it is
     * true onKeyDown swallows the back key.
     */
    private boolean sending = false;

    /**
     * Bound by x.view().inject(this) in onCreate, so these views are null until that call.
     */
    @ViewInject(R.id.news_title)
    private EditText newsTitleInput;
    @ViewInject(R.id.btn_select_images)
    private ImageButton selectImagesButton;
    @ViewInject(R.id.btn_select_audio)
    private ImageButton selectAudioButton;
    @ViewInject(R.id.btn_select_video)
    private ImageButton selectVideoButton;
    @ViewInject(R.id.title)
    private TextView titleView;

    /**
     * Holds the article body as HTML; media snippets are inserted into it and its HTML is read
     * back at send time.
     */
    @ViewInject(R.id.news_content)
    private HtmlRichEditor contentEditor;
    @ViewInject(R.id.btn_send)
    private ImageButton sendButton;

    /**
     * Snapshot of the title taken when send is clicked; submitArticle reads it later when building
     * the request body.
     */
    private String title;
    /**
     * Snapshot of the editor HTML, used for the blank-content check and reset to "" after a
     * successful submit.
     */
    private String html;

    /**
     * Set from getApplication() in onCreate; supplies the login and network checks used before
     * every send step.
     */
    private AppContext appContext;

    /**
     * Loading dialog for thumbnail processing; on failure it is turned into an error dialog and
     * cleared when confirmed.
     */
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog processDialog;
    /**
     * Progress dialog for upload and submit, later turned into the success or failure dialog;
     * setting it to null makes showSubmitDialog build a new one.
     */
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog submitDialog;
    /**
     * Loading dialog shown while sendButtonClick compresses large images before upload.
     */
    private np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog imageDialog;

    /**
     * Worker threads for thumbnail building and for uploading; onPause interrupts them when the
     * activity is finishing.
     */
    private Thread processThread;
    private Thread sendThread;
    /**
     * Both handlers are built with no Looper argument, so they run on the thread that created
     * them, which is the main thread here; that lets handleMessage touch views.
     */
    private Handler processHandler;
    private Handler sendHandler;

    /**
     * 当前的类别Id
     */
    private int categoryId = -1;

    /**
     * 临时文件夹名称
     */
    private String tempDirName = "uploadTmp";

    /**
     * 临时文件夹的绝对路径
     */
    private String tempDir = "";

    /**
     * 文档的ID,用来存放附件
     */
    private String targetId = "0";

    /**
     * 已经上传成功的文件
     */
    private List<UploadedFile> uploadedFiles = new ArrayList<UploadedFile>();

    /**
     * 文件的类型：0表示图片，1表示音频，2表示视频
     */
    private Set<Integer> uploadTypes = new HashSet<Integer>();

    /**
     * 记录权限申请情况
     */
    private boolean audioPermitted = false;

    /**
     * 处理选择的多媒体，主要是图片的压缩处理
     *
     * @param attachments 初选的多媒体集合
     */
    private void processAttachments(final List<Attachment> attachments) {
        // Reverses the caller's list in place, and the handler below iterates the same list, so
        // picks [a, b, c] are inserted into the editor as c, b, a.
        Collections.reverse(attachments);
        // Replaces any earlier processHandler, so only the newest batch's handler receives
        // messages posted after this point.
        processHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 carries the path-to-thumbnail map from startCompressing; 0 (sent on
                // IOException) shows the error state instead.
                switch (msg.what) {
                    case 1:
                        // Unchecked cast; startCompressing always posts a LinkedHashMap<String,
                        // String> with what 1.
                        @SuppressWarnings("unchecked")
                        Map<String, String> maps = (Map<String, String>) msg.obj;
                        for (Attachment attachment : attachments) {
                            String s;
                            // Type 1 is audio, 2 is video, and anything else, normally 0, is
                            // treated as an image.
                            switch (attachment.getType()) {
                                case 1:
                                    // Uses the local path for both the audio src and its source
                                    // child; getContentHtml later swaps both for the uploaded URL
                                    // by matching the file name.
                                    s = "&nbsp;<p class=\"p-audio\"><audio id=\"tmpAudio0\" class=\"edui-upload-audio  audio-js uploadAudio\" controls=\"\" preload=\"none\" width=\"100%\" height=\"30\" src=\"" + attachment.getPath() + "\">" + "<source src=\"" + attachment.getPath() + "\" type=\"audio/mp3\"/>" + "</audio></p>&nbsp;<br>";
                                    contentEditor.insertHtml(s);
                                    break;
                                case 2:
                                    // Same pattern as audio, with a fixed poster image and an mp4
                                    // source child.
                                    s = "&nbsp;<p class=\"p-video\"><video id=\"tmpVedio0\" class=\"edui-upload-video  vjs-default-skin  video-js uploadVideo\" controls=\"\" preload=\"none\" width=\"100%\" height=\"280\" src=\"" + attachment.getPath() + "\" data-setup=\"{}\" poster=\"http://www.media-site.example/asset/site/videopriview.png\">" + "<source src=\"" + (attachment.getPath()) + "\" type=\"video/mp4\"/>" + "</video></p>&nbsp;<br>";
                                    contentEditor.insertHtml(s);
                                    break;
                                default:
                                    // The img shows the thumbnail file from the map, while alt
                                    // keeps the original path. startCompressing stores one entry
                                    // per attachment, so the lookup finds the key whenever what is
                                    // 1.
                                    s = "&nbsp;<p class=\"p-image\"><img src=\"" + new File(maps.get(attachment.getPath())).getAbsolutePath() + "\" " + "alt=\"" + attachment.getPath() + "\">" + "</p>&nbsp;<br>";
                                    contentEditor.insertHtml(s);
                                    break;
                            }
                            //保存到附件集合中，在发送之前用来上传
                            ReporterReport.this.attachments.add(attachment);
                        }


                        // On success the loading dialog is simply dismissed; the attachments of
                        // this batch are now in the field list.
                        if (null != processDialog)
                            processDialog.dismiss();
                        break;
                    default:
                        // On failure none of this batch is added to attachments, and the loading
                        // dialog becomes an error dialog (type 1) instead of closing.
                        if (null != processDialog) {
                            processDialog
                                    .setTitleText("操作失败")
                                    .setContentText("处理图片过程中发生错误,请重试.")
                                    .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            // Clearing the field lets onPause and later calls skip
                                            // this dialog.
                                            processDialog = null;
                                        }
                                    })
                                    .changeAlertType(1);
                        }
                }
            }
        };
        // The handler must exist before the thread starts, because the thread posts its result to
        // processHandler.
        startCompressing(attachments);
    }


    /**
     * Keeps the button state and the sending flag in step. It calls into a view, so it must run on
     * the main thread.
     */
    private void setSending(boolean b) {
        sendButton.setEnabled(!b);
        sending = b;
    }

    /**
     * 开始图片的压缩处理
     *
     * @param attachments 初始选择的多媒体文件集合
     */
    private void startCompressing(final List<Attachment> attachments) {

        // Builds, off the main thread, a map from each original path to its thumbnail path, or to
        // "" for audio and video; LinkedHashMap keeps the pick order.
        processThread = new Thread() {
            @Override
            public void run() {
                super.run();
                String targetPath = "";

                Map<String, String> resultMap = new LinkedHashMap<String, String>();

                for (Attachment attachment : attachments) {
                    if (attachment.getType() == 0) {
                        // Thumbnails go to the x_images cache directory under the source file
                        // name, so two picks with the same file name share one thumbnail file.
                        targetPath = StorageUtils.getCacheDirectory("x_images") + "/" + FileUtils.getFileName(attachment.getPath());
                        try {
                            // Width is fixed at 150 and height follows the aspect ratio. For
                            // example, 4000x3000 gives 150*3000/4000 = 112, and 1000x2 gives 0,
                            // which is raised to 1. The inner max stops a division by zero when
                            // the width reads as 0.
                            Size size = ImageUtils.getImageSize(attachment.getPath());
                            ImageUtils.saveBitmap(new File(targetPath).getAbsolutePath(), ImageUtils.decodeThumbnail(new File(attachment.getPath())
                                    .getAbsolutePath(), 150, Math.max(1, 150 * size.getHeight() / Math.max(1, size.getWidth())), false), 90);
                        } catch (IOException e) {
                            LogUtil.e("error:" + e.getMessage());
                            e.printStackTrace();
                            // Any IOException abandons the whole batch: message 0 is sent and no
                            // partial map is delivered.
                            processHandler.sendEmptyMessage(0);
                            return;
                        }

                    } else {
                        targetPath = "";
                    }
                    // Every attachment gets an entry, including non-images, which get "".
                    resultMap.put(attachment.getPath(), targetPath);

                }
                Message message = new Message();
                message.what = 1;
                message.obj = resultMap;

                processHandler.sendMessage(message);
            }

        };
        // The dialog is shown before the thread starts; the handler later dismisses it or turns it
        // into an error.
        processDialog = DialogUtils.createLoadingDialog(this, "正在处理...");
        processDialog.show();
        processThread.start();

    }

    private void initEditor() {

        // Editor display settings: height 400, font size 18, black text and a placeholder.
        contentEditor.setEditorHeight(400);
        contentEditor.setEditorFontSize(18);
        contentEditor.setEditorFontColor(Color.BLACK);
        contentEditor.setPlaceholder("点击此处输入内容...");
        // The three media buttons are usable only while the editor has focus; onCreate disables
        // them at start.
        contentEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                selectImagesButton.setEnabled(hasFocus);
                selectAudioButton.setEnabled(hasFocus);
                selectVideoButton.setEnabled(hasFocus);
            }
        });
        // The title takes focus first, so the media buttons stay disabled until the user taps the
        // body.
        newsTitleInput.requestFocus();
    }

    /**
     * Runs on sendThread after every upload finishes. It reads the editor HTML and swaps local src
     * paths for server URLs from uploadedFiles.
     */
    private String getContentHtml() {
        String newHtml = contentEditor.getHtml();

        //进行替换
        if (uploadedFiles != null) {
            // Jsoup.parse wraps the fragment in html, head and body tags; these are stripped again
            // before returning.
            Document doc = Jsoup.parse(newHtml);
            //处理图片
            for (UploadedFile file : uploadedFiles) {
                // An img is rewritten when the file name appears in its trimmed src at an index
                // above 0. For example, src "/cache/x_images/a.jpg" with name "a.jpg" gives index
                // 16, so src becomes the URL. A src that starts with the name gives 0 and is left
                // alone.
                for (Element img : doc.select("img[src]")) {
                    if (img.attr("src").trim().lastIndexOf(file.getName()) > 0) {
                        img.attr("src", file.getUrl());
                    }
                }
            }
            //处理audio音频
            for (UploadedFile file : uploadedFiles) {
                // For audio, both the tag's own src and the src of each nested source child are
                // checked with the same index-above-0 rule.
                for (Element audio : doc.select("audio[src]")) {
                    if (audio.attr("src").trim().lastIndexOf(file.getName()) > 0) {
                        audio.attr("src", file.getUrl());
                    }
                    for (Element source : audio.children().select("source[src]")) {
                        if (source.attr("src").trim().lastIndexOf(file.getName()) > 0) {
                            source.attr("src", file.getUrl());
                        }
                    }
                }
            }
            //处理Video
            for (UploadedFile file : uploadedFiles) {
                // Video follows the same rules as audio, covering the tag's src and its source
                // children.
                for (Element video : doc.select("video[src]")) {
                    if (video.attr("src").trim().lastIndexOf(file.getName()) > 0) {
                        video.attr("src", file.getUrl());
                    }
                    for (Element source : video.children().select("source[src]")) {
                        if (source.attr("src").trim().lastIndexOf(file.getName()) > 0) {
                            source.attr("src", file.getUrl());
                        }
                    }
                }
            }
            // Serializes the whole parsed document, including the wrapper tags Jsoup added.
            newHtml = doc.toString();
        }
        // Removes the wrapper tags by plain text replacement (none contains regex metacharacters),
        // leaving the body content that is sent as the article.
        return newHtml.replaceAll("<html>", "").replaceAll("</html>", "").replaceAll("<body>", "").replaceAll("</body>", "").replaceAll("<head>", "").replaceAll("</head>", "");
    }

    @Event(R.id.btn_select_images)
    private void selectImage(View view) {
        // Opens the picker in image mode; results arrive in onActivityResult with resultCode 1.
        openPicker(0);
    }

    @Event(R.id.btn_select_audio)
    private void selectAudio(View view) {

        // From API 23 on, RECORD_AUDIO is a runtime permission and is requested through
        // TedPermission. On earlier versions it is granted at install time, so the recorder opens
        // directly.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            //权限都允许
                            audioPermitted = true;
                            // Granting sets the flag before openRecorder, which does nothing while
                            // the flag is false.
                            LogUtil.e("App已经成功获得授权");
                            openRecorder();
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            //有权限被拒绝
                            DialogUtils.showDialogWithListener(ReporterReport.this, "用户拒绝了" + getString(R.string.app_name) + "的权限申请", "由于没有获取到授权，此功能不可用", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    // Denial leaves the flag false, so openRecorder stays blocked
                                    // until a later request is granted.
                                    audioPermitted = false;
                                }
                            })
                                    .show();
                        }
                    })
                    .setDeniedMessage("由于上次使用时，您拒绝了App的权限请求\n\n如果您需要继续使用 \n\n请务必点击 [设置] 然后点击 [权限] 在列表中打开 " + getString(R.string.app_name) + " 的权限请求.")

                    .setRationaleMessage(getString(R.string.app_name) + " 正在申请读取录音文件的权限\n\nApp需要此权限来获取录音文件作为稿件附件上传\n\n请在后续弹出的对话框中点击[允许/授权]\n\n 否则拒绝此权限您将无法使用此功能.")

                    .setRationaleConfirmText("确定")
                    .setDeniedCloseButtonText("拒绝")

                    .setGotoSettingButtonText("设置")
                    .setPermissions(Manifest.permission.RECORD_AUDIO)
                    .check();
        } else {
            audioPermitted = true;
            openRecorder();
        }
    }

    private void openRecorder() {
        // Guarded by the permission flag that selectAudio sets before calling here.
        if (audioPermitted) {
            try {
                Intent intent = new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
                // Uses request code 1, the same as the picker; onActivityResult tells the two
                // apart by resultCode (RESULT_OK for the recorder, 1 for the picker).
                startActivityForResult(intent, 1);
            } catch (ActivityNotFoundException ex) {
                LogUtil.e("选择录音程序时出现错误，没有找到系统的录音程序");
                DialogUtils.showNotCancelableDialog(ReporterReport.this, "出现错误", "App找不到系统录音程序，似乎您的手机并不支持录音或者您的手机系统拒绝了App使用该功能", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                        dialog.dismissWithAnimation();
                    }
                })
                        .show();
            }
        }


    }

    @Event(R.id.btn_select_video)
    private void selectVideo(View view) {
        // Opens the picker in video mode (type 2).
        openPicker(2);
    }

    @Event(R.id.btn_send)
    private void sendButtonClick(View view) {
        // Snapshots taken before the checks; title is read again later by submitArticle.
        title = newsTitleInput.getText().toString();
        html = contentEditor.getHtml();
        //点击发送后，将键盘隐藏
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the soft keyboard using the clicked view's window token.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Checks run in order: network, then login, then non-blank content. Each one returns
        // before setSending(true), so the button stays enabled.
        if (!appContext.isNetworkConnected()) {
            DialogUtils.showDelayedDialog(this, "网络异常", "请检查网络是否连接正常", 2000).show();
            return;
        }
        UserInfo user = appContext.getCurrentUserInfo();
        if (user == null || !appContext.hasLoginUser()) {
            DialogUtils.showDelayedDialog(this, "", "您当前还未登录，请登录后再进行操作.", 2000).show();
            NavigationHelper.showUserLoginDialog(this, getSupportFragmentManager());
            return;
        }
        // Only the body is required; an empty title passes this check.
        if (CommonTextUtils.isBlank(html)) {
            DialogUtils.showDelayedDialog(this, "缺少内容", "请输入内容", 1000).show();
            return;
        }
        // Disables sending from here on. Each path that ends the send is expected to call
        // setSending(false).
        setSending(true);
        // Old dialogs are discarded so showImageDialog and showSubmitDialog create fresh ones.
        if (null != imageDialog) {
            imageDialog.dismiss();
            imageDialog = null;
        }
        if (null != submitDialog) {
            submitDialog.dismiss();
            submitDialog = null;
        }
        showImageDialog();

        //判断是否需要进行压缩图片,先来判断图片大小.
        boolean needProcess = false;
        // Only images are considered. An image whose copy already exists in tempDir is left as is.
        // Otherwise an image up to 1080 on both sides keeps its original file, and a larger one is
        // re-encoded into tempDir.
        for (Attachment attach : attachments) {
            if (attach.type == 0) {
                // mkdir is repeated for each image; it does nothing when the folder already
                // exists.
                new File(tempDir).mkdir();
                String filePath = tempDir + "/" + FileUtils.getFileName(attach.path);
                if (new File(filePath).exists()) {
                } else {
                    try {


                        Size size = ImageUtils.getImageSize(attach.path);
                        // The continue still runs the finally block below, as does every path
                        // through this try.
                        if (size.getWidth() <= 1080 && size.getHeight() <= 1080) {
                            continue;
                        }
                        needProcess = true;
                        // Re-encodes to 800 pixels wide at quality 70; for example, 4000x3000
                        // becomes 800x600.
                        ImageUtils.saveBitmap(filePath, ImageUtils.decodeThumbnail(attach.path, 800, 800 * size.getHeight() / size.getWidth(), false), 70);


                    } catch (IOException e) {
                        // A failed compression shows a dialog and logs the error; the loop then
                        // carries on with the next attachment.
                        DialogUtils.showNotCancelableDialog(ReporterReport.this, "", "图片压缩失败.", null).show();
                        LogUtil.e("文件压缩失败");
                        e.printStackTrace();

                    } finally {
                        // Runs after every image that reaches the try, re-enabling send and
                        // dismissing imageDialog.
                        setSending(false);
                        imageDialog.dismiss();

                    }
                }
                if (needProcess) {

                    // Points the attachment at the tempDir copy so uploadFiles sends that file.
                    attach.setPath(filePath);
                }

            }
        }

        imageDialog.dismissWithAnimation();
        // On anything other than Wi-Fi the user must confirm; confirm calls startSend, and cancel
        // re-enables the send button.
        if (NetworkUtil.getNetworkType(appContext) != NetworkUtil.NetworkType.WIFI) {
            DialogUtils.showConfirmCancelDialog(ReporterReport.this, "流量提示:", "您正在使用流量上传图片！您确定要继续吗？", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                    dialog.dismissWithAnimation();
                    startSend();
                }
            }, new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                    setSending(false);
                    dialog.dismissWithAnimation();

                }
            }).show();
        } else {
            startSend();
        }
    }

    /**
     * 开始进行真正的信息发送
     * <p/>
     * 1.对多媒体进行发送
     * 2.获取多媒体的地址
     * 3.上传文章的标题，文字和URL
     */
    private void startSend() {
        // Clears URLs from an earlier send so getContentHtml only matches files uploaded in this
        // run.
        uploadedFiles.clear();
        //将消息队列清空
        if (null != sendHandler) {
            // Drops pending messages of an earlier handler, so a late result from a previous send
            // cannot trigger submitArticle.
            sendHandler.removeCallbacksAndMessages(null);
            sendHandler = null;
        }
        //分类
        for (Attachment attachment : attachments) {
            // uploadTypes is a set, so each media type present leads to one uploadFiles call.
            uploadTypes.add(attachment.getType());
        }

        // Runs on the main thread. what 1 carries the final HTML to submitArticle; anything else
        // carries an error text that is shown in submitDialog.
        sendHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        LogUtil.e("------------------------所有处理准备完毕，开始发送最终的内容--------------------------------");
                        submitArticle((String) msg.obj);
                        break;
                    default:
                        setSending(false);
                        if (null != submitDialog) {
                            submitDialog.setTitleText("发送失败")
                                    .setContentText("服务器端返回错误信息：" + msg.obj)
                                    .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                            dialog.dismissWithAnimation();
                                            submitDialog = null;
                                        }
                                    })
                                    .changeAlertType(1);
                        }
                }
            }
        };
        // Uploads run one type after another, synchronously on this thread, and HTML rewriting
        // happens only after all of them succeed.
        sendThread = new Thread() {
            @Override
            public void run() {
                super.run();
                Message message = new Message();
                try {
                    for (int i : uploadTypes) {
                        LogUtil.e("正在发送type为：" + i + "的附件,types:" + uploadTypes.size());
                        uploadFiles(i);
                    }
                    String finalContent = getContentHtml();
                    message.what = 1;
                    message.obj = finalContent;

                } catch (RuntimeException ex) {
                    message.what = 0;
                    message.obj = ex.getMessage();
                }
                sendHandler.sendMessage(message);
            }
        };
        // showSubmitDialog runs in this same main-thread call, so submitDialog exists before the
        // handler can process the thread's message.
        sendThread.start();
        showSubmitDialog();
    }

    /**
     * 上传附件
     *
     * @param type 0 图片 1 音频 2 视频
     */
    private void uploadFiles(final int type) {

        // Called on sendThread; when logged out it returns without uploading, and this type adds
        // nothing to uploadedFiles.
        final UserInfo userInfo = appContext.getCurrentUserInfo();
        if (userInfo == null || !appContext.hasLoginUser()) {
            DialogUtils.showDelayedDialog(this, "未登录", "请重新登录用户中心.", 2000).show();
            return;
        }

        // Multipart request with routing parameters in the query and the user's identity, targetid
        // and push id in the body; the push id is sent under two keys.
        RequestParams params = HttpHelper.buildRequest("http://file.media-site.example/index.php",
                new HashMap<String, Object>() {{
                    put("c", "UploadFile");
                    put("a", "app");
                    put("imageCompressBorder", 0);
                }}, new HashMap<String, Object>() {{
                    put("uid", userInfo.getId());
                    put("userid", userInfo.getId());
                    put("account", userInfo.getAccount());
                    put("roleid", String.valueOf(userInfo.getUserType()));
                    put("realname", userInfo.getNickname());
                    put("telephone", userInfo.getAccount());
                    put("targetid", targetId);
                    put("push_channel_id", IdentityUtils.getPushId());
                    put("pushid", IdentityUtils.getPushId());
                }}
        );
        // Files of this type are numbered from file0. For example, two images and one video give
        // file0 and file1 in the image call, and file0 in the video call.
        int count = 0;
        for (Attachment attachment : attachments) {
            if (attachment.getType() == type) {
                String fileName = attachment.getPath();

                fileName = fileName.replaceAll("file://", "");

                File _file = new File(fileName);
                LogUtil.e("需要发送的文件:" + _file.getAbsolutePath());
                params.addBodyParameter("file" + count, _file);
                count++;
            }
        }

        params.setMultipart(true);

        // func selects the server handler for the type; the default branch covers values other
        // than 0, 1 and 2.
        switch (type) {
            case 0:
                params.addQueryStringParameter("func", "uploadimage");
                break;
            case 2:
                params.addQueryStringParameter("func", "uploadvideo");
                break;
            case 1:
                params.addQueryStringParameter("func", "uploadaudio");
                break;
            default:
                params.addQueryStringParameter("func", "uploadfile");
        }

        try {
            // sendSync blocks the calling thread, which is why this runs on sendThread rather than
            // the main thread.
            UploadResponse<UploadedFile> resp = UploadResponse.parseResponse(UploadResponse.class, UploadedFile.class, HttpHelper.sendSync(params));
            // A null or unsuccessful response is turned into a RuntimeException carrying the
            // server's message.
            if (resp == null) {
                throw new RuntimeException("操作失败.");
            }
            if (!resp.isSuccess()) {
                throw new RuntimeException(resp.getMessage());
            }
            // Appends to the shared list that getContentHtml reads once every type is done.
            uploadedFiles.addAll(resp.getFiles());

        } catch (Throwable ex) {
            // Any Throwable, Errors included, is rewrapped as RuntimeException so sendThread's
            // catch receives it.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 上传文章的标题和内容
     *
     * @param content 文章的HTML内容
     */
    private void submitArticle(final String content) {

        // Called from sendHandler on the main thread with the rewritten HTML.
        final UserInfo userInfo = appContext.getCurrentUserInfo();
        if (userInfo == null || !appContext.hasLoginUser()) {
            DialogUtils.showDelayedDialog(this, "未登录", "请重新登录用户中心.", 2000).show();
            return;
        }

        String url;
        try {
            // The article URL carries the push id as uuid; if building it fails, an error dialog
            // is shown and nothing is sent.
            Map<String, Object> params = new HashMap<>(1);
            params.put("uuid", IdentityUtils.getPushId());
            url = ApiClient.buildUrl("http://www.media-site.example/index.php", "xml|contribute", params);
        } catch (RuntimeException ex) {
            ex.printStackTrace();
            DialogUtils.showNotCancelableDialog(this, "未知错误", "请重试.如果错误重复出现，请联系我们！", null).show();
            return;
        }

        // Body fields: the title snapshot, the rewritten HTML, catid from categoryId, and the same
        // identity fields as the upload.
        RequestParams params = HttpHelper.buildRequest(url, null,
                new HashMap<String, Object>() {{
                    put("title", title);
                    put("content", content);
                    put("catid", categoryId);
                    put("uid", userInfo.getId());
                    put("userid", userInfo.getId());
                    put("account", userInfo.getAccount());
                    put("roleid", String.valueOf(userInfo.getUserType()));
                    put("realname", userInfo.getNickname());
                    put("telephone", userInfo.getAccount());
                    put("targetid", targetId);
                    put("push_channel_id", IdentityUtils.getPushId());
                    put("pushid", IdentityUtils.getPushId());
                }}
        );
        setSending(true);
        try {
            // A cache size of 0 keeps this post's response out of the request cache.
            params.setCacheSize(0);
            HttpHelper.request(params, new HttpCallback<String>() {
                @Override
                public void onSucc(String t, UriRequest r) {
                    setSending(false);
                    ApiResult resp = null;
                    // A response that cannot be parsed turns submitDialog into a failure dialog
                    // showing the parse error.
                    try {
                        resp = ApiResult.parse(t);
                    } catch (Exception e) {
                        if (submitDialog != null)
                        submitDialog
                                .setTitleText("发送失败")
                                .setContentText("服务器端返回错误：" + e.getMessage())
                                .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        submitDialog = null;
                                    }
                                })
                                .changeAlertType(1);
                        e.printStackTrace();
                        setSending(false);
                        return;
                    }
                    // A null parse result is reported as the server not returning a confirmation.
                    if (resp == null) {
                        if (submitDialog != null)
                        submitDialog
                                .setTitleText("发送失败")
                                .setContentText("服务器没有返回确认信息.")
                                .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        submitDialog = null;
                                    }
                                })
                                .changeAlertType(1);
                        setSending(false);
                        return;
                    }
                    if (resp.isSuccess()) {
                        // After success, the attachments, title and editor are cleared so the next
                        // send starts empty; dialog type 2 marks success.
                        attachments.clear();
                        newsTitleInput.setText("");
                        // 清空编辑器内的所有元素
                        html = "";
                        contentEditor.setHtml(html);
                        if (submitDialog != null)
                        submitDialog
                                .setTitleText("发送成功")
                                .setContentText("信息已经保存到服务器")
                                .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        submitDialog = null;
                                    }
                                })
                                .changeAlertType(2);
                    } else {
                        // A failed result shows the server's message in the failure dialog.
                        if (submitDialog != null)
                        submitDialog
                                .setTitleText("发送失败")
                                .setContentText(resp.getMessage())
                                .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                        dialog.dismissWithAnimation();
                                        submitDialog = null;
                                    }
                                })
                                .changeAlertType(1);
                        setSending(false);
                    }
                }

                @Override
                public void onErr(String t) {
                    setSending(false);
                    LogUtil.e("出现错误：" + t);
                    if (submitDialog != null)
                    submitDialog
                            .setTitleText("发送失败")
                            .setContentText(t)
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    submitDialog = null;
                                }
                            })
                            .changeAlertType(1);
                }

                @Override
                public void onFinished() {

                }

                // Cancellation shows the exception message in the failure dialog.
                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    if (submitDialog != null)
                    submitDialog
                            .setTitleText("发送失败")
                            .setContentText(cex.getMessage())
                            .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                    dialog.dismissWithAnimation();
                                    submitDialog = null;
                                }
                            })
                            .changeAlertType(1);
                }
            });
        } catch (Exception ex) {
            // Covers exceptions thrown while the request is being issued, before any callback
            // runs.
            submitDialog
                    .setTitleText("发送失败")
                    .setContentText(ex.getMessage())
                    .setConfirmClickListener(new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                            dialog.dismissWithAnimation();
                            submitDialog = null;
                        }
                    })
                    .changeAlertType(1);
        }
        setSending(false);

    }

    /**
     * 打开选择器，用来选择图片等多媒体文件
     *
     * @param type 类型：0表示图片，2表示视频，1表示声音
     */
    private void openPicker(int type) {
        // The picker receives the media mode as q_type, plus selected 0 and max 5, and is started
        // with request code 1.
        Intent intent = new Intent(this, MainActivity.class);


        // Types other than 1 and 2 open the picker in image mode.
        switch (type) {
            case 1:
                intent.putExtra("q_type", 1);
                break;
            case 2:
                intent.putExtra("q_type", 2);
                break;
            default:
                intent.putExtra("q_type", 0);
        }

        intent.putExtra("selected", 0);
        intent.putExtra("max", 5);
        startActivityForResult(intent, 1);
    }

    /**
     * 点击退出的时候处理
     */
    @Event(R.id.back)
    private void back(View view) {


        // The back view and the back key both go through the same confirmation.
        this.confirmExit();
    }

    /**
     * 确认退出
     */
    private void confirmExit() {
        // Confirming finishes the activity, and the finishing onPause then deletes tempDir and
        // stops the workers.
        DialogUtils.showConfirmCancelDialog(this, "提示", "未发送的信息将丢失，你确定退出吗？", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                dialog.dismissWithAnimation();
                finish();
            }
        }, new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                dialog.dismissWithAnimation();
            }
        })
                .show();
    }

    /**
     * An existing dialog is toggled: hidden if showing, shown if not. Otherwise a new loading
     * dialog is built with a back-key handler.
     */
    private void showSubmitDialog() {
        if (null != submitDialog) {
            if (submitDialog.isShowing()) {
                submitDialog.dismissWithAnimation();
            } else
                submitDialog.show();
        } else {
            submitDialog = DialogUtils.createLoadingDialog(this, "正在发送，请稍候...");
            submitDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        // Confirming only dismisses the progress dialog; sendThread and the
                        // request carry on.
                        DialogUtils.showConfirmDialog(ReporterReport.this, "退出提示", "您确定要取消发送吗?", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {
                                dialog.dismissWithAnimation();
                                try {
                                    if (submitDialog != null)
                                        submitDialog.dismissWithAnimation();
                                } catch (Exception ex) {
                                }
                            }
                        }).show();
                        // Returning true consumes the back key, so the dialog does not cancel
                        // itself without the confirmation.
                        return true;
                    } else {
                        return false;
                    }


                }
            });
            submitDialog.show();
        }
    }

    /**
     * Same toggle-or-create logic as showSubmitDialog, but for the image compression dialog.
     */
    private void showImageDialog() {
        if (null != imageDialog) {
            if (imageDialog.isShowing()) {
                imageDialog.dismissWithAnimation();
            } else
                imageDialog.show();
        } else {

            imageDialog = DialogUtils.createLoadingDialog(this, "正在处理图片...");
            imageDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        DialogUtils.showConfirmDialog(ReporterReport.this, "退出提示", "您确定要取消发送吗?", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog dialog) {

                                try {
                                    dialog.dismissWithAnimation();
                                    if (imageDialog != null)
                                        imageDialog.dismissWithAnimation();
                                } catch (Exception ex) {
                                }
                            }

                        }).show();
                        return true;
                    } else {
                        return false;
                    }


                }
            });
            imageDialog.show();
        }
    }

    /**
     * Resolves a content Uri to the file path in its DATA column. It falls back to the Uri string
     * when the cursor is null or empty, or the value is null.
     */
    private String queryFilePath(Uri uri) {
        Cursor c = getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (c == null) return uri.toString();
        try {
            return c.moveToFirst() && c.getString(0) != null ? c.getString(0) : uri.toString();
        } finally {
            // The cursor is closed on every path, including the early return inside the try.
            c.close();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode 1 is the picker's result: every path in selectItems becomes an Attachment of
        // the single type extra (default 0). RESULT_OK is -1, so at most one of the two branches
        // runs.
        if (resultCode == 1) {
            List<String> files = data.getStringArrayListExtra("selectItems");
            List<Attachment> selectedAttachments = new ArrayList<Attachment>(files.size());

            for (String file : files) {
                selectedAttachments.add(new Attachment(file, data.getIntExtra("type", 0)));
            }
            processAttachments(selectedAttachments);
        }
        // Recorder result: the data string is URL-decoded, and a content Uri is resolved to a file
        // path first; the type extra defaults to 1 (audio).
        if (resultCode == RESULT_OK && requestCode == 1) {
            String p = data.getDataString();
            p = Uri.decode(p);
            if (data.getData() != null && "content".equals(data.getData().getScheme())) p = queryFilePath(data.getData());

            Attachment a = new Attachment(p, data.getIntExtra("type", 1));

            List<Attachment> selectedAttachments = new ArrayList<Attachment>();
            selectedAttachments.add(a);

            processAttachments(selectedAttachments);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate and injection, so x.view().inject can find the
        // annotated views.
        setContentView(R.layout.reporter_post);
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        //初始化
        appContext = (AppContext) getApplication();

        // getStringExtra returns null when the extra is absent, which replaces the "0" default;
        // the value is sent as targetid with both requests.
        targetId = (getIntent().getStringExtra("targetid"));

        // A non-blank label extra replaces the screen title.
        String cat = getIntent().getStringExtra("label");
        if (!CommonTextUtils.isBlank(cat)) {
            titleView.setText(cat);
        }
        UserInfo user = appContext.getCurrentUserInfo();
        //没有登录的情况下，会跳到登录界面
        LogUtil.e("user:" + (user == null ? -1 : user.getId()));
        // A user who is not logged in is shown the login dialog and the activity finishes before
        // any setup.
        if (user == null || !appContext.hasLoginUser()) {
            NavigationHelper.showToastDuration(appContext, "您当前还未登录，请登录后再进行操作.", 2000);
            NavigationHelper.showUserLoginDialog(this, getSupportFragmentManager());
            finish();
            return;
        }

        // tempDir is resolved here; sendButtonClick writes compressed images into it and the
        // finishing onPause deletes it.
        tempDir = StorageUtils.getCacheDirectory(tempDirName);

        // Disabled until the editor gains focus; see initEditor.
        selectImagesButton.setEnabled(false);
        selectAudioButton.setEnabled(false);
        selectVideoButton.setEnabled(false);


        initEditor();
    }

    @Override
    protected void onDestroy() {

        // Dismisses a visible submit dialog before the activity window goes away.
        if (null != submitDialog && submitDialog.isShowing()) {
            submitDialog.dismiss();
            submitDialog = null;
        }


        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: ignored while sending, otherwise routed to the exit
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (sending) return true;
            confirmExit();
            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void onPause() {

        // Opening the picker or recorder also pauses this activity, so any dialog on screen is
        // dismissed and cleared on every pause.
        try {
            if (null != submitDialog) {
                submitDialog.dismiss();
                submitDialog = null;
            }
            if (null != imageDialog) {
                imageDialog.dismiss();
                imageDialog = null;
            }
            if (null != processDialog) {
                processDialog.dismiss();
                processDialog = null;
            }
            // Only when finishing: temp files are deleted, queued handler messages dropped, and
            // both workers interrupted.
            if (isFinishing()) {
                FileUtils.deleteFolder(tempDir);

                if (sendHandler != null) {
                    sendHandler.removeCallbacksAndMessages(null);
                    sendHandler = null;
                }
                if (processHandler != null) {
                    processHandler.removeCallbacksAndMessages(null);
                    processHandler = null;
                }
                if (sendThread != null) sendThread.interrupt();
                if (processThread != null) processThread.interrupt();
                sendThread = null;
                processThread = null;
            }

        } catch (Exception ex) {

        }
        super.onPause();

    }

    /**
     * 定一个多媒体的类
     */
    class Attachment {
        //本地文件的路径
        private String path;
        //文件的类型：0表示图片，1表示声音，2表示视频
        private int type = 0;
        /**
         * Not set by the constructor, so it stays 0.
         */
        private long stamp;

        public Attachment(String p, int t) {

            this.path = p;
            this.type = t;
        }

        public String getPath() {
            return path;
        }

        public int getType() {
            return type;
        }

        /**
         * Called after compression so uploadFiles sends the tempDir copy.
         */
        public void setPath(String newPath) {
            this.path = newPath;
        }

        @Override
        public boolean equals(Object o) {
            // Equality depends only on path; type and stamp are ignored.
            if (!(o instanceof Attachment)) {
                return false;
            }
            if (o == this) {
                return true;
            }
            return ((Attachment) o).path.equals(path);
        }

        @Override
        public int hashCode() {
            // With stamp at 0 the result is 37*17 + 0 = 629 for every instance, which still agrees
            // with the path-based equals.
            final int prime = 37;
            int result = 17;
            result = prime * result + (int) (stamp ^ (stamp >>> 32));
            return result;
        }
    }

}
