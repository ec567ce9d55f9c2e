/*
 * Plugs IndexWebViewFragment and the internal_browser_main layout into BaseWebViewActivity to make
 * an in-app browser screen.
 */
package cn.melrenia.qjm.ui;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseWebViewActivity;
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment;

public class InternalBrowser extends BaseWebViewActivity {
    @Override
    protected Class<IndexWebViewFragment> getWebViewFragmentClass() {
        return IndexWebViewFragment.class;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.internal_browser_main;
    }
}
