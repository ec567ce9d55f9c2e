/*
 * Shop web view fragment that only swaps in a layout carrying a shop top bar.
 */
package cn.melrenia.qjm.ui.shop;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.WebViewFragment;

public class ShopWebViewFragment extends WebViewFragment {

    @Override
    public int getLayoutResId() {
        return R.layout.webview_shop_topbar_fragment;
    }


}
