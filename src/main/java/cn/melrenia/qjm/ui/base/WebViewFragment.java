/*
 * Hosts a LollipopFixedWebView inside a fragment and loads a page into it. onCreate reads url,
 * contentId, content type and display flags from the arguments, or from the saved state when there
 * are no arguments. onViewReady finds the views, wires the chrome client, web-view client and
 * JsBridge, and builds the statistics request. loadUrl then loads the page with the app's request
 * headers and fires that request when the page is a link with an id. Login tokens reach the page
 * through a saveToken script, and results from the system file picker go back to the chrome
 * client's one-shot filePathCallback. chromeClient and webView are created in initWebView, so
 * callbacks that use them rely on initViews having run.
 */
package cn.melrenia.qjm.ui.base;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.webview.LollipopFixedWebView;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;
import org.xutils.http.request.UriRequest;

import app.webview.FragmentWebViewClient;
import app.webview.FullScreenVideoChromeClient;
import app.webview.JsBridge;

import app.model.ContentModel;

import http.HttpCallback;
import http.HttpHelper;

import util.UrlTemplate;

import app.user.model.LoginSession;

import permission.PermissionHelper;

/**
 * Fragment中的webview的基类
 */
public abstract class WebViewFragment extends BaseFragment {

    /**
     * Page load phases passed to onLoadStateChanged; only DATA_LOAD_ING can show the loading bar,
     * and the other two both hide it.
     */
    public enum DataLoadState {
        DATA_LOAD_ING, DATA_LOAD_COMPLETE, DATA_LOAD_FAIL
    }

    /**
     * Read in onCreate, saved again in onSaveInstanceState, and compared with the web view's
     * current URL in shouldRefreshOnResume to decide on a reload.
     */
    public String url;
    // 内容统计接口的请求参数
    protected RequestParams contentRequest;
    // 具体的内容类型
    protected ContentModel.ClickMode contentType;
    // 内容的id，没有时为-1
    protected String contentId;
    // 内容统计的接口请求中断对象
    protected Callback.Cancelable requestCallback;
    /**
     * 打开参数中的 opensource 标记
     */
    protected boolean openSource = false;
    /**
     * fragment 是否可用
     */
    protected boolean enabled = true;
    /**
     * 是否显示进度条
     */
    protected boolean showLoading = true;
    public TitleListener titleListener;
    protected LollipopFixedWebView webView;
    public ProgressBar loadingBar;
    /**
     * Its filePathCallback is the page's pending file-chooser reply; this class sets it to null
     * after every delivery.
     */
    private FullScreenVideoChromeClient chromeClient;
    private FragmentWebViewClient webViewClient;
    // fragment销毁时，需要执行的js
    private String destroyScript;
    /**
     * Holds the web view; the web view is removed from it only when the activity itself is
     * destroyed.
     */
    public FrameLayout webViewPlaceholder;

    /**
     * Exposed to page scripts under the name call_native.
     */
    private JsBridge jsBridge;


    @Override
    public boolean shouldRefreshOnResume() {
        // Reloads when there is no web view, no target url, or no current page, or when the web
        // view shows another URL and has no original URL; a redirected page with a non-blank
        // original URL is kept as is.
        return null == webView || CommonTextUtils.isBlank(url) || CommonTextUtils.isBlank(webView.getUrl()) || (!webView.getUrl().equals(url) && CommonTextUtils.isBlank(webView.getOriginalUrl()));
    }

    @Override
    protected boolean shouldObserveTheme() {
        return true;
    }

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        initViews();
    }

    @Override
    public void onResumeRefresh() {
        super.onResumeRefresh();
        if (null != webView) {
            webView.requestFocus();
            // loadUrl also sends the statistics request again, so each refresh on resume counts
            // once more.
            loadUrl();
        }
    }

    @Override
    protected void onThemeChanged(LoginSession loginSession) {
        if (null != webView) {
            // 把登录的Token传给页面，这样向后台发请求时，就会携带Token
            String token = "";
            if (null != loginSession && null != loginSession.getToken()) {
                token = loginSession.getToken();
            }
            // 转义后再拼接到js字符串中
            token = token.replace("\\", "\\\\").replace("'", "\\'");
            // Backslashes are doubled before quotes are escaped, so the added escapes are not
            // doubled again: a token ab'c is sent as saveToken('ab\'c'). A missing session or
            // token sends an empty string; script errors are only logged.
            try {
                webView.evaluateJavascript("javascript:saveToken('" + token + "')", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResumeWithoutRefresh() {
        super.onResumeWithoutRefresh();
        if (null != webView) {
            webView.requestFocus();
        }
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * 构建内容详情接口的请求参数
     */
    protected void loadContentDetail() {
        // 当打开的是带有id的链接时
        if (isLinkWithId()) {
            // A request object is built only for a link with a real id; otherwise contentRequest
            // is left untouched, and fetchStatistics skips for the same condition.
            String url = UrlTemplate.expand("https://h5.portal.example/api/v20210312/post/getPostDetailById"
                    + "/id/${contentId}", new HashMap<String, Object>() {{
                put("contentId", contentId);
            }});
            contentRequest = HttpHelper.buildRequest(url, null, null);
            // The request is only prepared here, with a JSON accept header, no auto resume and at
            // most one retry; fetchStatistics sends it.
            contentRequest.setAutoRename(false);
            contentRequest.setHeader("accept", "application/json");
            contentRequest.setAutoResume(false);
            contentRequest.setMaxRetryCount(1);
        }
    }

    /**
     * "-1" is the value onCreate stores when no id was passed; the check is on strings because the
     * id may arrive as an int or a String.
     */
    private boolean isLinkWithId() {
        return contentType == ContentModel.ClickMode.Link && !contentId.equals("-1");
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            if (chromeClient.filePathCallback != null) {
                // 因为当打开android 文件浏览器时，resultCode == RESULT_CANCLE
                // 这时候，必须设置返回值给WebView，否则，以后每次都会调Filechooser的onShowFileChooser
                // 但是，onShowFileChooser的Callback是一次性的；
                chromeClient.filePathCallback.onReceiveValue(null);
                chromeClient.filePathCallback = null;
            }
            return;
        }
        // On an OK result, request code 2 reloads the page and request code 4 hands the picked
        // files to the page; other codes go straight to super.
        switch (requestCode) {
            case 2:
                // 刷新当前页面
                webView.reload();
                break;
            case 4:
                // With no pending chooser there is nothing to answer, so the result is dropped and
                // super is not called.
                if (null == chromeClient.filePathCallback) {
                    return;
                }
                handleFileChooserResult(requestCode, resultCode, data);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 处理文件上传
     *
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param data        data
     */
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 4 || chromeClient.filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple selections arrive as ClipData, and each item's Uri fills one slot of
                // the array.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A data string replaces any ClipData array, so a clip of 3 items plus a data
                // string yields an array of length 1.
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
        }
        // results stays null when the result is not OK or there is no data, which tells the
        // WebView no file was chosen.
        chromeClient.filePathCallback.onReceiveValue(results);
        chromeClient.filePathCallback = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Non-empty arguments win over the saved state; without either, the fragment keeps url
        // null and returns after a toast.
        if (null != args && !args.isEmpty()) {
            savedInstanceState = args;
        } else if (null == savedInstanceState) {
            LogUtil.e("fragment 被销毁，而没有获取到恢复的参数");
            NavigationHelper.showToast(appContext, "系统错误，无效的打开地址");
            return;
        }
        url = savedInstanceState.getString("url");
        // The default is the opposite of isTabPage, so tab pages hide the loading bar unless the
        // argument says otherwise.
        showLoading = savedInstanceState.getBoolean("showloading", !isTabPage);
        if (CommonTextUtils.isBlank(url)) {
            NavigationHelper.showToast(appContext, "无效的打开地址");
            return;
        }
        openSource = savedInstanceState.getBoolean("opensource", false);
        LogUtil.e("url------------------->" + url);
        try {
            // Used only as a check; the parsed Uri is discarded.
            Uri.parse(url);
        } catch (Exception e) {
            LogUtil.e("打开webfragment 错误：" + e.getMessage());
            NavigationHelper.showToast(appContext, "无效的打开地址");
            return;
        }
        try {
            // contentId may be stored as an int or a String; an int 123 becomes "123", and if
            // getInt gives -1 the String form is read with "-1" as the default.
            int intContentId = savedInstanceState.getInt("contentId", -1);
            if (intContentId == -1) {
                contentId = savedInstanceState.getString("contentId", "-1");
            } else {
                contentId = String.valueOf(intContentId);
            }
        } catch (Exception ex) {
            contentId = "-1";
        }
        // Article is set first so its value is the default for getString and is also passed into
        // fromValue.
        contentType = ContentModel.ClickMode.Article;
        String dataMaybeClickMode = savedInstanceState.getString("contentModel", contentType.getValue());
        // 默认按正文处理
        contentType = ContentModel.ClickMode.fromValue(dataMaybeClickMode, contentType);
    }

    @Override
    public void onDestroy() {
        try {
            if (requireActivity() instanceof BaseWebViewActivity) {
                try {
                    // 在当前的webview上执行销毁时设置的js
                    ((BaseWebViewActivity) requireActivity()).getCurrentFragment().getWebView().evaluateJavascript(destroyScript, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (null != webView) {
                webView.stopLoading();
                // Full teardown happens only when the activity is destroyed: the blank page is
                // loaded, children removed and the view destroyed before it leaves the
                // placeholder; otherwise loading is just stopped.
                if (requireActivity().isDestroyed()) {
                    webView.loadUrl("about:blank");
                    webView.removeAllViews();
                    webView.destroy();
                    webViewPlaceholder.removeView(webView);
                }
            }
            if (requireActivity().isDestroyed()) {
                rootView = null;
            }
            // 如果统计信息的请求所在的fragment销毁，那么就取消请求
            if (null != requestCallback && !requestCallback.isCancelled()) {
                // The statistics request is cancelled along with the fragment; any exception in
                // this block is logged, and super.onDestroy still runs.
                requestCallback.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Takes any full-screen video view down through the chrome client when the fragment's view
        // goes away.
        chromeClient.hideCustomView();

    }

    @Override
    public void onPause() {
        super.onPause();
        if (null != webView) {
            // The web view is paused after super, while onResume resumes it before super,
            // mirroring the order.
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (null != webView) {
            webView.onResume();
        }
        super.onResume();
    }

    /**
     * 保存当前执行请求所需要的状态
     *
     * @param outState Bundle
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys match those read in onCreate; contentId is written as a String, which onCreate
        // reads through its String fallback.
        outState.putString("url", url);
        outState.putString("contentId", contentId);
        outState.putString("contentModel", null == contentType ? null : contentType.value);
        outState.putBoolean("showloading", showLoading);
        if (null != webView) {
            // The web view's history is written into the same Bundle that onViewStateRestored
            // later restores from.
            webView.saveState(outState);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // 恢复webview的状态
        if (savedInstanceState != null && requireActivity() instanceof BaseWebViewActivity) {

            // Restores the history saved by saveState into the same Bundle, only when hosted in
            // BaseWebViewActivity and there is a saved state.
            webView.restoreState(savedInstanceState);
        }
    }

    /**
     * Needs rootView and the showLoading value set in onCreate; the request is built after the web
     * view exists.
     */
    protected void initViews() {
        webViewPlaceholder = (FrameLayout) rootView.findViewById(R.id.webViewPlaceholder);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.loading);
        loadingBar.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        initWebView();
        loadContentDetail();
    }

    /**
     * 初始化设置
     */
    protected void initWebView() {
        webView = (LollipopFixedWebView) rootView.findViewById(R.id.browser_webview);
        webView.initSettings();

        // Reaching the top clears the title; a downward move of 80 or more between two events
        // shows the page title, but only inside BaseWebViewActivity.
        webView.setOnMyScrollChangeListener(new LollipopFixedWebView.ScrollListener() {
            @Override
            public void onReachTop(int l, int t, int oldl, int oldt) {
                if (titleListener != null) {
                    titleListener.onTitleChanged("");
                }
            }

            @Override
            public void onReachBottom(int l, int t, int oldl, int oldt) {
            }

            @Override
            public void onScrolled(int l, int t, int oldl, int oldt) {
                // Example: t 300 and oldt 200 gives 100, which passes; scrolling up gives a
                // negative difference and is ignored.
                if (t - oldt >= 80) {
                    if (requireActivity() instanceof BaseWebViewActivity) {
                        if (titleListener != null) {
                            titleListener.onTitleChanged(webView.getTitle());
                        }
                    }
                }
            }
        });

        // All three helpers get this fragment, so they can call back into it.
        chromeClient = new FullScreenVideoChromeClient(this);
        webViewClient = new FragmentWebViewClient(this);
        jsBridge = new JsBridge(this);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        webView.addJavascriptInterface(jsBridge, "call_native");
    }


    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 带上请求头加载url
     */
    public void loadUrl() {
        if (!CommonTextUtils.isBlank(url)) {
            // Every load carries the headers from AppContext and then triggers fetchStatistics.
            Map<String, String> headers = AppContext.getInstance().getRequestHeaders();

            webView.loadUrl(url, headers);
            fetchStatistics();
        } else {
            NavigationHelper.showToast(appContext, "Url地址错误");
        }
    }

    /**
     * 打开系统的文件选择
     */
    public void openFileChooser(String acceptType, final int requestCode) {
        // A blank accept type falls back to any MIME type.
        if (CommonTextUtils.isBlank(acceptType)) {
            acceptType = "*/*";
        }

        final String type = acceptType;
        // From API 23 the READ_EXTERNAL_STORAGE permission is asked for first and the picker opens
        // only once it is granted; older versions open it at once.
        if (sdkVersion >= 23) {
            PermissionHelper.requestPermission(requireActivity(), new PermissionHelper.PermissionCallback() {

                @Override
                public void onDenied() {
                    NavigationHelper.showToastDuration(appContext, "由于App无法获取此功能的必要权限，所以无法继续.", 3000);
                }

                @Override
                public void onGranted() {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The picked result comes back to onActivityResult under the same requestCode,
                    // where code 4 routes it to the file chooser.
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
                    startActivityForResult(intent, requestCode);
                }
            }, "获取打开相册权限说明：允许App访问并选择相册中的图片.", true, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, type);
            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 请求后台的统计接口
     */
    protected void fetchStatistics() {
        if (isLinkWithId()) {
            // The handle is kept so onDestroy can cancel it; success and failure are only logged.
            requestCallback = HttpHelper.request(contentRequest, new HttpCallback<String>() {
                @Override
                public void onErr(String msg) {
                    LogUtil.e("请求后台的第三方统计接口失败 :" + msg);
                }

                @Override
                public void onSucc(String result, UriRequest req) {
                    LogUtil.d("请求后台的第三方统计接口成功.");
                }
            });
        }
    }

    /**
     * 设置title监听
     *
     * @param l TitleListener
     */
    public void setTitleListener(TitleListener l) {
        this.titleListener = l;
    }

    /**
     * showLoading only stops the bar from being shown; hiding on failure or completion always
     * happens.
     */
    public void onLoadStateChanged(DataLoadState d) {
        switch (d) {
            case DATA_LOAD_ING:
                if (null != loadingBar && showLoading) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
                break;
            case DATA_LOAD_FAIL:
            case DATA_LOAD_COMPLETE:
                if (null != loadingBar) {
                    loadingBar.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Stored here and run in onDestroy on the current fragment's web view.
     */
    public void setDestroyScript(String destroyScript) {
        this.destroyScript = destroyScript;
    }

    /**
     * Receives an empty title when the page reaches the top and the page title after a long enough
     * downward scroll.
     */
    public interface TitleListener {
        void onTitleChanged(String title);
    }
}
