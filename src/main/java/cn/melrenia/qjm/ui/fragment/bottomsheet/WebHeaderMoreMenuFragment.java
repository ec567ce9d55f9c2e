/*
 * Offers three actions for the page passed as the serializable "news" argument: share it, open its
 * link in the system browser, or copy the link. Every tap closes the sheet after its action has
 * run.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import app.model.BaseModel;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

/**
 * The in-app browser's "more" sheet for the page in argument "news": share it, open it in the
 * system browser or copy its link.
 */
public class WebHeaderMoreMenuFragment extends BaseBottomSheetDialogFragment {
    private BaseModel news;

    @Override
    protected int getLayoutResId() {
        return R.layout.web_head_more_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, news stays null; the browser and copy actions then do nothing
            // except close the sheet.
            news = (BaseModel) getArguments().getSerializable("news");
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        rootView.findViewById(R.id.menu_share).setOnClickListener(this::onShare);
        rootView.findViewById(R.id.menu_open_browser).setOnClickListener(this::onOpenBrowser);
        rootView.findViewById(R.id.menu_copy_link).setOnClickListener(this::onCopyLink);
    }

    private void onShare(View v) {
        NavigationHelper.shareContent(news);
        dismiss();
    }

    private void onOpenBrowser(View v) {
        // A blank link is skipped in the same way as a missing page, but the sheet still closes.
        if (news != null && !CommonTextUtils.isBlank(news.getUrl())) {
            NavigationHelper.openBrowser(requireContext(), news.getUrl());
        }
        dismiss();
    }

    private void onCopyLink(View v) {
        if (news != null && !CommonTextUtils.isBlank(news.getUrl())) {
            // The link goes to the clipboard as plain text labelled "url", and a toast confirms
            // the copy.
            ClipboardManager cmb = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("url", news.getUrl()));
            NavigationHelper.showToast(requireContext(), "链接已复制");
        }
        dismiss();
    }
}
