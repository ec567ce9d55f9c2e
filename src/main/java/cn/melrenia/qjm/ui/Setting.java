/*
 * Settings screen that binds its switches and rows to preferences kept on appContext. Each switch
 * starts from the stored value and writes back when toggled. On Android 10 and above, dark mode is
 * left to the system: the switch is hidden and a button opens the system display settings. Other
 * rows clear the image cache, open the privacy page, open the about screen or start a feedback
 * mail.
 */
package cn.melrenia.qjm.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.NavigationHelper;
import config.DarkModeFormatter;
import cn.melrenia.qjm.ui.base.BaseActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 设置页面
 */
public class Setting extends BaseActivity {

    /**
     * 缓存大小
     */
    @ViewInject(R.id.tv_cache_size)
    TextView cacheSizeView;
    /**
     * 清除缓存按钮
     */
    @ViewInject(R.id.btn_clear_cache)
    RelativeLayout clearCacheButton;
    /**
     * 隐私
     */
    @ViewInject(R.id.btn_privacy)
    RelativeLayout privacyButton;

    /**
     * 关于
     */
    @ViewInject(R.id.btn_about)
    RelativeLayout aboutButton;

    /**
     * 反馈建议
     */
    @ViewInject(R.id.btn_feedback)
    RelativeLayout feedbackButton;

    /**
     * 记住上次打开的TAB
     */
    @ViewInject(R.id.tg_remmber_last_open_tab)
    SwitchMaterial rememberTabSwitch;
    /**
     * 随系统自动切换深色模式
     */
    @ViewInject(R.id.tg_autodark)
    SwitchMaterial autoDarkSwitch;
    /**
     * 启用边缘滑动返回
     */
    @ViewInject(R.id.tg_SwipeBack)
    SwitchMaterial swipeBackSwitch;

    /**
     * Closes the settings screen.
     */
    @Event(R.id.title_back)
    private void backClick(View view) {
        this.finish();
    }

    @ViewInject(R.id.go_setting_display)
    MaterialButton displaySettingButton;

    /**
     * 初始化视图控件
     */
    private void initViews() {
        // The switch is set before its listener is attached, so the initial value does not write
        // the preference back.
        rememberTabSwitch.setChecked(appContext.isRememberLastOpenTab());
        rememberTabSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                //点击后经系统自动更新选择结果，这里通过post，使UI变更后，再执行数据变更
                rememberTabSwitch.post(new Runnable() {
                    @Override
                    public void run() {
                        appContext.setRememberLastOpenTab(isChecked);
                    }
                });
            }
        });

        //Android 10.0以上，通过系统设置更改深色模式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the switch is hidden and only the button that leads to system settings
            // is shown.
            displaySettingButton.setVisibility(View.VISIBLE);
            autoDarkSwitch.setVisibility(View.GONE);
        } else {
            displaySettingButton.setVisibility(View.GONE);
            autoDarkSwitch.setVisibility(View.VISIBLE);
        }
        displaySettingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.showToastDuration(Setting.this.appContext, "请从系统设置中开启及关闭", 4000);
                // Opens the system display settings screen by its action string in a new task.
                Intent intent = new Intent("android.settings.DISPLAY_SETTINGS");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        // Checked only when the stored option is FOLLOW_SYS; any other stored option shows as
        // unchecked.
        autoDarkSwitch.setChecked(appContext.getDarkMode() == DarkModeFormatter.DarkModeOption.FOLLOW_SYS);
        autoDarkSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking always stores DAYLIGHT, and the choice is applied right away rather
                // than on the next launch.
                appContext.setDarkMode(isChecked ? DarkModeFormatter.DarkModeOption.FOLLOW_SYS : DarkModeFormatter.DarkModeOption.DAYLIGHT);
                appContext.applyDarkModeSetting();

            }
        });

        swipeBackSwitch.setChecked(appContext.isSwipeCloseEnabled());
        swipeBackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                appContext.setSwipeBackEnabled(isChecked);
            }
        });
        clearCacheButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.clearImageCache();
                // The size label is set to "0.0KB" directly instead of being measured again after
                // clearing.
                cacheSizeView.setText("0.0KB");
            }
        });
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the privacy policy web page from within the app.
                NavigationHelper.openWebPage(Setting.this, "https://www.portal.example/app_config/privacy/fy/privacy.html");
            }
        });
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openAbout(Setting.this);
            }
        });
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes two empty strings and the feedback_mail string resource to the mail
                // helper.
                NavigationHelper.sendEmail(Setting.this,
                        "",
                        "",
                        Setting.this.getResources().getString(R.string.feedback_mail));

            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout and injection come first because initViews uses the injected fields.
        this.setContentView(R.layout.setting);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        initViews();
    }
}
