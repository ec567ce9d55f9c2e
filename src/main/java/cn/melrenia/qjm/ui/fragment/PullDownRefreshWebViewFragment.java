/*
 * Web view fragment whose layout wraps the page in a refresh layout; pulling the header reloads
 * the current page. Load-more, auto refresh, over-scroll and fling refresh are switched off in
 * initViews. The refresh completes at once instead of waiting for the page to finish loading.
 */
package cn.melrenia.qjm.ui.fragment;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.ui.base.WebViewFragment;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * 可下拉刷新的WebView.
 */
public class PullDownRefreshWebViewFragment extends WebViewFragment {
    private SmoothRefreshLayout refreshLayout;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // refreshLayout is found only in initViews, so calls made before that reach only the base
        // class.
        if (this.refreshLayout != null) {
            this.refreshLayout.setDisablePerformRefresh(enabled);
            this.refreshLayout.setDisableRefresh(enabled);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.refreshLayout = (SmoothRefreshLayout) this.rootView.findViewById(R.id.lvRefLayer);
        refreshLayout.setDisableLoadMore(true);
        refreshLayout.setEnablePullToRefresh(false);
        refreshLayout.setEnableAutoRefresh(false);
        refreshLayout.setEnablePinRefreshViewWhileLoading(true);
        refreshLayout.setResistanceOfHeader(3.0F);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnablePerformFreshWhenFling(false);
        refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefreshing() {
                // The page reloads only when a non-blank URL is loaded; refreshComplete runs
                // either way, so the header never stays open.
                if (webView != null && !CommonTextUtils.isBlank(webView.getUrl())) {
                    webView.stopLoading();
                    webView.reload();
                }

                refreshLayout.refreshComplete();
            }

            @Override
            public void onLoadingMore() {

            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.webview_pulldown_reload_fragment;
    }

}
