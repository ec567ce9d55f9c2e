/*
 * Base activity with a bottom tab bar in which every non-custom tab shows a fragment in the
 * content container. Selecting a tab finds that tab's fragment by tag, creating it from the tab
 * layout's current fragment class and arguments, or attaching and showing a stored one;
 * unselecting hides or detaches it according to an app setting. onCreate restores the selected
 * index from saved state or the intent, builds one shared Glide request for tab icons, sets up the
 * tab layout, and registers a lifecycle observer that selects the default tab once started.
 * createTabView uses that shared request, so it depends on onCreate having run.
 */
package cn.melrenia.qjm.ui.base;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.menu.model.StateIcon;
import app.menu.model.TextStyle;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import org.xutils.common.util.LogUtil;

/**
 * 基础TAB底部菜单栏界面基类
 */

public abstract class BaseTabActivity extends BaseActivity {
    /**
     * 底部菜单栏组件
     */
    protected MyBottomTabLayout bottomTabLayout;
    /**
     * 当前程序切换到了哪一个图标
     */
    protected int currentTabIndex = -1;
    /**
     * The index selectDefaultTab selects; kept equal to currentTabIndex on each fragment tab
     * selection and reset to 0 when out of range.
     */
    protected int lastTabIndex = 0;

    /**
     * Glide的图标加载请求
     */
    private RequestBuilder<BitmapDrawable> drawableRequest;

    /**
     * Kept so observeLifecycle can replace it and onDestroy can remove it.
     */
    private LifecycleObserver lifecycleObserver;

    /**
     * 装饰设置TabListener
     */
    private void setupTabListener() {
        // Fragments are keyed by the tab's tag, so a tab's tag must match the tag its fragment was
        // added under.
        final TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A null bar or tab is reported to the crash service and the selection is ignored.
                if (bottomTabLayout == null || tab == null) {
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:" + bottomTabLayout + " ,tab:" + tab + ",isRenter: " + restored));
                    return;
                }
                String tag = "";
                if (tab.getTag() != null) {
                    tag = (String) tab.getTag();
                }
                // Custom tabs skip fragment handling entirely and leave currentTabIndex and
                // lastTabIndex unchanged.
                if (!bottomTabLayout.isCustomTab((String) tab.getTag())) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    androidx.fragment.app.Fragment frag = fragmentManager.findFragmentByTag(tag);
                    if (frag == null) {
                        // Class and arguments are taken from the tab layout's current tab, which
                        // is the newly selected one during this callback.
                        frag = fragmentManager.getFragmentFactory().instantiate(getClassLoader(), bottomTabLayout.getCurrentTabFragmentClassName().getName());
                        // 把图标的对应链接的参数替换到对应Fragment的参数中
                        frag.setArguments(bottomTabLayout.getCurrentTabFragmentClassArg());
                        // Added under the tab's tag so later findFragmentByTag calls, here and in
                        // onTabUnselected, find this instance.
                        fragmentTransaction.add(getContentId(), frag, tag);
                        try {
                            fragmentTransaction.commit();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + restored + "," + e.getMessage());
                        }
                    } else {
                        // Undoes whichever of detach or hide onTabUnselected applied earlier.
                        if (frag.isDetached()) {
                            fragmentTransaction.attach(frag);
                        }
                        if (frag.isHidden()) {//show隐藏的fragment
                            fragmentTransaction.show(frag);
                        }
                        try {
                            fragmentTransaction.commit();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + restored + "," + e.getMessage());
                        }
                    }
                    currentTabIndex = tab.getPosition();
                    lastTabIndex = currentTabIndex;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Unlike onTabSelected, a missing or empty tag is treated as an error here, since
                // there is no fragment tag to look up.
                if (bottomTabLayout == null || tab == null || tab.getTag() == null || ((String) tab.getTag()).equals("")) {
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:" + bottomTabLayout + ",tab:" + tab + ",isRenter: " + restored));
                    return;
                }
                String tag = (String) tab.getTag();
                if (!bottomTabLayout.isCustomTab((String) tab.getTag())) {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    androidx.fragment.app.Fragment frag = fragmentManager.findFragmentByTag(tag);
                    if (frag != null) {
                        // hide keeps the fragment's view alive; detach destroys the view but keeps
                        // the fragment, which onTabSelected later re-attaches.
                        if (appContext.isRetainTabFragment()) {
                            fragmentTransaction.hide(frag);
                        } else {
                            fragmentTransaction.detach(frag);
                        }
                        try {
                            fragmentTransaction.commit();
                        } catch (IllegalStateException e) {
                            LogUtil.e("提交fragment事务出错了，是否重进入?" + restored + "," + e.getMessage());
                        }
                    }
                }
            }
        };
        // Clearing first means repeat calls leave exactly one listener on the bar.
        bottomTabLayout.clearOnTabSelectedListeners();
        // Tab切换监听事件
        bottomTabLayout.addOnTabSelectedListener(tabListener);
    }

    private void initTabLayout() {
        // TabLayout组件引用
        bottomTabLayout = findViewById(getTabLayoutId());

        // Fixed mode shares the bar's width among all tabs instead of letting the row scroll.
        bottomTabLayout.setTabMode(MyBottomTabLayout.MODE_FIXED);
        //设置Tab监听器
        setupTabListener();
    }

    /**
     * Any earlier observer is removed first, so only one is registered. The new one calls
     * selectDefaultTab on each event received while the state is at least STARTED; repeat calls
     * are harmless because selectDefaultTab does nothing when the wanted tab is already selected.
     */
    private void observeLifecycle() {
        //如果生命周期观察者已存在，则将其移除
        if (this.lifecycleObserver != null) {
            getLifecycle().removeObserver(lifecycleObserver);
            this.lifecycleObserver = null;
        }
        //创建新的生命周期观察者
        lifecycleObserver = new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source,
                                       @NonNull Lifecycle.Event event) {
                if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    selectDefaultTab();
                }
            }
        };

        //将新的生命周期观察者添加到生命周期管理器中
        getLifecycle().addObserver(lifecycleObserver);
    }

    /**
     * 创建BottomTab的视图
     *
     * @param textStyle 相应的TAB字体样式
     * @param icon      相应的TAB图标
     * @return 视图对象
     */
    protected View createTabView(TextStyle textStyle, StateIcon icon) {
        // Image-only mode, using a separate layout, applies when there is no text style or it is
        // set not to display.
        boolean isImageMode = textStyle == null || !textStyle.isDisplay();
        View tabRoot;
        if (isImageMode) { //只显示图标
            tabRoot = (View) getLayoutInflater().inflate(R.layout.main_footerbar_image_item, null);
        } else { //文字和图标都显示
            tabRoot = (View) getLayoutInflater().inflate(R.layout.main_footerbar_item, null);
        }
        ImageView tabIcon = tabRoot.findViewById(R.id.tab_img);
        TextView tabText = tabRoot.findViewById(R.id.tab_txt);
        //获取动态菜单TAB的字体颜色
        String selectedTextColor = textStyle != null ? textStyle.getSelectedColor() : "";
        String normalTextColor = textStyle != null ? textStyle.getNormalColor() : "";
        // Colours come from the style's strings when not blank and from app resources otherwise;
        // the selected colour then passes through the theme, and dark mode replaces it with
        // colorPrimary.
        int selectColor = !CommonTextUtils.isBlank(selectedTextColor) ? Color.parseColor(selectedTextColor) : getResources().getColor(R.color.colorPrimary);
        int normalColor = !CommonTextUtils.isBlank(normalTextColor) ? Color.parseColor(normalTextColor) : getResources().getColor(R.color.normal_dark_text_color);
        selectColor = appContext.getThemeColor(selectColor);
        //夜间模式使用主色
        if (appContext.isDarkMode()) {
            selectColor = getResources().getColor(R.color.colorPrimary);
        }
        //设置文字颜色选择器，选中色和默认色
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}};
        int colors[] = new int[]{selectColor, normalColor};
        ColorStateList textColorStateList = new ColorStateList(states, colors);

        tabText.setTextColor(textColorStateList);//设置文字颜色
        // Only SVG icons are tinted with the text colours so they follow selection; other icon
        // formats keep their own colours.
        if (FileUtils.getFileExtension(icon.getNormalUrl()).equalsIgnoreCase("svg")) {
            tabIcon.setImageTintList(textColorStateList);
        }

        if (!CommonTextUtils.isBlank(icon.getNormalUrl())) {
            tabIcon.setVisibility(View.VISIBLE);
            // Goes through the shared request from onCreate, so a failed load shows the error
            // drawable.
            drawableRequest.load(icon.getNormalUrl()).into(tabIcon);//装载图标
        } else {
            tabIcon.setVisibility(View.GONE);
        }

        tabIcon.setTag(icon);
        // textStyle is only dereferenced when not in image mode, which guarantees it is non-null
        // there.
        tabText.setText(isImageMode ? "" : textStyle.getDisplayText());
        tabText.setTag(textStyle);

        return tabRoot;
    }

    /**
     * 选择默认的TAB
     */
    protected void selectDefaultTab() {
        // Example: lastTabIndex 3 with two tabs gives a count of 2, which is at most 3, so the
        // index resets to 0 and tab 0 is selected. Math.max keeps a negative index at 0.
        TabLayout tabLayout = bottomTabLayout;
        if (tabLayout != null && tabLayout.getTabCount() > 0) {
            if (bottomTabLayout.getSelectedTabPosition() != Math.max(lastTabIndex, 0)) {
                if (bottomTabLayout.getTabCount() <= lastTabIndex) {
                    lastTabIndex = 0;
                }
                TabLayout.Tab bottomTabItemCilcked = bottomTabLayout.getTabAt(Math.max(lastTabIndex, 0));
                if (bottomTabItemCilcked != null) {
                    bottomTabItemCilcked.select();
                } else {
                    LogUtil.e("底部tab对象为空，无法执行初始化操作");
                    CrashReport.postCatchedException(new RuntimeException("底部tab对象为空，无法执行初始化操作"));
                    NavigationHelper.showToastDuration(appContext, "发生未知错误，请重新启动App,如果无法解决，请到商店重新安装", 4000);
                }
            }
        }
    }

    /**
     * Activity被建立时要执行的代码
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (restored) {
            // currentTabIndex may have been saved as -1 when no tab had been selected, hence the
            // clamp for lastTabIndex.
            currentTabIndex = savedInstanceState.getInt("bottomIndex");
            lastTabIndex = Math.max(currentTabIndex, 0);//保持一致
        } else {
            // 从其它Activity进入时，根据传入的参数确定底部栏应该选中的图标
            try {
                // A missing extra defaults to 0 and negative values are raised to 0.
                currentTabIndex = Math.max(getIntent().getIntExtra("bottomIndex", 0), 0);
                lastTabIndex = currentTabIndex;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        //匹配出错的图标
        if (drawableRequest == null) {
            // One builder serves every tab icon. A successful load switches the view to a software
            // layer and a failure sets no layer; returning false leaves Glide's normal display of
            // the image or error drawable in place.
            drawableRequest = Glide.with(this).as(BitmapDrawable.class).error(R.drawable.error).listener(
                    new RequestListener<BitmapDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<BitmapDrawable> target,
                                                    boolean isFirstResource) {
                            ImageView imageView = (ImageView) ((ViewTarget<?, ?>) target).getView();
                            imageView.setLayerType(View.LAYER_TYPE_NONE, null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(BitmapDrawable resource, Object model,
                                                       Target<BitmapDrawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            ImageView imageView = (ImageView) ((ViewTarget<?, ?>) target).getView();
                            //加载成功后使用软件图层绘制
                            imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            return false;
                        }
                    });
        }
        // The tab layout must exist before the lifecycle observer can call selectDefaultTab.
        initTabLayout();
        //监听Lifecycle以选择默认的Tab
        observeLifecycle();
    }

    /**
     * 声明Activity销毁要执行的代码
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //清理生命周期观察者(多增加一层保护)
        if (this.lifecycleObserver != null) {
            getLifecycle().removeObserver(lifecycleObserver);
        }
        //清理TabSelected Listener和Glide的加载请求
        try {
            // A NullPointerException here, such as from a bar that was never found, is swallowed
            // so destruction continues.
            bottomTabLayout.clearOnTabSelectedListeners();
            bottomTabLayout = null;
            drawableRequest = null;
        } catch (NullPointerException e) {
        }
    }

    /**
     * 保存当前底部栏选中的位置
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Read back in onCreate when the activity is restored.
        outState.putInt("bottomIndex", currentTabIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * 获取内容容器的ID
     */
    @IdRes
    protected int getContentId() {
        // Container that tab fragments are added to; subclasses may override it to use a different
        // container.
        return R.id.realcontent;
    }

    /**
     * 获取底部导航栏组件的ID(子类可覆盖)
     */
    @IdRes
    protected int getTabLayoutId() {
        // Looked up by initTabLayout; subclasses whose layout uses another id override this.
        return R.id.tabhost;
    }
}
