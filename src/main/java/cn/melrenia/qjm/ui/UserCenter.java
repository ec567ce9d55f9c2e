/*
 * Shows the user centre and keeps it in step with the login session. onCreate finds the views and
 * wires the login and edit buttons. The base activity's observer, switched on by useThemeObserver,
 * then calls onThemeChanged with every session the app publishes, and that call switches between
 * the guest view and the user view. showCount fills each count from the user's data.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.user.model.Grade;
import app.user.model.LoginSession;
import app.user.model.UserInfo;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.fragment.bottomsheet.user.edit.UserInfoEditFragment;

/**
 * The user centre (the home screen's avatar button, the launcher shortcut): the logged-in user's
 * avatar, name and the six counts the login loads onto it, with a button that opens the profile
 * editor; or a button that opens the login dialog.
 */
public class UserCenter extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;
    private Button loginButton;
    private Button editButton;
    private View countsView;

    @Override
    protected int getLayoutResId() {
        return R.layout.user_center;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must run first: the base sets the layout, so the views looked up below exist only after
        // it. Its observer delivers only once the activity is started, which is after these fields
        // are set.
        super.onCreate(savedInstanceState);
        avatarView = findViewById(R.id.user_center_avatar);
        nameView = findViewById(R.id.user_center_name);
        loginButton = findViewById(R.id.user_center_login);
        loginButton.setOnClickListener(v -> NavigationHelper.showUserLoginDialog(this, fragmentManager));
        countsView = findViewById(R.id.user_center_counts);
        editButton = findViewById(R.id.user_center_edit);
        // The editor is a full-screen fragment: the generic host shows it under a head bar.
        editButton.setOnClickListener(v -> NavigationHelper.startSinglePageFragment(this,
                UserInfoEditFragment.class.getName(), getString(R.string.user_center_edit), null, null));
        // Asks for the user info only when no session has been published yet; an existing session
        // reaches onThemeChanged through the observer.
        if (appContext.getUserLiveData().getValue() == null) {
            appContext.initUserInfo();
        }
    }

    @Override
    protected boolean useThemeObserver() {
        // Makes the base observe the login session and call onThemeChanged on each change.
        return true;
    }

    @Override
    protected void onThemeChanged(LoginSession session) {
        ImageLoader loader = new ImageLoader(this);
        // An invalid session is shown the same as no session at all, as a guest.
        UserInfo user = session != null && session.isValid() ? session.getUserInfo() : null;
        if (user == null) {
            // Guest view: the default avatar, the guest name and only the login button; the counts
            // and the edit button are hidden.
            loader.showPlaceholder(avatarView, R.drawable.avatar);
            nameView.setText(R.string.user_center_guest);
            loginButton.setVisibility(View.VISIBLE);
            countsView.setVisibility(View.GONE);
            editButton.setVisibility(View.GONE);
            return;
        }
        // A blank avatar URL shows the default picture instead of loading anything.
        if (CommonTextUtils.isBlank(user.getAvatar())) {
            loader.showPlaceholder(avatarView, R.drawable.avatar);
        } else {
            loader.loadWithPlaceholder(avatarView, R.drawable.avatar, user.getAvatar());
        }
        // A blank nickname falls back to the account name.
        nameView.setText(CommonTextUtils.isBlank(user.getNickname()) ? user.getAccount() : user.getNickname());
        loginButton.setVisibility(View.GONE);
        // The order AccountViewModel.loadUserInfo sets them in: posts, follows, fans, likes,
        // views, shares.
        showCount(R.id.user_center_posts, R.string.user_center_posts, user.getVipLevel());
        showCount(R.id.user_center_follows, R.string.user_center_follows, user.getDownloadLevel());
        showCount(R.id.user_center_fans, R.string.user_center_fans, user.getCommentLevel());
        showCount(R.id.user_center_likes, R.string.user_center_likes, user.getLiveLevel());
        showCount(R.id.user_center_views, R.string.user_center_views, user.getPlayLevel());
        showCount(R.id.user_center_shares, R.string.user_center_shares, user.getUploadLevel());
        countsView.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * A count not loaded (yet) shows as "-".
     */
    private void showCount(int viewId, int formatId, Grade count) {
        TextView view = findViewById(viewId);
        // The value is passed as text into the format string of formatId, so a Grade whose value
        // is 12 fills the format's placeholder with "12".
        view.setText(getString(formatId, count == null || count.isEmpty() ? "-" : String.valueOf(count.getValue())));
    }
}
