/*
 * Hosts one fragment that is configured entirely through Intent extras. The extras name the
 * fragment class, tag and arguments, an optional layout, header colors and the status-bar icon
 * style. onCreate reads them into fields before super.onCreate, and a blank class name closes the
 * activity. init then applies the colors passed in when no remote status-bar config exists or
 * remote theming is disabled, and adds the fragment into R.id.fragmentContent.
 */
package cn.melrenia.qjm.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;

import org.xutils.common.util.LogUtil;

public class DefaultFragmentActivity extends BaseActivity {

    protected String layoutName;
    protected int layoutId;
    /**
     * 0 means "not set"; a color that fails to parse is also stored as 0.
     */
    protected int headbarColor = 0;
    protected int headbarTextColor = 0;
    protected boolean disableRemoteTheme = false;//禁用远直加载的配置
    protected String fragmentClassName;
    protected String fragmentTag;
    protected Bundle fragmentArgs;
    protected boolean darkStatusIcon = false;

    /**
     * Opaque colors have alpha 0xFF and are negative ints, so abs is used. For example, #FF0000 is
     * -65536, abs gives 65536, and the color counts as set. A parsed fully transparent black (0)
     * counts as unset.
     */
    private boolean isColorSet(int color) {
        return Math.abs(color) > 0;
    }

    /**
     * Reuses a fragment already registered under the tag, such as one restored after recreation,
     * and otherwise builds one from fragmentClassName and fragmentArgs. It adds the fragment only
     * if it is not added and reattaches it if detached. commitAllowingStateLoss does not throw
     * after the state is saved, but then the change may be lost.
     */
    public void showFragment(String tag) {
        Fragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = BaseFragment.instantiateFragment(fragmentManager, this, fragmentClassName, fragmentArgs);
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragment.isAdded()) {
            ft.add(R.id.fragmentContent, fragment, tag);
        }
        if (fragment.isDetached()) {
            ft.attach(fragment);
        }
        ft.commitAllowingStateLoss();
    }


    /**
     * The colors passed in apply only when there is no remote statusBarConfig or the
     * disable_remote_theme extra was set.
     */
    protected void applyTheme2() {
        //如果无远程配置，就用传参设置的颜色
        if (null == statusBarConfig || disableRemoteTheme) {
            if (isColorSet(headbarColor)) {
                appBarLayout.setBackgroundColor(headbarColor);
            }
            if (isColorSet(headbarTextColor)) {
                if (backButton != null) {
                    backButton.setImageTintList(ColorStateList.valueOf(headbarTextColor));
                }
                if (closeButton != null) {
                    closeButton.setImageTintList(ColorStateList.valueOf(headbarTextColor));
                }
                if (null != titleView) {
                    titleView.setTextColor(headbarTextColor);
                }
            }

            Window window = getWindow();
            View decor = window.getDecorView();
            // Starts from the current flags so that unrelated system UI flags are kept.
            int ui = decor.getSystemUiVisibility();
            int versionSdk = sdkVersion;

            //如果没有设置远程分享配置，并且颜色有效，则采用当前颜色进行适配
            if (isColorSet(headbarColor)) {
                //状态栏
                window.setStatusBarColor(headbarColor);
                if (versionSdk >= Build.VERSION_CODES.M) {
                    // The LIGHT status bar flag makes the icons dark, which is what darkStatusIcon
                    // asks for. The flag exists from API 23 (M); the navigation-bar equivalent
                    // below needs API 26 (O).
                    if (darkStatusIcon) {
                        ui = ui | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    } else {
                        ui = ui & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    }
                }
                if (versionSdk >= Build.VERSION_CODES.O) {
                    //导航栏
                    window.setNavigationBarColor(headbarColor);
                    if (darkStatusIcon) {
                        ui = ui | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    } else {
                        ui = ui & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
                    }
                }
                // The flags are written back only when a bit actually changed.
                if (ui != decor.getSystemUiVisibility()) {
                    decor.setSystemUiVisibility(ui);
                }
            }

        }
    }


    protected void init() {
        applyTheme2();
        if (!CommonTextUtils.isBlank(fragmentClassName)) {
            showFragment(fragmentTag);
        }
    }

    @Override
    public boolean shouldApplyTheme() {
        return !disableRemoteTheme;
    }

    @Override
    protected int getLayoutResId() {
        // getIdentifier returns 0 for an unknown name. The lookup then falls back to the layoutId
        // extra and finally to single_page_activity.
        if (!CommonTextUtils.isBlank(layoutName)) {
            int id = getResources().getIdentifier(layoutName, "layout", getPackageName());
            if (id > 0) {
                return id;
            }
        }
        return layoutId > 0 ? layoutId : R.layout.single_page_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // These fields are set before super.onCreate so that getLayoutResId and
            // shouldApplyTheme already see the values passed in.
            disableRemoteTheme = getIntent().getBooleanExtra("disable_remote_theme", false);
            fragmentClassName = getIntent().getStringExtra("fragment_class_name");
            String color = getIntent().getStringExtra("activity_headbar_bgcolor");
            String textColor = getIntent().getStringExtra("activity_headbar_forecolor");
            try {
                // Both colors are parsed in one try. A missing or malformed value in either one
                // resets both to 0.
                headbarColor = Color.parseColor(color);
                headbarTextColor = Color.parseColor(textColor);
            } catch (Exception e) {
                headbarColor = 0;
                headbarTextColor = 0;
                LogUtil.e("颜色设置有误，请检查");
                e.printStackTrace();
            }
            darkStatusIcon = getIntent().getBooleanExtra("activity_statusbar_icon_dark", false);
            layoutId = getIntent().getIntExtra("activity_layout_id", R.layout.single_page_activity);
            layoutName = getIntent().getStringExtra("activity_layout_name");

            // Without a fragment class there is nothing to show, so the activity closes right
            // after super.onCreate.
            if (CommonTextUtils.isBlank(fragmentClassName)) {
                NavigationHelper.showToast(this, "目标Class为空，无法继续，请检查设置.");
                finish();
                super.onCreate(savedInstanceState);
                return;
            }

            fragmentTag = getIntent().getStringExtra("fragment_tag");
            if (CommonTextUtils.isBlank(fragmentTag)) {
                // For example, the class name "a.b.Foo" gives the tag "a.b.Foo_tag", so each class
                // gets a stable tag when none is passed.
                fragmentTag = fragmentClassName + "_tag";
            }
            fragmentArgs = getIntent().getBundleExtra("fragment_args");
            // When fragment_args is missing or empty, the whole extras bundle is used instead, so
            // the fragment also receives these configuration keys.
            if (fragmentArgs == null || fragmentArgs.size() == 0) {
                fragmentArgs = getIntent().getExtras();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        super.onCreate(savedInstanceState);
        // init runs only after super.onCreate has finished the base activity's setup.
        init();
    }


}
