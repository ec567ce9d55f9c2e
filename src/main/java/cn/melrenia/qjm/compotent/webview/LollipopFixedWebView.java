/*
 * A WebView subclass that applies its browsing configuration only when initSettings is called,
 * since none of the constructors call it. initSettings switches on JavaScript, DOM storage,
 * cookies and zoom gestures, appends the app's own user-agent suffix and picks a cache mode from
 * the connectivity at that moment. A touch listener keeps touchStartX across events so that a long
 * horizontal drag can be handed to the parent view. The back key walks page history, and each
 * scroll change is sorted into a top, bottom or in-between call on an optional ScrollListener.
 */
package cn.melrenia.qjm.compotent.webview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.AppContext;

public class LollipopFixedWebView extends WebView {

    /**
     * X of the last ACTION_DOWN, kept between touch events so each ACTION_MOVE can measure
     * horizontal travel; reset to 0 on ACTION_UP.
     */
    private float touchStartX;
    /**
     * Meaningful only inside one onTouch call: it is set on ACTION_MOVE and cleared to 0 before
     * the handler returns.
     */
    private float scrollDeltaX;
    /**
     * Optional receiver for scroll changes; while it is null, onScrollChanged does nothing beyond
     * the base class.
     */
    private ScrollListener scrollListener;

    public LollipopFixedWebView(@NonNull Context context) {
        super(context);
    }

    /**
     * Settings are applied in sequence, and where a property is set twice the later call decides
     * its value.
     */
    public void initSettings() {
        WebSettings webSettings = getSettings();
        setWebContentsDebuggingEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }
        webSettings.setSupportZoom(true);  //支持页表页的放大
        webSettings.setJavaScriptEnabled(true);  //支持js
        webSettings.setAllowFileAccess(true);  //设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); //允许js打开新窗口？
        webSettings.setBuiltInZoomControls(false); //不使用内置缩放控件
        setVerticalScrollBarEnabled(false); //取消滚动条
        setHorizontalScrollBarEnabled(false);
        webSettings.setLoadsImagesAutomatically(true);  //支持自动加载图片
        webSettings.setSupportMultipleWindows(true);  //多窗口
        webSettings.setGeolocationEnabled(true);  //启用地址定位
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);   //https和http混合显示的处理
        requestFocus();
        webSettings.setDomStorageEnabled(true);
        // Runs after the earlier setAllowFileAccess(true), so file access ends up off.
        webSettings.setAllowFileAccess(false);  //禁用通过file:///path访问本地资源
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // Keeps the platform's user agent and appends "/" plus the string from buildUserAgent,
        // giving "<default agent>/<app part>".
        getSettings().setUserAgentString(getSettings().getUserAgentString() + "/" + AppContext.getInstance().buildUserAgent());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, hence the this argument.
        cookieManager.setAcceptThirdPartyCookies(this, true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSavePassword(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Every event first asks ancestors not to intercept, so vertical and short drags
                // stay with the page by default.
                requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchStartX = event.getX();
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Travel from the down point. For example, a down at x=100 and a move to x=450
                    // give 350, which passes the 300-pixel threshold, so the parent is allowed to
                    // intercept and can take over the gesture.
                    scrollDeltaX = event.getX() - touchStartX;
                    //横向滑动超过阈值时交给父视图处理
                    if (Math.abs(scrollDeltaX) > 300) {
                        requestDisallowInterceptTouchEvent(false);
                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchStartX = 0;
                }
                // Cleared on every event so that no delta carries over to the next call.
                scrollDeltaX = 0;
                // Returning false lets WebView's own touch handling run too, so page scrolling and
                // clicks still work.
                return false;
            }
        });
        // Connectivity is read once, when initSettings runs; the cache mode does not follow later
        // network changes.
        ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            // With no connected network, cached copies are served even when stale, and the network
            // is used only on a cache miss.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with history navigates back and consumes the key; without history the key falls
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            stopLoading();
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        // Content height is in CSS pixels, so it is scaled to view pixels before being compared
        // with the viewport's bottom edge. For example, contentHeight 1000 at scale 2.0 gives
        // 2000, and height 800 plus scrollY 1200 also gives 2000, so the difference of 0 counts as
        // the bottom; the 1-pixel tolerance absorbs float rounding.
        boolean reachBottom = Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1.0f;
        // Bottom is tested first, so a page that is at top and bottom at once reports only
        // onReachBottom.
        if (reachBottom) {
            scrollListener.onReachBottom(l, t, oldl, oldt);
        } else if (getScrollY() == 0) {
            scrollListener.onReachTop(l, t, oldl, oldt);
        } else {
            scrollListener.onScrolled(l, t, oldl, oldt);
        }
    }

    public void setOnMyScrollChangeListener (ScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    /**
     * Exactly one of these fires per scroll change, each receiving the raw new and old scroll
     * offsets.
     */
    public interface ScrollListener {
        void onReachTop(int l, int t, int oldl, int oldt);
        void onReachBottom(int l, int t, int oldl, int oldt);
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    public LollipopFixedWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LollipopFixedWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
