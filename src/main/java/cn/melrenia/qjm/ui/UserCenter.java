package cn.melrenia.qjm.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.user.model.LoginSession;
import app.user.model.UserInfo;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;

/**
 * The user centre (the home screen's avatar button, the launcher shortcut): the logged-in user's
 * avatar and name, or a button that opens the login dialog.
 */
public class UserCenter extends BaseActivity {
    private ImageView avatarView;
    private TextView nameView;
    private Button loginButton;

    @Override
    protected int getLayoutResId() {
        return R.layout.user_center;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        avatarView = findViewById(R.id.user_center_avatar);
        nameView = findViewById(R.id.user_center_name);
        loginButton = findViewById(R.id.user_center_login);
        loginButton.setOnClickListener(v -> NavigationHelper.showUserLoginDialog(this, fragmentManager));
        if (appContext.getUserLiveData().getValue() == null) {
            appContext.initUserInfo();
        }
    }

    @Override
    protected boolean useThemeObserver() {
        return true;
    }

    @Override
    protected void onThemeChanged(LoginSession session) {
        ImageLoader loader = new ImageLoader(this);
        UserInfo user = session != null && session.isValid() ? session.getUserInfo() : null;
        if (user == null) {
            loader.showPlaceholder(avatarView, R.drawable.avatar);
            nameView.setText(R.string.user_center_guest);
            loginButton.setVisibility(View.VISIBLE);
            return;
        }
        if (CommonTextUtils.isBlank(user.getAvatar())) {
            loader.showPlaceholder(avatarView, R.drawable.avatar);
        } else {
            loader.loadWithPlaceholder(avatarView, R.drawable.avatar, user.getAvatar());
        }
        nameView.setText(CommonTextUtils.isBlank(user.getNickname()) ? user.getAccount() : user.getNickname());
        loginButton.setVisibility(View.GONE);
    }
}
