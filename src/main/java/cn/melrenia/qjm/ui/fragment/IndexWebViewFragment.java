/*
 * Web view fragment that differs from its base only in layout: it uses the plain web view layout,
 * and its view creation and view-created callbacks just delegate to the base class.
 */
package cn.melrenia.qjm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.WebViewFragment;

/**
 * Web记载
 * */
public class IndexWebViewFragment extends WebViewFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.webview_fragment;
    }
}
