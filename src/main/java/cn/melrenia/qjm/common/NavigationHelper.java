/*
 * Static launch helpers that turn app data into Intents, dialogs, toasts and system actions; the
 * data includes search keys, list items, menu nodes, scan results, share models and config
 * targets. Config-driven navigation runs from openLinkTarget, openNewWindow or handleScanResult
 * into openTarget, which passes the target's LaunchTarget to dispatchTarget. That method either
 * performs a system action (dial, mail, external scheme, system browser) or starts the class named
 * by the target with merged extras. Fragment screens go through startFragmentActivity, which packs
 * the fragment class name, layout and header settings as extras for DefaultFragmentActivity. The
 * class keeps no state of its own; shareContent and clearImageCache use the AppContext singleton.
 */
package cn.melrenia.qjm.common;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.storage.AppException;
import app.config.FragmentConfig;
import app.config.FragmentType;
import app.config.LaunchTarget;
import imagepicker.ImagePicker;
import app.model.ListItem;
import app.menu.model.MenuNode;
import app.model.BaseModel;
import permission.PermissionHelper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.About;
import cn.melrenia.qjm.ui.DefaultFragmentActivity;
import cn.melrenia.qjm.ui.InternalBrowser;
import cn.melrenia.qjm.ui.NewWindowMain;
import cn.melrenia.qjm.ui.NewsDetailClickImage;
import cn.melrenia.qjm.ui.SearchActivity;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.fragment.SpecialFragment;
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.UserLoginDialogFragment;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.util.Map;
import java.util.Set;

import org.beahugs.imagepicker.ImageSelectorActivity;
import org.xutils.common.util.LogUtil;

public class NavigationHelper {

    public static void openSearch(Context context, String searchKey, boolean autoExcute) {
        Intent intent = new Intent(context, SearchActivity.class);
        // The search key and the auto-run flag are sent as the "defaultKey" and "autoExcute"
        // extras.
        intent.putExtra("defaultKey", searchKey);
        intent.putExtra("autoExcute", autoExcute);
        context.startActivity(intent);
    }

    public static void openNewsImage(
            Context context,
            String title,
            String imgUrl,
            String imgIntro,
            String imgpath,
            String picid
    ){
        Intent intent = new Intent(context, NewsDetailClickImage.class);
        intent.putExtra("title", title);
        intent.putExtra("img_url", imgUrl);
        context.startActivity(intent);
    }

    /**
     * 处理下线通知
     */
    public static void showCastingUnavailable(Context context, String title, long time, long validateTime, String sub_title) {
        showToast(context, "由于安全原因，投屏功能模块已经取消，请谅解.");
    }

    public static void showToastResource(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastDuration(Context context, String msg, int duration) {
        Toast.makeText(context, msg, duration).show();
    }

    public static synchronized void clearImageCache() {
        // The synchronized lock covers only the start of the thread. Clearing runs in the
        // background, the caller returns at once, and any failure is only printed.
        new Thread() {
            @Override
            public void run() {
                try {
                    AppContext.getInstance().clearAllCache();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static UCrop.Options buildCropOptions(Activity activity) {
        // Default settings for startCrop: a square 1:1 JPEG at quality 90, with the app's primary
        // color on the toolbar and status bar. startCrop applies the caller's options on top of
        // these.
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.ALL, UCropActivity.NONE, UCropActivity.ALL);//设置剪切过程中的手势操作
        options.setHideBottomControls(true);//是否隐藏底部工具栏
        options.setShowCropGrid(true);//是否显示裁剪框
        options.setShowCropFrame(true);//是否显示图片边框
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);//图片格式
        options.withAspectRatio(1.0f, 1.0f);//图片比例
        options.setToolbarCancelDrawable(R.drawable.head_back);//取消按钮图标
        options.setToolbarWidgetColor(activity.getColor(R.color.white));//裁剪按钮颜色
        options.setToolbarColor(ContextCompat.getColor(activity, R.color.colorPrimary));//顶部工具栏背景
        options.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));//状态栏颜色
        options.setCompressionQuality(90);
        return options;
    }

    public static void startActivityWithExtras(Context context, Class<? extends BaseActivity> clazz, Intent extras) {
        // Only the extras of the given intent are copied; its action, component and flags are not
        // used.
        Intent intent = new Intent(context, clazz);// 创建Intent对象
        if (extras != null && extras.getExtras() != null)
            intent.putExtras(extras);
        context.startActivity(intent);
    }

    public static void openBrowser(Context context, String url) {
        try {
            // A null url throws at trim. That case, like a URI no app can handle, ends in the
            // toast instead of a crash.
            Uri uri = Uri.parse(url.trim());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            showToastDuration(context, "无法浏览此网页", 500);
        }
    }

    public static void startFragmentActivity(Context context, String fragmenName, @LayoutRes int activityLayout,
                                             @Nullable String headbarBgColorResName, @Nullable String headbarForeColorResName,
                                             boolean isAppBgColorDark, String windowtitle, String fragment_tag, boolean disable_remote_theme, Bundle fragmentArgs) {
        // This intent carries only extras. startActivityWithExtras copies them into a new intent
        // aimed at DefaultFragmentActivity, so the extra names here form the contract with that
        // screen.
        Intent intent = new Intent();
        intent.putExtra("disable_remote_theme", disable_remote_theme);
        intent.putExtra("fragment_class_name", fragmenName);
        intent.putExtra("activity_layout_id", activityLayout);
        intent.putExtra("fragment_tag", fragment_tag);
        intent.putExtra("fragment_args", fragmentArgs);

        intent.putExtra("activity_headbar_bgcolor", headbarBgColorResName);
        intent.putExtra("activity_headbar_forecolor", headbarForeColorResName);
        intent.putExtra("activity_statusbar_icon_dark", isAppBgColorDark);

        intent.putExtra("windowtitle", windowtitle);
        startActivityWithExtras(context, DefaultFragmentActivity.class, intent);
    }

    public static void startSinglePageFragment(Context context, String fragmentName, String windowtitle,
                                               String fragment_tag, Bundle fragmentArgs) {
        // Uses the single-page layout, no header color overrides and light status bar icons, and
        // leaves remote theming on.
        startFragmentActivity(
                context,
                fragmentName,
                R.layout.single_page_activity,
                null,
                null,
                false,
                windowtitle,
                fragment_tag,
                false,
                fragmentArgs);
    }

    /**
     * 裁剪头像
     */
    public static void startCrop(Activity activity, Uri sourceUrl, Uri destinationUri, UCrop.Options options, ActivityResultLauncher<Intent> PhotoBLauncher) {
        // If either URI is missing, the method returns without doing anything. The launcher must
        // not be null.
        if (sourceUrl == null || destinationUri == null)
            return;

        UCrop uCrop = UCrop.of(sourceUrl, destinationUri);

        // The defaults go in first and the caller's options after. UCrop merges option bundles, so
        // a caller value replaces the default for the same key and the other defaults stay.
        uCrop.withOptions(buildCropOptions(activity));

        if (options != null) {
            uCrop.withOptions(options);
        }
        Intent intent = uCrop.getIntent(activity);

        PhotoBLauncher.launch(intent, ActivityOptionsCompat.makeBasic());
    }

    public static void showUserLoginDialog(Context fragmentActivity, FragmentManager fragmentManager) {
        // The dialog is built by the manager's FragmentFactory, the same path the manager uses
        // when it restores fragments. The context only supplies the class loader.
        UserLoginDialogFragment dfg = (UserLoginDialogFragment) fragmentManager.getFragmentFactory()
                .instantiate(fragmentActivity.getClassLoader(), UserLoginDialogFragment.class.getName());
        dfg.show(fragmentManager, "userlogin_dialog_fragment");
    }

    public static void startImagePicker(Activity activity, ActivityResultLauncher<Intent> PhotoRegLauncher, int MAX_SIZE) {
        // A maximum of 1 switches the picker to single selection. The built config is sent under
        // the "key_config" extra.
        ImagePicker.Builder builder = ImagePicker.builder()
                .useCamera(true) // show camera or not
                .setSingle(MAX_SIZE == 1)
                .setCrop(true) // true for crop mode, false for muti-mode
                .setMaxSelectCount(MAX_SIZE);

        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra("key_config", builder.build());
        PhotoRegLauncher.launch(intent, ActivityOptionsCompat.makeBasic());
    }

    public static void dialPhone(Context context, String phone) {
        // Only strings that start with "tel:", in any letter case, are dialed. So "tel:123" opens
        // the dialer with the number filled in, and "123" shows the format error toast.
        // ACTION_DIAL never places the call itself.
        if (!CommonTextUtils.isBlank(phone) && phone.toLowerCase().startsWith("tel:")) {
            context.startActivity((new Intent(Intent.ACTION_DIAL, Uri.parse(phone))));
        } else {
            LogUtil.e("格式错误.");
            showToastDuration(context, "格式错误", 3000);
        }
    }

    /**
     * 处理扫码结果
     */
    public static void handleScanResult(Activity activity, String... results) {
        // Null or empty results do nothing. Any exception while building the dialogs is printed
        // and swallowed.
        if (results == null || results.length <= 0)
            return;
        try {
            if (results.length == 1) {
                String result = results[0];
                // A single result opens in the app only when it both parses to a non-NONE fragment
                // type and passes isAppLink. Other text containing "://" asks before opening the
                // system browser, and anything else offers to copy.
                if (FragmentConfig.parse(0, result, false).getType() != FragmentType.NONE && isAppLink(result)) {
                    // 应用内链接
                    NavigationHelper.openTarget(activity, FragmentConfig.parse(0, result, false), null);
                } else if (result.contains("://")) {
                    // Previews are cut at 60 characters: a 75-character link shows its first 60
                    // plus "...", while the browser still gets the full text.
                    DialogUtils.showConfirmCancelDialog(activity,
                            "确认打开外部链接",
                            result.length() > 60 ? (result.substring(0, 60) + "...") : result,
                            dialog -> {
                                NavigationHelper.openBrowser(activity, result);
                                dialog.dismiss();
                            },
                            dialog -> {
                                dialog.dismissWithAnimation();
                            }).setConfirmText("打开").show();
                } else {
                    DialogUtils.showConfirmCancelDialog(activity,
                            "复制文本",
                            result.length() > 60 ? (result.substring(0, 60) + "...") : result,
                            dialog -> {
                                ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(result);
                                dialog.dismiss();
                            },
                            dialog -> {
                                dialog.dismiss();
                            }).setConfirmText("复制").show();
                }
            } else {
                // Several codes are joined one per line, each followed by a newline. The dialog
                // preview is cut at 120 characters, but the copy action copies the full joined
                // text.
                StringBuilder stringBuilder = new StringBuilder();
                for (String re : results) {
                    stringBuilder.append(re).append("\n");
                }
                DialogUtils.showConfirmDialog(activity,
                        "多码扫描结果",
                        stringBuilder.toString().length() > 120 ? (stringBuilder.toString().substring(0, 120) + "...") : stringBuilder.toString(),
                        dialog -> {
                            ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                            cmb.setText(stringBuilder.toString());
                            dialog.dismiss();
                        }).setConfirmText("复制").show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean isAppLink(String text) {
        Uri uri = Uri.parse(text.trim());
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        String host = uri.getHost() == null ? "" : uri.getHost().toLowerCase();
        if (scheme.equals("qjm"))
            return true;
        return (scheme.equals("http") || scheme.equals("https"))
                && (host.equals("newsportal.example") || host.endsWith(".newsportal.example"));
    }

    /**
     * 通过ListItem 打开链接或者在新窗口中打开
     */
    public static void openLinkTarget(Context context, ListItem listItem) {
        // A null item is ignored, and openTarget ignores a null source.
        if (listItem != null) {
            openTarget(context, listItem.getSource(), null);
        }
    }

    public static void openTarget(Context context, FragmentConfig c, Intent p) {
        // An AppException from dispatchTarget is printed and not passed on to the caller.
        if (c != null) {
            try {
                dispatchTarget(context, c.getLaunchTarget(), p);
            } catch (AppException e) {
                e.printStackTrace();
            }
        }
    }

    public static void dispatchTarget(Context context, LaunchTarget c, Intent p) throws AppException {
        try {
            // The order of the checks matters. The four system types return before the class
            // lookup, so their targets never need a class name.
            if (c.getType() == FragmentType.SYS_TEL) {
                // The target's own "url" param wins. The caller intent's "url" extra is used only
                // when the param is blank and the extra is not.
                String phone = c.getParams().get("url");
                dialPhone(context,
                        CommonTextUtils.isBlank(phone) && p != null && !CommonTextUtils.isBlank(p.getStringExtra("url")) ? p.getStringExtra("url") : phone);
                return;
            }
            if (c.getType() == FragmentType.SYS_MAIL) {
                //邮箱
                String email = c.getParams().get("url");
                NavigationHelper.sendEmail(context,
                        "",
                        "反馈",
                        CommonTextUtils.isBlank(email) && p != null && !CommonTextUtils.isBlank(p.getStringExtra("url")) ? p.getStringExtra("url") : email);
                return;
            }

            if (c.getType() == FragmentType.URL_SCHEMA) {
                //第三方的schema程序协议
                String url_schema = c.getParams().get("url_scheam");
                if (!CommonTextUtils.isBlank(url_schema)) {
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url_schema));
                    if (p != null && p.getExtras() != null) {
                        intent.putExtras(p.getExtras());
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                return;
            }

            // 直接调用系统浏览器
            if (c.getType() == FragmentType.SYS_BROWSER) {
                // Without a params map, nothing is opened.
                if (c.getParams() != null)
                    openBrowser(context, c.getParams().get("url"));
                return;
            }

            // An unknown class name throws here. Like every exception in this method, it is logged
            // and rethrown wrapped as an AppException.
            Class<?> clazz = Class.forName(c.getClassName());

            Intent dispatchIntent = new Intent(context, clazz);

            // The caller's extras, flags and component are copied first. A caller component
            // replaces the class resolved above, which lets openNewWindow send FRAGMENT and NONE
            // targets to its own screen.
            if (p != null) {
                if (p.getExtras() != null)
                    dispatchIntent.putExtras(p.getExtras());
                dispatchIntent.addFlags(p.getFlags());
                if (p.getComponent() != null)
                    dispatchIntent.setComponent(p.getComponent());
            }

            // 添加附加参数
            if (c.getParams() != null) {
                // Params are added after the caller's extras and overwrite any extra with the same
                // key.
                Map<String, String> params = c.getParams();
                Set<String> keySet = params.keySet();
                for (String key : keySet) {
                    String value = params.get(key);
                    if (!CommonTextUtils.isBlank(value)) { // 非空字符串才添加
                        try {
                            // Non-blank values are typed. "TRUE" becomes boolean true and "007"
                            // becomes int 7. Anything parseInt rejects is kept as a String with
                            // every "!" removed, so "!5" arrives as the String "5". Blank values
                            // are skipped.
                            if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                                dispatchIntent.putExtra(key, Boolean.parseBoolean(value));
                            } else {
                                dispatchIntent.putExtra(key, Integer.parseInt(value));
                            }
                        } catch (Exception e) {
                            dispatchIntent.putExtra(key, value.replace("!", ""));
                        }
                    }
                }
            }

            context.startActivity(dispatchIntent);
        } catch (Exception e) {
            LogUtil.e("解析参数错误：" + e.getMessage());
            throw AppException.wrapJsonFailure(e);
        }
    }

    public static void openSpecialDetail(Context context, ListItem listItem) {
        // The list item must not be null. Only its source is optional, and when present it
        // supplies the fragment arguments.
        Bundle bundle = null;
        if (listItem.getSource() != null) {
            bundle = listItem.getSource().getArguments();
        }
        // The fragment tag is "special_detial_id" plus the item id, so id 42 gives
        // "special_detial_id42". The status bar flag asks for dark icons.
        NavigationHelper.startFragmentActivity(
                context,
                SpecialFragment.class.getName(),
                R.layout.single_page_activity,
                context.getString(R.color.normal_background),
                context.getString(R.color.normal_dark_button_color),
                true,
                listItem.getText(),
                ("special_detial_id" + listItem.getId()),
                false,
                bundle);
    }

    public static void sendEmail(Context context, String subject, String body, String email) {

        // A blank address does nothing at all.
        if (!CommonTextUtils.isBlank(email)) {

            if (email.toLowerCase().contains("mailto:")) {
                email = email.replaceAll("mailto:", "");
            }

            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps; the
            // recipient is carried in EXTRA_EMAIL instead.
            intent.setData(Uri.parse("mailto:"));

            String[] emailReciver = new String[]{email};

            intent.putExtra(Intent.EXTRA_EMAIL, emailReciver);

            // A blank subject becomes the app name with a fixed build label in brackets.
            String realSubject = CommonTextUtils.isBlank(subject) ? ("[" + context.getResources().getString(R.string.app_name) + "-4.7.1(271)]") : subject;

            intent.putExtra(Intent.EXTRA_SUBJECT, realSubject);
            intent.putExtra(Intent.EXTRA_TEXT, body);

            // When no app can handle the intent, a dialog that cannot be cancelled shows the
            // address so the user can send the mail by hand.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(Intent.createChooser(intent, "选择邮箱"));
            } else {
                DialogUtils.showNotCancelableDialog(context,
                        "未找到系统内的邮件客户端",
                        "您手机上似乎没有安装邮件类App，请手动发送邮件到:" + email,
                        null).show();
            }
        }
    }

    /**
     * Plays a live channel: a TV channel in the video player screen, a radio channel in the audio
     * one (named, so this helper does not depend on the media screens). The thumbnail and generic
     * key are not used by the players.
     */
    public static void playLiveChannel(Activity activity, String title, String playUrl, String thumb,
                                       String genericKey, int channelId, int parentId, boolean video) {
        // The channel type is used twice: once to choose the screen and again as the "isvideo"
        // extra, 1 or 0. The title fills both the channel name and program name extras.
        Intent intent = new Intent().setClassName(activity, video
                ? "cn.melrenia.qjm.ui.media.VideoStationPlay_JcPlayerActivity"
                : "cn.melrenia.qjm.ui.media.AudioStationPlay_JcPlayerActivity");
        intent.putExtra("cid", channelId);
        intent.putExtra("pid", parentId);
        intent.putExtra("isvideo", video ? 1 : 0);
        intent.putExtra("liveurl", playUrl);
        intent.putExtra("channelname", title);
        intent.putExtra("programname", title);
        activity.startActivity(intent);
    }

    /**
     * Opens the video-on-demand item in its detail player screen.
     */
    public static void playVod(Activity activity, int vodId) {
        Intent intent = new Intent().setClassName(activity, "cn.melrenia.qjm.ui.media.MediaVodDetailPlayActivity");
        intent.putExtra("id", vodId);
        activity.startActivity(intent);
    }

    public static void openAbout(Context context) {
        Intent intent = new Intent(context, About.class);
        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String url) {
        // Both overloads open the in-app browser with the top-right menu shown; the short form
        // passes no title.
        openWebPage(context, url, null);
    }

    public static void openWebPage(Context context, String url, String title) {
        openInternalBrowser(context, url, title, true);
    }

    public static void openInternalBrowser(
            Context context,
            String url,
            String htmlTitle,
            boolean showTopRightMenu) {
        Intent intent = new Intent(context, InternalBrowser.class);
        intent.putExtra("url", url);
        intent.putExtra("showTopRightMenu", showTopRightMenu);
        intent.putExtra("windowtitle", htmlTitle);
        context.startActivity(intent);
    }

    /**
     * 打开新的Activity
     */
    public static void openNewWindow(
            Context context,
            MenuNode menuNode,
            String passengerPath) {
        // menuNode must not be null. With no source, or a FRAGMENT or NONE source, the node and
        // path go to NewWindowMain. For those two types, dispatchTarget still resolves the
        // source's class name, and then the component set here replaces it. Other source types get
        // a null caller intent and follow their own route.
        Intent mIntent = null;
        // 无目标或目标为 NONE、FRAGMENT 时，在 NewWindowMain 中打开
        if (menuNode.getSource() == null ||
                menuNode.getSource().getType() == FragmentType.FRAGMENT
                || menuNode.getSource().getType() == FragmentType.NONE) {
            mIntent = new Intent();
            mIntent.setComponent(new ComponentName(context, NewWindowMain.class));
            mIntent.putExtra("_object", menuNode); // 传入node对象作为参数
            mIntent.putExtra("windowtitle", passengerPath);
        }
        if (menuNode.getSource() == null)
            context.startActivity(mIntent);
        else
            openTarget(context, menuNode.getSource(), mIntent);
    }


    /**
     * 将新闻分享到第三方平台
     */
    public static void shareContent(final BaseModel baseNews) {

        // The app name is read before the null check, so AppContext must be ready even when
        // nothing is shared. The model is changed in place, so the image, description and URL
        // rewrites stay on the caller's object.
        final String app_name = AppContext.getInstance().getResources().getString(R.string.app_name);
        if (baseNews == null) {
            return;
        }

        // A blank image gets the default share picture. Any other image not already from the
        // thumbnail service is rewritten through ImageUrlBuilder with 160 and 0.
        if (CommonTextUtils.isBlank(baseNews.getImageUrl())) {
            baseNews.setImageUrl("https://www.newsportal.example/app_config/icon/share/fy/def_share_pic.png");
        } else {
            if (!CommonTextUtils.isBlank(baseNews.getImageUrl())) {
                String cover = baseNews.getImageUrl();
                if (!(cover.contains("https://thumb.newsportal.example/show.do"))) {
                    String s = (new ImageUrlBuilder()).thumbnailUrl(cover, 160, 0);
                    baseNews.setImageUrl(s);
                }
            }
        }

        String desc = null;
        // Non-breaking-space entities and <br> tags are stripped from the description. A blank
        // description is replaced by the item text.
        if (!CommonTextUtils.isBlank(baseNews.getDescription())) {
            desc = baseNews.getDescription();
            desc = desc.replaceAll("&nbsp;", "");
            desc = desc.replaceAll("<br>", "");
            desc = desc.replaceAll("</br>", "");
        } else {
            desc = baseNews.getText();
        }

        baseNews.setDescription(desc);

        if (CommonTextUtils.isBlank(baseNews.getUrl())) {
            baseNews.setUrl("https://m.newsportal.example");
        } else {
            // The "#newactivity" marker is removed from the shared link, and a blank link falls
            // back to the mobile site.
            baseNews.setUrl(baseNews.getUrl().replaceAll("#newactivity", ""));
        }

        final String text = baseNews.getDescription();
        final String title = baseNews.getText();
        final String url = baseNews.getUrl();

        ShareSDK.closeDebug();
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();


        oks.setSilent(true);

        // 标题
        oks.setTitle(title);
        // 标题跳转链接
        oks.setTitleUrl(url);
        // 分享文本
        oks.setText(text);

        // 分享网络图片
        oks.setImageUrl(baseNews.getImageUrl());
        // 分享链接
        oks.setUrl(url);
        // 评论
        oks.setComment(app_name);
        // 分享此内容的网站名称
        oks.setSite(app_name);
        // 分享此内容的网站地址
        oks.setSiteUrl("https://m.newsportal.example");

        // Every platform shares the content as a web page. For the platform named "SinaWeibo", the
        // title is emptied and the link is moved into the text after the title and a read-more
        // arrow, with no separate URL.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
                if ("SinaWeibo".equals(platform.getName())) {
                    // 新浪微博：标题置空，链接拼接到文本中，不单独设置url
                    paramsToShare.setTitle("");
                    String shareText = title + "  打开阅读->" + url;
                    paramsToShare.setText(shareText);
                    paramsToShare.setUrl(null);
                }
            }
        });

        // The share UI is shown with the application context taken from AppContext.
        oks.show(AppContext.getInstance());
    }

    public static void scanQrCode(BaseActivity activity) {
        // Scanning starts only after camera permission is granted, and a denial shows a toast. The
        // scan result comes back to this activity under request code 10102, so its result handling
        // must check that code.
        PermissionHelper.requestPermission(
                activity,
                new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onDenied() {
                        NavigationHelper.showToastDuration(activity, "由于App无法获取使用摄像头的权限，所以无法扫描二维码.", 3000);
                    }

                    @Override
                    public void onGranted() {
                        ScanUtil.startScan(activity, 10102, new HmsScanAnalyzerOptions.Creator().setViewType(1).setHmsScanTypes(HmsScanBase.QRCODE_SCAN_TYPE).create());
                    }
                },
                "获取打开相机权限说明：打开手机摄像头,以提供您进行二维码扫描识别.",
                true,
                Manifest.permission.CAMERA);
    }
}
