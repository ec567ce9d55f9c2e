/*
 * Shows the signed-in user's nickname, email, account, avatar and banner background, and lets the
 * user replace or save the avatar and banner and open separate sheets for other account changes.
 * Replacing an image runs through a chain: a menu dialog starts the picker, the picker launcher
 * sends the first chosen file to UCrop with a fixed cache file as output, and the crop launcher
 * uploads that file through userInfoViewModel. A switchMap on the upload result then calls the
 * matching update on userEditViewModel, and an observer copies the new URL into the locally saved
 * user info. The shared field currentCropPath tells each step whether the avatar or the banner is
 * being changed. The launchers and this observer are set up in onCreate and torn down in
 * onDestroy.
 */
package cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModelProvider;

import app.submit.AccountViewModel;
import app.menu.model.ApiResult;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.common.StorageUtils;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;

import upload.Response;
import app.user.model.LoginSession;
import app.user.model.UserInfo;
import userinfo.UserInfoViewModel;

import com.bumptech.glide.request.RequestOptions;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class UserInfoEditFragment extends BaseFragment {


    /**
     * Set by onThemeChanged and read by the avatar "save" button, which refuses to save unless a
     * valid session was last seen.
     */
    private volatile boolean isLoggedIn = false;
    private TextView nicknameView;
    private TextView emailDescView;
    private TextView phoneDescView;
    private ImageView avatarView;
    private ImageView profileBackgroundView;
    private UserInfoViewModel userInfoViewModel;
    private AccountViewModel userEditViewModel;


    /**
     * All three launchers are registered in onCreate. Both pick launchers end by starting a crop
     * that reports back through cropLauncher.
     */
    private ActivityResultLauncher<Intent> pickAvatarLauncher;
    private ActivityResultLauncher<Intent> pickBackgroundLauncher;
    private ActivityResultLauncher<Intent> cropLauncher;
    private ImageLoader imageLoader;
    // 裁剪后的路径
    private String avatarCropPath;
    /**
     * Fixed cache files built in onCreate, one per target. Each new crop overwrites the previous
     * file for that target, and the crop callback tells the targets apart by comparing the output
     * path with avatarCropPath.
     */
    private String backgroundCropPath;
    // 当前裁剪的是哪个
    private String currentCropPath;


    @Override
    protected int getLayoutResId() {
        return R.layout.user_info_edit;
    }

    @Override
    protected boolean shouldObserveTheme() {
        return true;
    }

    /**
     * A blank URL is ignored, so the view keeps whatever image it already shows. Otherwise a
     * square thumbnail at the avatar dimension is requested, with a placeholder icon while it
     * loads.
     */
    private void loadAvatar(String avatarUrl) {
        if (!CommonTextUtils.isBlank(avatarUrl)) {
            int avatarSize = getResources().getDimensionPixelSize(R.dimen.user_center_avatar_size);
            String avatarUrlResize = new ImageUrlBuilder().thumbnailUrl(avatarUrl, avatarSize, avatarSize);
            imageLoader.loadWithPlaceholder(avatarView, R.drawable.ic_account_circle_33, avatarUrlResize);
        }
    }

    /**
     * Uses the banner URL if it is set. Otherwise it uses the avatar blurred with radius 20, both
     * sized to screen width by banner height. Setting the background to null drops the
     * colorPrimary fill that resetProfileBackground applies. When both URLs are blank, the view is
     * left as it is.
     */
    private void applyProfileBackground(UserInfo userInfo) {
        String profileBg = userInfo.getProfileBg();
        int screenWidth = StorageUtils.getScreenWidth();
        int bgHeight = getResources().getDimensionPixelSize(R.dimen.usercenter_bg_image_height);
        if (!CommonTextUtils.isBlank(profileBg)) {
            String profileBgResize = new ImageUrlBuilder().thumbnailUrl(profileBg, screenWidth, bgHeight);
            imageLoader.load(profileBackgroundView, profileBgResize);
            profileBackgroundView.setBackground(null);
        } else {
            String avatar = userInfo.getAvatar();
            if (!CommonTextUtils.isBlank(avatar)) {
                RequestOptions imageRequestOptions = RequestOptions.bitmapTransform(new BlurTransformation(20));
                String avatarUrlResize = new ImageUrlBuilder().thumbnailUrl(avatar, screenWidth, bgHeight);
                imageLoader.loadImage(profileBackgroundView, imageRequestOptions, avatarUrlResize);
                profileBackgroundView.setBackground(null);
            }
        }
    }

    /**
     * 文件裁剪完成
     */
    private void onAvatarCropped() {
        // currentCropPath has to be set before the upload starts, because both the switchMap
        // function and the observer compare against it to pick the avatar or banner update.
        currentCropPath = avatarCropPath;
        // 文件剪切完成 , 提交到服务器
        userInfoViewModel.uploadFile(currentCropPath);
    }

    /**
     * 文件裁剪完成
     */
    private void onBackgroundCropped() {
        currentCropPath = backgroundCropPath;
        // 文件剪切完成 , 提交到服务器
        userInfoViewModel.uploadFile(currentCropPath);
    }

    /**
     * Only the cancel button is wired here. Each caller attaches its own "change" and "save"
     * handlers before showing the dialog.
     */
    private BottomSheetDialog createImageMenuDialog() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.user_edit_pic_bottom_dialog_menu);
        Button btnCancel = dialog.findViewById(R.id.btn_menu_close);
        // Dialog.findViewById returns null when the id is not in the inflated menu layout, so the
        // cancel wiring is skipped in that case.
        if (btnCancel != null) {
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.cancel();
                }
            });
        }
        return dialog;
    }

    @Override
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
        super.onViewReady(savedInstanceState);
        // These views are looked up once here, and onThemeChanged, showDefaultInfo and the menu
        // handlers write to them afterwards.
        nicknameView = rootView.findViewById(R.id.tv_nickname);
        emailDescView = rootView.findViewById(R.id.tv_email_desc);
        phoneDescView = rootView.findViewById(R.id.tv_phone_desc);
        avatarView = rootView.findViewById(R.id.im_avatar);
        profileBackgroundView = rootView.findViewById(R.id.user_profile_background);

        View headBack = rootView.findViewById(R.id.head_back);
        if (headBack != null) {
            headBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requireActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onThemeChanged(LoginSession session) {
        // Only a non-null, valid session fills the fields. Any other session marks the user as
        // logged out, and showDefaultInfo then blanks the display.
        if (session != null && session.isValid()) {
            // 登录状态
            isLoggedIn = true;
            UserInfo userInfo = session.getUserInfo();
            // 填充数据
            nicknameView.setText(CommonTextUtils.isBlank(userInfo.getNickname()) ? userInfo.getAccount() : userInfo.getNickname());
            emailDescView.setText(userInfo.getEmail());
            phoneDescView.setText(userInfo.getAccount());
            loadAvatar(userInfo.getAvatar());
            applyProfileBackground(userInfo);
        } else {
            isLoggedIn = false;
        }
        // Does nothing while logged in, so the values filled in above stay.
        showDefaultInfo(isLoggedIn);
    }

    /**
     * 未登录时清除显示的用户信息
     */
    private void showDefaultInfo(boolean isLoggedIn) {
        if (!isLoggedIn) {
            nicknameView.setText("");
            emailDescView.setText("");
            // 加载默认头像
            imageLoader.clear(avatarView);
            // The loader is cleared on the view before the bundled default avatar is set directly.
            avatarView.setImageDrawable(AppCompatResources.getDrawable(requireActivity(), R.drawable.avatar));
            // 清除背景
            resetProfileBackground();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view method that loads images can run.
        imageLoader = new ImageLoader(requireActivity());
        // userInfoViewModel comes from a provider scoped to this fragment. userEditViewModel is
        // built straight from the default factory, so it is a fresh instance held only by this
        // field.
        userInfoViewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        userEditViewModel = getDefaultViewModelProviderFactory().create(AccountViewModel.class);

        // Both crop targets live in the same "user" cache directory, which is also where
        // saveImageToAlbum writes its files.
        avatarCropPath = StorageUtils.getCacheDirectory("user") + "/crop_avatar.jpg";
        backgroundCropPath = StorageUtils.getCacheDirectory("user") + "/crop_profile_background.jpg";

        // 裁剪图片回调
        cropLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A crop that returns no data intent, for example one the user backs out of, is
                // ignored without a message.
                if (result == null) return;
                if (result.getData() == null) return;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(result.getData());
                    if (resultUri != null) {
                        // The comparison ignores case. Any output path other than avatarCropPath
                        // is treated as the banner. For example,
                        // "<cache>/user/crop_profile_background.jpg" goes to onBackgroundCropped.
                        if (avatarCropPath.equalsIgnoreCase(resultUri.getPath())) {
                            onAvatarCropped();
                        } else {
                            onBackgroundCropped();
                        }
                    } else {
                        NavigationHelper.showToast(appContext, "无法获取裁剪结果，请稍候重试.");
                    }
                } else if (result.getResultCode() == UCrop.RESULT_ERROR) {
                    Throwable ex = UCrop.getError(result.getData());
                    if (ex != null) {
                        ex.printStackTrace();
                        NavigationHelper.showToast(appContext, "无法执行此操作，请稍候重试.");
                    }
                }
            }
        });

        pickAvatarLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // Only the first path in the picker's "select_result" list is used. A cancelled
                // pick, a missing intent or an empty list stops here without starting a crop.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    LogUtil.e("已经从相册选择好了照片");
                    if (result.getData() != null) {
                        List<String> photos = result.getData().getStringArrayListExtra("select_result");
                        if (!CommonTextUtils.isCollectionEmpty(photos)) {
                            // 调用裁剪
                            Uri source = Uri.fromFile(new File(photos.get(0)));
                            Uri destination = Uri.fromFile(new File(avatarCropPath));

                            UCrop.Options options = new UCrop.Options();
                            //压缩后的最大宽、高
                            int maxSize = getResources().getDimensionPixelSize(R.dimen.user_center_avatar_size);
                            options.withMaxResultSize(maxSize, maxSize);
                            options.withAspectRatio(maxSize, maxSize);
                            NavigationHelper.startCrop(requireActivity(),
                                    source,
                                    destination,
                                    options,
                                    cropLauncher);
                        }
                    }
                }
            }
        });

        pickBackgroundLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    LogUtil.e("已经从相册选择好了照片");
                    if (result.getData() != null) {
                        List<String> photos = result.getData().getStringArrayListExtra("select_result");
                        if (!CommonTextUtils.isCollectionEmpty(photos)) {
                            // 调用裁剪
                            Uri source = Uri.fromFile(new File(photos.get(0)));
                            Uri destination = Uri.fromFile(new File(backgroundCropPath));

                            UCrop.Options options = new UCrop.Options();
                            //压缩后的最大宽、高
                            options.withMaxResultSize(StorageUtils.getScreenWidth(), getResources().getDimensionPixelSize(R.dimen.usercenter_bg_image_height));
                            options.withAspectRatio(StorageUtils.getScreenWidth(), getResources().getDimensionPixelSize(R.dimen.usercenter_bg_image_height));
                            NavigationHelper.startCrop(requireActivity(),
                                    source,
                                    destination,
                                    options,
                                    cropLauncher);
                        }
                    }
                }
            }
        });

        // 监听提交结果
        observeAvatarUpload();
    }

    /**
     * Observed once, with this fragment as owner. Each upload result is mapped to the update
     * call's result LiveData, and the observer below handles that result.
     */
    private void observeAvatarUpload() {
        Transformations.switchMap(userInfoViewModel.getResult(), new Function<Response, LiveData<UserInfo>>() {
            @Override
            public LiveData<UserInfo> apply(Response inputValue) {
                LogUtil.e("附件上传状态: " + inputValue.isSuccess() + ", 访问地址: " + inputValue.getUrl());
                // On a successful upload, currentCropPath decides whether the returned URL is sent
                // as the new avatar or as the new banner.
                if (inputValue.isSuccess()) {
                    if (currentCropPath.equalsIgnoreCase(avatarCropPath)) {
                        userEditViewModel.updateAvatar(inputValue.getUrl());
                    } else if (currentCropPath.equalsIgnoreCase(backgroundCropPath)) {
                        userEditViewModel.updateProfileBg(inputValue.getUrl());
                    } else {
                        // Returning null from the switchMap function leaves the mapped LiveData
                        // without a source, so no update result reaches the observer for this
                        // upload.
                        return null;
                    }
                    // The same userInfoResult is returned for both targets. The observer reads
                    // currentCropPath again, so it must not change between the upload and the
                    // update result.
                    return userEditViewModel.userInfoResult;
                } else {
                    // 附件上传失败
                    NavigationHelper.showToast(appContext, inputValue.getMessage());
                    // A failed upload shows the server message and returns null, so no update
                    // request is sent.
                    return null;
                }
            }
        }).observe(UserInfoEditFragment.this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // On success, the changed field is copied into the app's current user info, which
                // is then saved and reloaded. Any other result only shows its message.
                if (userInfo.isSuccess()) {
                    UserInfo currentUserInfo = appContext.getCurrentUserInfo();

                    if (currentCropPath.equalsIgnoreCase(avatarCropPath)) {
                        NavigationHelper.showToast(appContext, "头像更新成功");
                        currentUserInfo.setAvatar(userInfo.getAvatar());
                    } else if (currentCropPath.equalsIgnoreCase(backgroundCropPath)) {
                        NavigationHelper.showToast(appContext, "主页横幅图片更新成功");
                        currentUserInfo.setProfileBg(userInfo.getProfileBg());
                    } else {
                        NavigationHelper.showToast(appContext, "未知错误");
                        // Returning here skips saveUserInfo and initUserInfo, so the stored user
                        // info is left unchanged.
                        return;
                    }
                    appContext.saveUserInfo(currentUserInfo);
                    appContext.initUserInfo();
                } else {
                    NavigationHelper.showToast(appContext, userInfo.getMessage());
                }
            }
        });
    }


    /**
     * Unregisters the launchers and removes every observer this fragment added to both view
     * models, so nothing calls back into a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pickAvatarLauncher != null) {
            pickAvatarLauncher.unregister();
        }
        if (pickBackgroundLauncher != null) {
            pickBackgroundLauncher.unregister();
        }
        if (cropLauncher != null) {
            cropLauncher.unregister();
        }
        if (userEditViewModel != null) {
            // deleteAccountResult observers are added in btn_account_destory and removed here in
            // case no result ever arrived.
            userEditViewModel.userInfoResult.removeObservers(this);
            userEditViewModel.deleteAccountResult.removeObservers(this);
        }

        if (userInfoViewModel != null) {
            userInfoViewModel.getResult().removeObservers(this);
        }
    }

    /**
     * Clears any loaded image and shows a plain colorPrimary fill. applyProfileBackground removes
     * this fill again when it loads an image.
     */
    private void resetProfileBackground() {
        imageLoader.clear(profileBackgroundView);
        profileBackgroundView.setImageDrawable(null);
        // 默认的背景
        profileBackgroundView.setBackgroundColor(requireActivity().getColor(R.color.colorPrimary));
    }

    /**
     * Two steps: the drawable is written as a bitmap at quality 100 to the given cache path, then
     * ImageUtils.saveImage copies that file into an album named after the app. The outcome of the
     * second step is reported through the callback toasts.
     */
    private void saveImageToAlbum(Drawable drawable, String path) {
        try {
            Bitmap bitmap = ImageUtils.drawableToBitmap(drawable);
            ImageUtils.saveBitmap(path, bitmap, 100);
        } catch (IOException e) {
            e.printStackTrace();
            NavigationHelper.showToast(appContext, " 保存失败.");
        }

        // 保存到相册
        ImageUtils.saveImage((BaseActivity) requireActivity(), getString(R.string.app_name), path, new ImageUtils.SaveCallback<Uri>() {
            @Override
            public void onFailure(String message) {
                NavigationHelper.showToast(appContext, " 保存失败:" + message);
            }

            @Override
            public void onSuccess(Uri t) {
                NavigationHelper.showToast(appContext, " 图片已经保存到相册.");
            }
        });
    }


    /**
     * Opens the image menu for the avatar. "Change" starts the picker for one image through
     * pickAvatarLauncher, and "save" exports the avatar currently shown.
     */
    @Event({R.id.btn_change_avatar, 2131296661})
    private void btn_change_avatar(View v) {
        final BottomSheetDialog dialog = createImageMenuDialog();
        Button btnPick = dialog.findViewById(R.id.btn_menu_change);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.startImagePicker(requireActivity(), pickAvatarLauncher, 1);
                dialog.cancel();
            }
        });
        Button btnSave = dialog.findViewById(R.id.btn_menu_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The view shows the default picture unless a logged-in user has an avatar.
                if (avatarView.getDrawable() != null && isLoggedIn && !CommonTextUtils.isBlank(appContext.getCurrentUserInfo().getAvatar())) {
                    UserInfo userInfo = appContext.getCurrentUserInfo();
                    String fileName = FileUtils.getFileName(userInfo.getAvatar());
                    // The file name comes from the avatar URL, and "avatar.jpg" is used when none
                    // can be extracted, so the cache path always ends in a file name.
                    fileName = CommonTextUtils.isBlank(fileName) ? "avatar.jpg" : fileName;
                    String path = StorageUtils.getCacheDirectory("user") + "/" + fileName;
                    saveImageToAlbum(avatarView.getDrawable(), path);
                } else {
                    NavigationHelper.showToast(appContext, "还没有设置任何头像图片");
                }
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Banner version of the same menu. Unlike the avatar menu, "save" only checks that the view
     * has a drawable, not the login state.
     */
    @Event(R.id.btn_change_profile_bg)
    private void btn_change_profile_bg(View v) {
        final BottomSheetDialog dialog = createImageMenuDialog();
        Button btnPick = dialog.findViewById(R.id.btn_menu_change);
        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationHelper.startImagePicker(requireActivity(), pickBackgroundLauncher, 1);
                dialog.cancel();
            }
        });
        Button btnSave = dialog.findViewById(R.id.btn_menu_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (profileBackgroundView.getDrawable() != null) {
                    UserInfo userInfo = appContext.getCurrentUserInfo();
                    String fileName = FileUtils.getFileName(userInfo.getProfileBg());
                    // Falls back to "profile_background.jpg" when the banner URL gives no file
                    // name. The file goes to the same "user" cache directory.
                    fileName = CommonTextUtils.isBlank(fileName) ? "profile_background.jpg" : fileName;
                    String path = StorageUtils.getCacheDirectory("user") + "/" + fileName;
                    saveImageToAlbum(profileBackgroundView.getDrawable(), path);
                } else {
                    NavigationHelper.showToast(appContext, "还没有设置任何主页背景图片");
                }
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @Event(R.id.btn_change_email)
    private void btn_change_email(View v) {
        // Each edit sheet is created through the child FragmentManager's factory and shown there
        // under a fixed tag, so it is tied to this fragment.
        UserInfoEditMailFragment changeFragment = (UserInfoEditMailFragment) getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), UserInfoEditMailFragment.class.getName());
        changeFragment.show(getChildFragmentManager(), "user_info_edit_email_fragment");
    }

    @Event(R.id.btn_change_password)
    private void btn_change_password(View v) {
        UserInfoEditPasswordlFragment changeFragment = (UserInfoEditPasswordlFragment) getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), UserInfoEditPasswordlFragment.class.getName());
        changeFragment.show(getChildFragmentManager(), "user_info_edit_password_fragment");
    }


    /**
     * 修改手机
     */
    @Event(R.id.btn_change_phone)
    private void btn_change_phone(View v) {
        UserInfoEditPhoneFragment changeFragment = (UserInfoEditPhoneFragment) getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), UserInfoEditPhoneFragment.class.getName());
        changeFragment.show(getChildFragmentManager(), "user_info_edit_phone_fragment");
    }

    @Event(R.id.btn_change_introduce)
    private void btn_change_introduce(View v) {
        UserInfoEditIntroduceFragment changeFragment = (UserInfoEditIntroduceFragment) getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), UserInfoEditIntroduceFragment.class.getName());
        changeFragment.show(getChildFragmentManager(), "user_info_edit_introduce_fragment");
    }

    /**
     * Asks for confirmation first. On confirm, a one-shot observer for the deletion result is
     * attached, and then the deletion sheet is shown.
     */
    @Event(R.id.btn_account_destory)
    private void btn_account_destory(View v) {
        // 删除逻辑
        DialogUtils.showConfirmCancelDialog(requireContext(), "删除账号", "注意：此操作将删除您当前账号的所有信息.", new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog aDialog) {
                // 执行删除
                userEditViewModel.deleteAccountResult.removeObservers(UserInfoEditFragment.this);
                userEditViewModel.deleteAccountResult.observe(UserInfoEditFragment.this, new Observer<ApiResult>() {
                    @Override
                    public void onChanged(ApiResult apiResult) {
                        // 执行删除完毕
                        NavigationHelper.showToast(appContext, apiResult.getMessage());
                        // The observer removes itself after the first result, so later values of
                        // deleteAccountResult show no further toast.
                        userEditViewModel.deleteAccountResult.removeObservers(UserInfoEditFragment.this);
                    }
                });
                // The delete sheet asks for the SMS code and sends the request.
                UserInfoDelAccountFragment delFragment = (UserInfoDelAccountFragment) getChildFragmentManager().getFragmentFactory().instantiate(requireActivity().getClassLoader(), UserInfoDelAccountFragment.class.getName());
                delFragment.show(getChildFragmentManager(), "user_info_del_account_fragment");
                aDialog.dismiss();


            }
        }, new np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog aDialog) {
                // 取消删除
                aDialog.dismiss();
            }
        }).show();

    }
}
