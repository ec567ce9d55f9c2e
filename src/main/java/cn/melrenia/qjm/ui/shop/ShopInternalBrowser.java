/*
 * Shop web view screen: through BaseWebViewActivity it hosts a ShopWebViewFragment inside its own
 * layout.
 */
package cn.melrenia.qjm.ui.shop;

import cn.melrenia.qjm.ui.base.BaseWebViewActivity;

public class ShopInternalBrowser extends BaseWebViewActivity {

    @Override
    protected Class<ShopWebViewFragment> getWebViewFragmentClass() {
        return ShopWebViewFragment.class;
    }

    @Override
    protected int getLayoutResId() {
        return cn.melrenia.qjm.R.layout.shop_internal_browser_main;
    }

}
