/*
 * Web view fragment whose pull-up gesture closes the page: the refresh layout's load-more callback
 * sends a back press to the host activity, while the pull-down callback does nothing.
 */
package cn.melrenia.qjm.ui.fragment;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.WebViewFragment;

import me.dkzwm.widget.srl.SmoothRefreshLayout;

/**
 * 上拉刷新的WebView.
 * 刷新时候，执行当前页面的back方法.
 */
public class PullUpCloseWebViewFragment extends WebViewFragment {
    private SmoothRefreshLayout refreshLayout;

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The layout is looked up in initViews, so before that only the base class sees the
        // enabled flag.
        if (this.refreshLayout != null) {
            this.refreshLayout.setDisableLoadMore(enabled);
            this.refreshLayout.setDisablePerformLoadMore(enabled);
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        this.refreshLayout = (SmoothRefreshLayout) this.rootView.findViewById(R.id.lvRefLayer);
        this.refreshLayout.setOnRefreshListener(new SmoothRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadingMore() {
                // The back press is skipped once the activity is finishing or destroyed, so a late
                // gesture cannot act on an activity that is going away.
                if (!requireActivity().isDestroyed() && !requireActivity().isFinishing()) {
                    requireActivity().onBackPressed();
                }

            }

            @Override
            public void onRefreshing() {
            }
        });
    }

    @Override
    public int getLayoutResId() {
        return R.layout.webview_pullup_close_fragment;
    }

}
