/*
 * Builds a bottom tab bar from menu nodes and swaps content fragments in one container as tabs are
 * selected. A subclass calls setupTabs, setItemProvider, addTabProvider once per tab and then
 * initBottomTabs, in that order. buildTabs fills four SparseArrays keyed by bottom-tab index with
 * the class names, arguments, titles and ids of each tab's inner pages, and adds one custom tab
 * view per tab. Selecting a tab adds or reattaches the fragment tagged on it and gives a
 * BaseViewPagerFragment a provider that reads those arrays; unselecting detaches it. The selected
 * index survives recreation under "bottomIndex" and is reapplied whenever the lifecycle reaches
 * RESUMED.
 */
package cn.melrenia.qjm.ui.base;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import app.config.FragmentConfig;
import app.config.FragmentType;
import app.menu.model.MenuNode;
import app.menu.model.StateIcon;
import app.menu.model.TextStyle;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;
import cn.melrenia.qjm.ui.fragment.IndexFragment;
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * T is the node type returned by getTabItems; buildTabs also relies on iconRequest, which onCreate
 * creates, so tabs must be built after super.onCreate.
 */
public abstract class BaseTabableActivity<T extends MenuNode> extends BaseActivity {
    /**
     * Index传参说明，itemProvider的index为tablayout中的项目index,tabProvider的的index为每个底部栏项目的片段标签index
     *
     */
    public interface ItemProvider<T extends MenuNode> {
        /**
         * Returns the bottom-bar node for a tab index; a null result makes buildTabs stop adding
         * tabs at that index.
         */
        T getItem(int index);
    }

    /**
     * One provider per bottom tab, read by position from tabProviders, so there must be at least
     * as many providers as tabCount or buildTabs fails.
     */
    public interface TabProvider {
        /**
         * index is the bottom tab and tabIndex the inner page; the result is stored in tabTitles
         * for the content provider.
         */
        @NonNull String getTabTitle(int index, int tabIndex);
        int getTabId(int index, int tabIndex);
        /**
         * Only called with 0; a non-null result fixes the container class of the tab instead of
         * the configured one.
         */
        @Nullable BaseViewPagerFragment getFragment(int index);
    }

    /**
     * 底部选项按钮配置数据
     */
    protected SparseArray<List<Bundle>> fragmentArgs=null;
    protected SparseArray<List<String>> fragmentClassNames=null;
    protected SparseArray<List<String>> tabTitles=null;
    protected SparseArray<List<Integer>> tabIds=null;
    /**
     * Bottom tab whose fragment was last shown; -1 until onCreate, and saved as "bottomIndex".
     */
    protected int currentIndex=-1;
    /**
     * Tab that selectCurrentTab selects on resume; buildTabs may move it to a node marked
     * selected.
     */
    protected int selectedIndex=0;
    private int tabCount=0;
    protected MyBottomTabLayout tabLayout;
    /**
     * Providers in bottom-tab order, filled through addTabProvider.
     */
    private List<TabProvider> tabProviders=new ArrayList<>();
    private ItemProvider<?> itemProvider;
    /**
     * Takes the form "android:switcher:<tab layout id>:" once buildTabs runs.
     */
    protected String fragmentTagPrefix;
    /**
     * Shared Glide request for tab icons, so every icon uses the same placeholder, error image and
     * listener.
     */
    private RequestBuilder<BitmapDrawable> iconRequest;
    private LifecycleObserver lifecycleObserver;
    /**
     * Layout passed to setContentView; it must contain both the content container and the tab
     * layout.
     */
    @IdRes
    protected abstract int getLayoutId();
    /**
     * Container that tab fragments are added to.
     */
    @IdRes
    protected int getContentViewId(){return R.id.realcontent;}
    @IdRes
    protected int getTabLayoutId(){return R.id.tabhost;}
    /**
     * Pages shown inside bottom tab index; the list size sets how many pages and how many titles
     * and ids are collected.
     */
    protected abstract List<T> getTabItems(int index);

    /**
     * Does nothing if there are no tabs or the wanted tab is already selected. A negative
     * selectedIndex is used as 0, and one past the last tab is reset to 0: with 3 tabs and
     * selectedIndex 4, tab 0 is selected. tab.select() fires onTabSelected, which shows the
     * fragment.
     */
    protected void selectCurrentTab(){
        if (tabLayout!=null && tabLayout.getTabCount()>0) {
            if(tabLayout.getSelectedTabPosition()!=Math.max(selectedIndex, 0)) {
                if (tabLayout.getTabCount()<=selectedIndex){
                    selectedIndex=0;
                }
                final TabLayout.Tab tab = tabLayout.getTabAt(Math.max(selectedIndex, 0));
                // A null tab at a valid position is reported and the user sees a 4000 ms toast
                // instead of a crash.
                if(tab!=null) {
                    tab.select();
                }else{
                    LogUtil.e("底部tab对象为空，无法执行初始化操作");
                    CrashReport.postCatchedException(new RuntimeException("底部tab对象为空，无法执行初始化操作"));
                    NavigationHelper.showToastDuration(appContext,"发生未知错误，请重新启动App,如果无法解决，请到商店重新安装", 4000);
                }
            }
        }
    }

    /**
     * Clearing first leaves this listener as the only one, so calling this again does not switch
     * fragments twice.
     */
    private void initTabListener(){
        //监听底部条点击项的监听器
        TabLayout.OnTabSelectedListener tabSelectListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tag is the fragment tag; a missing or empty tag is only reported.
                if(tabLayout!=null && tab!=null && tab.getTag()!=null && !((String)tab.getTag()).equals("")){
                    String fragmentTag = (String) tab.getTag();
                    // Custom tabs have no fragment of their own, so only the style is updated.
                    if(!tabLayout.isCustomTab(fragmentTag)) {
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                        if (fragment != null) {
                            // Detach keeps the instance in the fragment manager, so the next
                            // selection can reattach it instead of creating it anew.
                            ft.detach(fragment);
                            try {
                                // commit throws IllegalStateException once state is saved; the
                                // exception is logged and the detach is lost.
                                ft.commit();
                            }catch (IllegalStateException e){
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+restored+","+e.getMessage());
                            }
                        }
                    }
                    // Restyles the tab being left with its normal colors.
                    updateTabStyle(tab.getPosition());
                }else{
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:"+tabLayout+",tab:"+tab+",isRenter: "+restored));
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tabLayout!=null && tab!=null) {
                    String fragmentTag;
                    // A null tag becomes "" so the lookup below still works.
                    if (tab.getTag() == null) {
                        fragmentTag = "";
                    } else {
                        fragmentTag = (String) tab.getTag();
                    }
                    // Custom tabs do not switch fragments and leave currentIndex unchanged.
                    if (!tabLayout.isCustomTab(fragmentTag)) {
                        if(appContext.hasBottomIndexState()){
                            // Receives the index from before this selection, since currentIndex is
                            // updated only at the end.
                            appContext.resetBottomIndexState(currentIndex);
                        }
                        FragmentTransaction ft = fragmentManager.beginTransaction();
                        //恢复或创建fragment
                        Fragment fragment = fragmentManager.findFragmentByTag(fragmentTag);
                        // First visit: class and arguments come from what the tab layout holds for
                        // the current tab, as passed to addTab in buildTabs.
                        if (fragment == null) {
                            fragment = fragmentManager.getFragmentFactory().instantiate(BaseTabableActivity.this.getClassLoader(),
                                    tabLayout.getCurrentTabFragmentClassName().getName());
                            //加上参数
                            fragment.setArguments(tabLayout.getCurrentTabFragmentClassArg());
                            ft.add(getContentViewId(), fragment, fragmentTag);
                            try {
                                ft.commit();
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+restored+","+e.getMessage());
                            }
                        } else if (fragment.isDetached()) {
                            ft.attach(fragment);
                            try {
                                ft.commit();
                            }catch (IllegalStateException e) {
                                e.printStackTrace();
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+restored+","+e.getMessage());
                            }
                        }
                        // Runs on every selection; bindFragmentProvider only refreshes if a
                        // provider is already set.
                        if(fragment instanceof BaseViewPagerFragment) {
                            bindFragmentProvider(tab.getPosition(),(BaseViewPagerFragment)fragment);
                        }
                        currentIndex = tab.getPosition();
                        // Both indexes follow the selection, so a later resume or save keeps this
                        // tab.
                        updateTabStyle(selectedIndex=currentIndex);
                    }
                }else{
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:"+tabLayout+" ,tab:"+tab+",isRenter: "+restored));
                }
            }
        };
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.addOnTabSelectedListener(tabSelectListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        x.view().inject(this);
        if(restored){
            currentIndex=savedInstanceState.getInt("bottomIndex");
            selectedIndex=Math.max(currentIndex,0);
        }else{
            currentIndex=getIntent().getIntExtra("bottomIndex",0);
            currentIndex=Math.max(currentIndex,0);
            selectedIndex=currentIndex;
        }
        if (iconRequest == null) {
            // On success the icon view gets a software layer and the selected tab is restyled, so
            // a newly loaded drawable also gets its tint; on failure the layer is reset. Returning
            // false lets Glide still set the image, and the cast holds because icons are loaded
            // into ImageViews.
            iconRequest = Glide.with(this).as(BitmapDrawable.class)
                    .placeholder(R.drawable.default_placeholder_pic)
                    .error(R.drawable.error)
                    .listener(new RequestListener<BitmapDrawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<BitmapDrawable> target, boolean isFirstResource) {
                            ((ImageView) ((ViewTarget<?, ?>) target).getView()).setLayerType(View.LAYER_TYPE_NONE, null);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(BitmapDrawable resource, Object model, Target<BitmapDrawable> target, DataSource dataSource, boolean isFirstResource) {
                            ((ImageView) ((ViewTarget<?, ?>) target).getView()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            updateTabStyle(selectedIndex);
                            return false;
                        }
                    });
        }
        registerLifecycleObserver();
    }

    @Override
    protected void onDestroy() {
        // Fields are released only if tabs were bound; the caught NullPointerException covers
        // arrays that buildTabs never created.
        super.onDestroy();
        appContext.resetBottomIndexState(0);
        if(lifecycleObserver!=null){
            getLifecycle().removeObserver(lifecycleObserver);
        }
        if(tabLayout!=null) {
            try{
                tabLayout.clearOnTabSelectedListeners();
                tabProviders.clear();
                tabProviders=null;
                itemProvider=null;
                fragmentArgs.clear();
                fragmentClassNames.clear();
                tabIds.clear();
                tabIds=null;
                tabTitles.clear();
                tabTitles=null;
                tabLayout=null;
                iconRequest=null;
            }catch (NullPointerException ignore){
            }
        }
    }

    /**
     * Inflated without a parent; views are filled only when both styles are present. The TextStyle
     * and StateIcon tags are read back by updateTabStyle, which also needs the ImageView and
     * TextView to stay children 0 and 1.
     */
    private View createTabView(int index, TextStyle tabInfo, StateIcon tabIconInfo) {
        View view = getLayoutInflater().inflate(R.layout.main_footerbar_item, null);
        // 创建自定义视图
        if(tabIconInfo!=null&&tabInfo!=null) {
            ImageView imgView = (ImageView) view.findViewById(R.id.tab_img);
            // A blank URL hides the icon so only the text remains.
            if(!CommonTextUtils.isBlank(tabIconInfo.getNormalUrl())) {
                imgView.setVisibility(View.VISIBLE);
                iconRequest.load(tabIconInfo.getNormalUrl())
                        .into(imgView);

            }else{
                imgView.setVisibility(View.GONE);
            }
            imgView.setTag(tabIconInfo);
            TextView tv = (TextView) view.findViewById(R.id.tab_txt);
            tv.setText(tabInfo.getText());
            tv.setTag(tabInfo);
        }
        return view;
    }

    private BaseTabableActivity bindTabLayout(@IdRes int layoutId) {
        tabLayout = findViewById(layoutId);
        // Fixed mode gives every tab an equal share of the width.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return this;
    }

    /**
     * 初始化底部栏条目
     * @param count 底部栏条目数
     */
    private void initTabs(int count){
        // Only binds the view and stores the count; tabs are built later by initBottomTabs.
        bindTabLayout(getTabLayoutId());
        setTabCount(count);
    }

    /**
     * 构造底部栏
     */
    private void buildTabs() throws RuntimeException {
        if(tabLayout!=null && tabLayout.getTabCount()!=0){
            //不再生成底部栏
            LogUtil.e("在生成底部栏项目时，发现底部栏已经有条目了!");
            CrashReport.postCatchedException(new RuntimeException("在生成底部栏项目时，发现底部栏已经有条目了.isRenter: "+restored+", 含有条目个数："+tabLayout.getTabCount()+","+tabTitles.size()));
            return;
        }
        fragmentTagPrefix="android:switcher:"+ tabLayout.getId()+":";
        fragmentClassNames=new SparseArray<>(tabCount);
        fragmentArgs=new SparseArray<>(tabCount);
        tabTitles=new SparseArray<>(tabCount);
        tabIds=new SparseArray<>(tabCount);
        Bundle argsCombine=new Bundle();
        // A single tab hides the bar but its fragment is still shown.
        if (tabCount==1){
            tabLayout.setVisibility(View.GONE);
        }
        try {
            initTabListener();
            //初始化底部栏
            for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
                //获取tab含有的条目List
                List<T> itemList = getTabItems(tabIndex);
                MenuNode bottomInfo=itemProvider.getItem(tabIndex);
                // A null node or config ends the loop, leaving fewer tabs than tabCount without an
                // error.
                if(bottomInfo==null){
                    return;
                }
                FragmentConfig info=bottomInfo.getSource();
                if(info==null){
                    return;
                }
                int defSelectedIndex=0;
                // Only on a fresh start; if several nodes are selected, the last one wins. After
                // recreation the saved index is kept.
                if(bottomInfo.isSelected() && !restored){
                    //没有恢复状态
                    selectedIndex=tabIndex;
                }
                //主fragment基本参数
                argsCombine.clear();
                //获取底部栏项目配置参数，并在片段间共享
                argsCombine.putAll(info.getArguments());
                TabProvider provider = tabProviders.get(tabIndex);
                int length=itemList.size();
                List<String> classNames=new ArrayList<>(length);
                List<Bundle> pageArgs=new ArrayList<>(length);
                List<String> titles=new ArrayList<>(length);
                List<Integer> ids=new ArrayList<>(length);
                // Tab-level keys are added before the page loop, so every default page sees them.
                argsCombine.putInt("itemCount",itemList.size());
                argsCombine.putInt("bottomBarIndex",tabIndex);

                // A FRAGMENT item with a non-blank class uses that class and its own arguments;
                // otherwise a web view if the params hold "url", else IndexFragment, with a
                // snapshot of argsCombine. Because the clone is taken here, with items 0 to 3 and
                // item 2 selected, pages 0 to 2 lack defSelectTabIndex while page 3 and the tab
                // bundle have it set to 2.
                for (int i=0;i<length;i++){
                    MenuNode item=itemList.get(i);
                    FragmentConfig itemInfo=item.getSource();
                        if (itemInfo != null && itemInfo.getType() == FragmentType.FRAGMENT && !CommonTextUtils.isBlank(itemInfo.getClassName())) {
                            //自定义fragment
                            classNames.add(itemInfo.getClassName());
                            pageArgs.add(itemInfo.getArguments());
                        }else{
                            if(itemInfo!=null && itemInfo.getParams().containsKey("url")){
                                classNames.add(IndexWebViewFragment.class.getName());
                            }else {
                                classNames.add(IndexFragment.class.getName());
                            }
                            pageArgs.add((Bundle) argsCombine.clone());
                        }
                        if(item.isSelected()){
                            // A selected first item sets no key, so 0 is the default selected
                            // page.
                            if(i!=0){
                                defSelectedIndex=i;
                                argsCombine.putInt("defSelectTabIndex",defSelectedIndex);
                            }
                        }
                        titles.add(provider.getTabTitle(tabIndex, i));
                        ids.add(provider.getTabId(tabIndex, i));
                }
                // Added after the page snapshots, so only the tab's own bundle carries the node.
                argsCombine.putSerializable("_object",bottomInfo);
                fragmentClassNames.put(tabIndex,classNames);
                fragmentArgs.put(tabIndex,pageArgs);
                tabTitles.put(tabIndex,titles);
                tabIds.put(tabIndex,ids);

                View tabCustomView=createTabView(tabIndex,bottomInfo.getTitle(),bottomInfo.getIcon());
                // FRAGMENT tabs use the provider's fragment class, else the configured class if an
                // instance of it is a BaseViewPagerFragment, else DefaultViewPagerTabFragment; a
                // missing class also falls back. Other types get Fragment.class and a touch
                // listener.
                if (info.getType() == FragmentType.FRAGMENT) {
                    BaseViewPagerFragment viewPagerFragment=provider.getFragment(0);
                    Class clazz;
                    if(viewPagerFragment != null){
                        clazz=viewPagerFragment.getClass();
                    }else {
                        //尝试获取直接获取ViewPager fragment类
                        String fragmentClsName = info.getClassName();
                        // The instance is made only to test its type and is not kept.
                        Fragment fragment = BaseFragment.instantiateFragment(fragmentManager, this, fragmentClsName, argsCombine);
                        if (!(fragment instanceof BaseViewPagerFragment)) {
                            fragmentClsName = DefaultViewPagerTabFragment.class.getName();
                        }
                        if (!CommonTextUtils.isBlank(fragmentClsName)) {
                            try {
                                clazz = Class.forName(fragmentClsName);
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                                LogUtil.e("初始化配置文件中的设置的ViewpagerFragment类出错：" + e.getMessage() + ",采用默认实现");
                                clazz=DefaultViewPagerTabFragment.class;
                            }
                        } else {
                            clazz=DefaultViewPagerTabFragment.class;
                        }
                    }
                    TabLayout.Tab newTab= tabLayout.addTab(clazz,(Bundle)argsCombine.clone(),info,tabCustomView);
                    // Added unselected; the first selection happens in selectCurrentTab on resume.
                    tabLayout.addTab(newTab, false);
                }else{
                    TabLayout.Tab newTab=tabLayout.addTab(Fragment.class,(Bundle)argsCombine.clone(),info,tabCustomView);
                    tabLayout.addTab(newTab, false);
                    tabLayout.setTabTouchListener(newTab, info);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:"+e.getMessage()+",如果重复出现，请删除app重新安装最新版");
            throw new RuntimeException(e.getMessage());
        } finally {
            argsCombine.clear();
        }
    }

    public void addTabProvider(TabProvider tabProvider){
        tabProviders.add(tabProvider);
    }
    public void setItemProvider(ItemProvider<?> itemProvider){
        this.itemProvider=itemProvider;
    }

    /**
     * The provider keeps the bottom index and reads the arrays at call time, so it sees the lists
     * built by buildTabs. A fragment that already has a provider is only refreshed.
     */
    private void bindFragmentProvider(final int index, BaseViewPagerFragment fragment){
        if(fragment==null){
            return;
        }
        if(fragment.getContentProvider()!=null){
            fragment.refreshTabs();
            return;
        }
        fragment.setContentProvider(new BaseViewPagerFragment.TabContentProvider() {
            @Override
            @NonNull
            public String getTitle(int tabIndex) {
                return tabTitles.get(index).get(tabIndex);
            }

            @Override
            public int getTabId(int tabIndex) {
                return tabIds.get(index).get(tabIndex);
            }

            @Override
            @NonNull
            public Bundle getArgs(int tabIndex) {
                return fragmentArgs.get(index).get(tabIndex);
            }

            @Override
            @NonNull
            public String getFragmentClassName(int tabIndex) {
                return fragmentClassNames.get(index).get(tabIndex);
            }
        });
        fragment.refreshTabs();
    }

    public void setupTabs(int count){
        initTabs(count);
    }

    protected BaseTabableActivity initBottomTabs(){
        buildTabs();
        return this;
    }

    private BaseTabableActivity setTabCount(int count){
        tabCount=count;
        return this;
    }


    /**
     * Replaces any earlier observer. On every lifecycle event while at least RESUMED the current
     * tab is reselected, so tabs built during onCreate are first selected on resume.
     */
    private void registerLifecycleObserver(){
        if(lifecycleObserver!=null){
            getLifecycle().removeObserver(lifecycleObserver);
            lifecycleObserver=null;
        }
        lifecycleObserver=new LifecycleEventObserver() {
            @Override
            public void onStateChanged(@NonNull LifecycleOwner owner, @NonNull Lifecycle.Event event) {
                if (BaseTabableActivity.this.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                    selectCurrentTab();
                }
            }
        };
        getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored before super so the saved state includes it.
        outState.putInt("bottomIndex",currentIndex);
        super.onSaveInstanceState(outState);
    }

    /**
     * Selected: icon tinted SRC_ATOP and text set to the selected color, or colorPrimary, both
     * passed through getThemeColor. Unselected: icon tinted DST_ATOP with a dark-mode or normal
     * mask and text set to the normal color or black_gray2. mutate keeps the tint off other views
     * that share the drawable state. Failures such as an unparsable color string are reported with
     * the index and restore flag.
     */
    private void updateTabStyle(int selectIndex){
        try {
            TabLayout.Tab tab=tabLayout.getTabAt(selectIndex);
            if(tab!=null) {
                ImageView ig = (ImageView) ((ViewGroup) tab.getCustomView()).getChildAt(0);
                TextView tv = (TextView) ((ViewGroup) tab.getCustomView()).getChildAt(1);

                Object tag = tv.getTag();
                String selectedColor = null;
                String colorNormal = null;
                if (tag != null && tag instanceof TextStyle) {
                    TextStyle tabInfo = (TextStyle) tag;
                    selectedColor = tabInfo.getSelectedColor();
                    colorNormal = tabInfo.getNormalColor();
                }
                Drawable cover = ig.getDrawable();
                int tintColor;
                if (!CommonTextUtils.isBlank(selectedColor)) {
                    tintColor = appContext.getThemeColor(Color.parseColor(selectedColor));
                }else{
                    tintColor = appContext.getThemeColor(getResources().getColor(R.color.colorPrimary));
                }
                if (tab.isSelected()) {//判断是否选择
                    if(cover!=null){
                        cover.mutate().setTintMode(PorterDuff.Mode.SRC_ATOP);
                        cover.mutate().setTint(tintColor);
                    }
                    tv.setTextColor(tintColor);

                } else {
                    if(cover!=null) {
                        cover.mutate().setTintMode(PorterDuff.Mode.DST_ATOP);
                        if(appContext.isDarkMode()) {
                            cover.mutate().setTint(getResources().getColor(R.color.darkmode_picture_mask_color));
                        }else{
                            cover.mutate().setTint(getResources().getColor(R.color.normal_background));
                        }
                    }
                    if (!CommonTextUtils.isBlank(colorNormal)) {
                        tv.setTextColor(Color.parseColor(colorNormal));
                    } else {

                        tv.setTextColor(getResources().getColor(R.color.black_gray2));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("更新底栏项，选择状态时出错了: "+e.getMessage());
            CrashReport.putUserData(this,"selectIndex",String.valueOf(selectIndex));
            CrashReport.putUserData(this,"isRenter",String.valueOf(restored));
            CrashReport.postCatchedException(e);
        }
    }
}
