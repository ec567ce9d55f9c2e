/*
 * Stand-in for MobSDK / ShareSDK (MobTech; not served here):
 * the one-step share. show() hands the content to Android's share chooser (Intent.ACTION_SEND
 * through Intent.createChooser): the subject is the title, the text is the text followed by the
 * link. The chooser has no sign-in and no edit page, so disableSSOWhenAuthorize and setSilent change
 * nothing; an image URL, a comment and the site's name and address have no place in a plain-text
 * share, so their setters change nothing either.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    /** The name of the one platform here, Android's share chooser. */
    private static final String PLATFORM_CHOOSER = "AndroidShare";
    private static final String TAG = "OnekeyShare";

    private String title;
    private String titleUrl;
    private String text;
    private String url;
    private ShareContentCustomizeCallback customizeCallback;

    public void disableSSOWhenAuthorize() {
    }

    public void setSilent(boolean silent) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    public void show(Context context) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setText(text);
        params.setUrl(TextUtils.isEmpty(url) ? titleUrl : url);
        if (customizeCallback != null) {
            customizeCallback.onShare(new Platform(PLATFORM_CHOOSER), params);
        }

        String body = params.getText() == null ? "" : params.getText();
        String link = params.getUrl();
        boolean withLink = params.getShareType() == 0 || params.getShareType() == Platform.SHARE_WEBPAGE;
        if (withLink && !TextUtils.isEmpty(link) && !body.contains(link)) {
            body = body.isEmpty() ? link : body + "\n" + link;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(params.getTitle())) {
            send.putExtra(Intent.EXTRA_SUBJECT, params.getTitle());
        }
        send.putExtra(Intent.EXTRA_TEXT, body);

        Intent chooser = Intent.createChooser(send, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (ShareSDK.isDebug()) {
            Log.d(TAG, "share: " + params.getTitle() + " / " + body);
        }
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no app can share text: " + e.getMessage());
        }
    }
}
