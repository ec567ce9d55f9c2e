/*
 * Web page container fragment that only supplies the webview_fragment layout to WebViewFragment.
 */
package cn.melrenia.qjm.ui.base;

import cn.melrenia.qjm.R;

/**
 * web页容器
 */
public class DefaultWebViewFragment extends WebViewFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.webview_fragment;
    }
}
