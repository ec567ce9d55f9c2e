/*
 * Offers viewing and saving for a long-pressed web picture. The "img_url" argument is used for
 * viewing, while saving uses a local file path that the host posts to imageFilePath. The save row
 * stays disabled while that path is blank. Saving also needs the host activity to be a
 * BaseActivity, otherwise the tap does nothing.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.fragment.base.BaseBottomSheetDialogFragment;

/**
 * The sheet shown on a long press on a web page's picture (argument "img_url"): view it, or save
 * it to the gallery once the host has downloaded it and posted the file path to
 * getImageFilePath() (null when the download failed).
 */
public class WebPictureLongClickMenuFragment extends BaseBottomSheetDialogFragment {
    /**
     * Created with the fragment rather than with the view, so the host may post the path before
     * the sheet is shown; the value is kept until the view reads it.
     */
    private final MutableLiveData<String> imageFilePath = new MutableLiveData<>();
    private String imageUrl;
    private View saveView;

    public MutableLiveData<String> getImageFilePath() {
        return imageFilePath;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.web_picture_long_click_menu;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageUrl = getArguments().getString("img_url");
        }
    }

    @Override
    protected void initView(@Nullable Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        saveView = rootView.findViewById(R.id.menu_save_image);
        // Sets the enabled state from the value already held; the observer below then follows
        // later posts, including a null after a failed download.
        saveView.setEnabled(!CommonTextUtils.isBlank(imageFilePath.getValue()));
        saveView.setOnClickListener(v -> saveImage());
        rootView.findViewById(R.id.menu_view_image).setOnClickListener(v -> {
            // Only the picture URL is passed; the other arguments are empty strings.
            NavigationHelper.openNewsImage(requireContext(), "", imageUrl, "", "", "");
            dismiss();
        });
        imageFilePath.observe(getViewLifecycleOwner(), path -> saveView.setEnabled(!CommonTextUtils.isBlank(path)));
    }

    private void saveImage() {
        String path = imageFilePath.getValue();
        if (CommonTextUtils.isBlank(path) || !(requireActivity() instanceof BaseActivity)) {
            return;
        }
        // The toasts use appContext because the sheet is dismissed right after this call, without
        // waiting for the save to finish.
        ImageUtils.saveImage((BaseActivity) requireActivity(), getString(R.string.app_name), path, new ImageUtils.SaveCallback<Uri>() {
            @Override
            public void onSuccess(Uri uri) {
                NavigationHelper.showToast(appContext, "图片已经保存到相册.");
            }

            @Override
            public void onFailure(String errMsg) {
                NavigationHelper.showToast(appContext, "保存失败:" + errMsg);
            }
        });
        dismiss();
    }
}
