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
import androidx.fragment.app.p;
import androidx.lifecycle.f;
import androidx.lifecycle.g;
import androidx.lifecycle.i;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.compotent.MyBottomTabLayout;
import cn.melrenia.qjm.model.config.ContentConfig;
import cn.melrenia.qjm.model.tab.FooterItem;
import cn.melrenia.qjm.model.tab.TabIcon;
import cn.melrenia.qjm.model.tab.TabInfo;
import cn.melrenia.qjm.model.tab.TabPage;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;
import cn.melrenia.qjm.ui.fragment.IndexFragment;
import cn.melrenia.qjm.ui.fragment.IndexWebViewFragment;
import cn.melrenia.qjm.util.StringUtil;
import cn.melrenia.qjm.util.ToastUtils;

import com.bumptech.glide.c_2;
import com.bumptech.glide.j;
import com.bumptech.glide.load.o.q;
import com.google.android.material.tabs.TabLayout;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * Base activity for a bottom bar whose items each host either one fragment or a view-pager
 * fragment of several pages. Call setupTabs, setItemProvider and one addTabProvider per bottom
 * item before initBottomTabs, because buildTabs reads all of them by bottom index.
 */
public abstract class BaseTabableActivity<T extends TabPage> extends BaseActivity {
    /**
     * Index传参说明，itemProvider的index为tablayout中的项目index,tabProvider的的index为每个底部栏项目的片段标签index
     *
     */
    public interface ItemProvider<T extends FooterItem> {
        /**
         * Returns the bottom item at a bottom-bar index; a null result stops buildTabs early and
         * leaves the remaining items unbuilt.
         */
        T getItem(int index);
    }

    /**
     * Supplies the pages inside one bottom item; index is the bottom item and tabIndex is the page
     * inside it.
     */
    public interface TabProvider {
        @NonNull String getTabTitle(int index, int tabIndex);
        int getTabId(int index, int tabIndex);
        /**
         * Only index 0 is asked for during buildTabs; a null result makes the fragment class come
         * from the item's config.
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
     * -1 until onCreate, which always sets it to at least 0 on a fresh start. It is what
     * onSaveInstanceState stores as "bottomIndex".
     */
    protected int currentIndex=-1;
    /**
     * The tab that selectCurrentTab aims for; it is reset to 0 when it is not below the tab count.
     */
    protected int selectedIndex=0;
    private int tabCount=0;
    protected MyBottomTabLayout tabLayout;
    private List<TabProvider> tabProviders=new ArrayList<>();
    private ItemProvider<?> itemProvider;
    protected String fragmentTagPrefix;
    private j<BitmapDrawable> iconRequest;
    private androidx.lifecycle.h lifecycleObserver;
    @IdRes
    protected abstract int getLayoutId();
    @IdRes
    protected int getContentViewId(){return R.id.realcontent;}
    @IdRes
    protected int getTabLayoutId(){return R.id.tabhost;}
    protected abstract List<T> getTabItems(int index);

    protected void selectCurrentTab(){
        if (tabLayout!=null && tabLayout.getTabCount()>0) {
            // Selecting only on a mismatch keeps each resume from firing a fresh selection and
            // another fragment transaction.
            if(tabLayout.getSelectedTabPosition()!=Math.max(selectedIndex, 0)) {
                if (tabLayout.getTabCount()<=selectedIndex){
                    selectedIndex=0;
                }
                final TabLayout.g tab = tabLayout.x(Math.max(selectedIndex, 0));
                if(tab!=null) {
                    tab.l();
                }else{
                    LogUtil.e("底部tab对象为空，无法执行初始化操作");
                    CrashReport.postCatchedException(new RuntimeException("底部tab对象为空，无法执行初始化操作"));
                    ToastUtils.show(app,"发生未知错误，请重新启动App,如果无法解决，请到商店重新安装", 4000);
                }
            }
        }
    }

    private void initTabListener(){
        //监听底部条点击项的监听器
        TabLayout.d_2 tabSelectListener = new TabLayout.d_2() {
            @Override
            public void a(TabLayout.g tab) {
            }

            @Override
            public void b(TabLayout.g tab) {
                // An empty or missing tag means no fragment can be looked up, so this case is
                // reported instead of detached.
                if(tabLayout!=null && tab!=null && tab.h()!=null && !((String)tab.h()).equals("")){
                    String fragmentTag = (String) tab.h();
                    // Tabs bound to a tab target have no fragment of their own, so there is
                    // nothing to detach or attach.
                    if(!tabLayout.hasTabTarget(fragmentTag)) {
                        p ft = fragmentManager.j();
                        Fragment fragment = fragmentManager.Z(fragmentTag);
                        if (fragment != null) {
                            ft.l(fragment);
                            try {
                                // Committing after state has been saved throws
                                // IllegalStateException; it is logged rather than rethrown so a
                                // tab switch during recreation cannot crash.
                                ft.j();
                            }catch (IllegalStateException e){
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+isRenter+","+e.getMessage());
                            }
                        }
                    }
                    updateTabStyle(tab.f());
                }else{
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:"+tabLayout+",tab:"+tab+",isRenter: "+isRenter));
                }
            }

            @Override
            public void c(TabLayout.g tab) {
                if (tabLayout!=null && tab!=null) {
                    String fragmentTag;
                    // A null tag becomes "", so the lookup below finds nothing and a new fragment
                    // is created under the empty tag.
                    if (tab.h() == null) {
                        fragmentTag = "";
                    } else {
                        fragmentTag = (String) tab.h();
                    }
                    if (!tabLayout.hasTabTarget(fragmentTag)) {
                        if(app.hasBottomIndexState()){
                            app.resetBottomIndexState(currentIndex);
                        }
                        p ft = fragmentManager.j();
                        //恢复或创建fragment
                        Fragment fragment = fragmentManager.Z(fragmentTag);
                        if (fragment == null) {
                            // The fragment is created through the manager's factory from the class
                            // stored on the tab, and the tab's stored Bundle becomes its
                            // arguments.
                            fragment = fragmentManager.i0().a(BaseTabableActivity.this.getClassLoader(),
                                    tabLayout.getCurrentTabFragmentClassName().getName());
                            //加上参数
                            fragment.n1(tabLayout.getCurrentTabFragmentClassArg());
                            ft.b(getContentViewId(), fragment, fragmentTag);
                            try {
                                ft.j();
                            }catch (IllegalStateException e){
                                e.printStackTrace();
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+isRenter+","+e.getMessage());
                            }
                        } else if (fragment.R()) {
                            ft.g(fragment);
                            try {
                                ft.j();
                            }catch (IllegalStateException e) {
                                e.printStackTrace();
                                LogUtil.e("提交fragment事务出错了，是否重进入?"+isRenter+","+e.getMessage());
                            }
                        }
                        if(fragment instanceof BaseViewPagerFragment) {
                            bindFragmentProvider(tab.f(),(BaseViewPagerFragment)fragment);
                        }
                        // selectedIndex follows currentIndex here so a later resume re-selects the
                        // tab the user picked.
                        currentIndex = tab.f();
                        updateTabStyle(selectedIndex=currentIndex);
                    }
                }else{
                    CrashReport.postCatchedException(new RuntimeException("捕获到不应该出现的NullPoint bottombar:"+tabLayout+" ,tab:"+tab+",isRenter: "+isRenter));
                }
            }
        };
        // Old listeners are cleared first so calling this again does not add a second listener.
        tabLayout.n();
        tabLayout.c(tabSelectListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        x.view().inject(this);
        if(isRenter){
            // On recreation the saved index wins; selectedIndex is clamped to 0 in case -1 was
            // saved before any tab was selected.
            currentIndex=savedInstanceState.getInt("bottomIndex");
            selectedIndex=Math.max(currentIndex,0);
        }else{
            currentIndex=getIntent().getIntExtra("bottomIndex",0);
            // A negative extra is clamped, so currentIndex is never below 0 after a fresh start.
            currentIndex=Math.max(currentIndex,0);
        }
        if (iconRequest == null) {
            iconRequest = ((j) ((j) c_2.w(this).j(BitmapDrawable.class)
                    .T(R.drawable.default_placeholder_pic))
                    .h(R.drawable.error))
                    .u0(new com.bumptech.glide.q.e_2<BitmapDrawable>() {
                        @Override
                        public boolean b(@Nullable q e, Object model, com.bumptech.glide.q.j.j<BitmapDrawable> target, boolean isFirstResource) {
                            ((ImageView) ((com.bumptech.glide.q.j.f) target).j()).setLayerType(View.LAYER_TYPE_NONE, null);
                            return false;
                        }

                        @Override
                        public boolean a(BitmapDrawable resource, Object model, com.bumptech.glide.q.j.j<BitmapDrawable> target, com.bumptech.glide.load.a_2 dataSource, boolean isFirstResource) {
                            ((ImageView) ((com.bumptech.glide.q.j.f) target).j()).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                            updateTabStyle(selectedIndex);
                            return false;
                        }
                    });
        }
        registerLifecycleObserver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared bottom index state so the next launch does not restore this activity's
        // tab.
        app.resetBottomIndexState(0);
        if(lifecycleObserver!=null){
            a().c(lifecycleObserver);
        }
        if(tabLayout!=null) {
            // The clears below can meet fields that are still null, for example when buildTabs
            // never ran; the NullPointerException is swallowed and teardown simply stops at that
            // point.
            try{
                tabLayout.n();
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
     * Inflated with no parent, so the layout's own params apply once the tab takes the view.
     * updateTabStyle later reads child 0 as the icon and child 1 as the label and uses the TabInfo
     * tag on the label, so this layout's child order matters.
     */
    private View createTabView(int index, TabInfo tabInfo, TabIcon tabIconInfo) {
        View view = getLayoutInflater().inflate(R.layout.main_footerbar_item, null);
        // 创建自定义视图
        if(tabIconInfo!=null&&tabInfo!=null) {
            ImageView imgView = (ImageView) view.findViewById(R.id.tab_img);
            if(!StringUtil.isEmpty(tabIconInfo.getIconUrl())) {
                imgView.setVisibility(View.VISIBLE);
                iconRequest.w0(tabIconInfo.getIconUrl())
                        .s0(imgView);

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
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        return this;
    }

    /**
     * 初始化底部栏条目
     * @param count 底部栏条目数
     */
    private void initTabs(int count){
        bindTabLayout(getTabLayoutId());
        setTabCount(count);
    }

    /**
     * 构造底部栏
     */
    private void buildTabs() throws RuntimeException {
        // A bar that already has tabs, for example after a repeat call, is reported and left as it
        // is rather than getting duplicate tabs.
        if(tabLayout!=null && tabLayout.getTabCount()!=0){
            //不再生成底部栏
            LogUtil.e("在生成底部栏项目时，发现底部栏已经有条目了!");
            CrashReport.postCatchedException(new RuntimeException("在生成底部栏项目时，发现底部栏已经有条目了.isRenter: "+isRenter+", 含有条目个数："+tabLayout.getTabCount()+","+tabTitles.size()));
            return;
        }
        // The tag prefix follows the form the support library uses for pager fragments. Example: a
        // layout id of 100 and an item id of 7 give "android:switcher:100:7".
        fragmentTagPrefix="android:switcher:"+ tabLayout.getId()+":";
        fragmentClassNames=new SparseArray<>(tabCount);
        fragmentArgs=new SparseArray<>(tabCount);
        tabTitles=new SparseArray<>(tabCount);
        tabIds=new SparseArray<>(tabCount);
        Bundle argsCombine=new Bundle();
        // A bar with a single item is hidden, but its tab is still built and its fragment still
        // shown.
        if (tabCount==1){
            tabLayout.setVisibility(View.GONE);
        }
        try {
            initTabListener();
            //初始化底部栏
            for (int tabIndex = 0; tabIndex < tabCount; tabIndex++) {
                //获取tab含有的条目List
                List<T> itemList = getTabItems(tabIndex);
                FooterItem bottomInfo=itemProvider.getItem(tabIndex);
                if(bottomInfo==null){
                    return;
                }
                ContentConfig info=bottomInfo.getConfig();
                if(info==null){
                    return;
                }
                int defSelectedIndex=0;
                // On a restored activity the saved index is kept instead of the configured
                // default.
                if(bottomInfo.isDefaultSelected() && !isRenter){
                    //没有恢复状态
                    selectedIndex=tabIndex;
                }
                //主fragment基本参数
                argsCombine.clear();
                //获取底部栏项目配置参数，并在片段间共享
                argsCombine.putAll(info.getArgs());
                TabProvider provider = tabProviders.get(tabIndex);
                int length=itemList.size();
                List<String> a=new ArrayList<>(length);
                List<Bundle> b=new ArrayList<>(length);
                List<String> c=new ArrayList<>(length);
                List<Integer> d=new ArrayList<>(length);
                argsCombine.putInt("itemCount",itemList.size());
                argsCombine.putInt("bottomBarIndex",tabIndex);

                for (int i=0;i<length;i++){
                    TabPage item=itemList.get(i);
                    ContentConfig itemInfo=item.getConfig();
                        if (itemInfo != null && itemInfo.getTarget() != null && itemInfo.isCustomFragment()) {
                            //自定义fragment
                            a.add(itemInfo.getTarget().getClassName());
                            b.add(itemInfo.getArgs());
                        }else if(itemInfo!=null){
                            if(itemInfo.getParams().containsKey("url")){
                                a.add(IndexWebViewFragment.class.getName());
                            }else {
                                a.add(IndexFragment.class.getName());
                            }
                            // Only pages built from the default classes get the shared bottom-item
                            // arguments; custom fragments get just their own arguments.
                            b.add((Bundle) argsCombine.clone());
                        }
                        // The default-selected page index is written into argsCombine only after
                        // the earlier pages' Bundles were cloned, so only later clones and the
                        // tab's own Bundle carry it.
                        if(item instanceof FooterItem && ((FooterItem) item).isDefaultSelected()){
                            if(i!=0){
                                defSelectedIndex=i;
                                argsCombine.putInt("defSelectTabIndex",defSelectedIndex);
                            }
                        }
                        c.add(provider.getTabTitle(tabIndex, i));
                        d.add(provider.getTabId(tabIndex, i));
                }
                // Added after the page loop, so only the bottom tab's Bundle carries the item
                // object, not the page Bundles.
                argsCombine.putSerializable("_object",bottomInfo);
                fragmentClassNames.put(tabIndex,a);
                fragmentArgs.put(tabIndex,b);
                tabTitles.put(tabIndex,c);
                tabIds.put(tabIndex,d);

                View tabCustomView=createTabView(tabIndex,bottomInfo.getTabInfo(),bottomInfo.getTabIcon());
                //tabTag作为fragment标签用于定位
                String tabTag = fragmentTagPrefix+bottomInfo.getId();
                if (!info.isSinglePage() && !info.isExternalPage()) {
                    BaseViewPagerFragment viewPagerFragment=provider.getFragment(0);
                    Class clazz;
                    if(viewPagerFragment != null){
                        clazz=viewPagerFragment.getClass();
                    }else {
                        //尝试获取直接获取ViewPager fragment类
                        String fragmentClsName = info.getTarget().getClassName();
                        // An instance is built here only to check its type; it is not attached.
                        Fragment fragment = BaseFragment.instantiateFragment(fragmentManager, this, fragmentClsName, argsCombine);
                        if (!(fragment instanceof BaseViewPagerFragment)) {
                            fragmentClsName = DefaultViewPagerTabFragment.class.getName();
                        }
                        if (!StringUtil.isEmpty(fragmentClsName)) {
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
                    TabLayout.g newTab= tabLayout.createTab(clazz,tabTag,(Bundle)argsCombine.clone(),tabCustomView);
                    tabLayout.f(newTab, false);
                }else{
                    // Single and external pages use a plain Fragment class and rely on the bound
                    // target instead.
                    TabLayout.g newTab=tabLayout.createTab(Fragment.class,tabTag,(Bundle)argsCombine.clone(),tabCustomView);
                    tabLayout.f(newTab, false);
                    tabLayout.bindTabTarget(newTab, info.getTarget());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("在处理底部栏打开的时候出错了:"+e.getMessage()+",如果重复出现，请删除app重新安装最新版");
            // Only the message is kept, so the cause's stack trace is not carried into the thrown
            // exception.
            throw new RuntimeException(e.getMessage());
        } finally {
            // Cleared on every exit, including the early returns, so nothing stale stays in the
            // shared Bundle.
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
     * index is the bottom-bar index; the provider reads the per-item lists that buildTabs stored
     * under it.
     */
    private void bindFragmentProvider(final int index, BaseViewPagerFragment fragment){
        if(fragment==null){
            return;
        }
        // A fragment that already has a provider, such as one re-attached, only refreshes its
        // tabs.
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


    private void registerLifecycleObserver(){
        if(lifecycleObserver!=null){
            a().c(lifecycleObserver);
            lifecycleObserver=null;
        }
        lifecycleObserver=new g() {
            @Override
            public void d(@NonNull i owner, @NonNull f.a_2 event) {
                // Acts on any lifecycle event while the state is at least RESUMED, so the
                // selection can run more than once per resume.
                if (BaseTabableActivity.this.a().b().a(f.b_2.RESUMED)) {
                    selectCurrentTab();
                }
            }
        };
        a().a(lifecycleObserver);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("bottomIndex",currentIndex);
        // Written before super so the index is in the Bundle that the framework saves.
        super.onSaveInstanceState(outState);
    }

    private void updateTabStyle(int selectIndex){
        try {
            TabLayout.g tab=tabLayout.x(selectIndex);
            if(tab!=null) {
                ImageView ig = (ImageView) ((ViewGroup) tab.d()).getChildAt(0);
                TextView tv = (TextView) ((ViewGroup) tab.d()).getChildAt(1);

                Object tag = tv.getTag();
                String selectedColor = null;
                String colorNormal = null;
                if (tag != null && tag instanceof TabInfo) {
                    TabInfo tabInfo = (TabInfo) tag;
                    selectedColor = tabInfo.getSelectedColor();
                    colorNormal = tabInfo.getNormalColor();
                }
                Drawable cover = ig.getDrawable();
                int tintColor;
                if (!StringUtil.isEmpty(selectedColor)) {
                    // An unparseable color string throws IllegalArgumentException here; the catch
                    // below reports it and leaves the tab unstyled.
                    tintColor = app.adjustColor(Color.parseColor(selectedColor));
                }else{
                    tintColor = app.adjustColor(getResources().getColor(R.color.colorPrimary));
                }
                if (tab.j()) {//判断是否选择
                    if(cover!=null){
                        // SRC_ATOP recolors the icon's opaque pixels in the selected color;
                        // unselected icons get DST_ATOP with a neutral mask color instead.
                        cover.mutate().setTintMode(PorterDuff.Mode.SRC_ATOP);
                        cover.mutate().setTint(tintColor);
                    }
                    tv.setTextColor(tintColor);

                } else {
                    if(cover!=null) {
                        cover.mutate().setTintMode(PorterDuff.Mode.DST_ATOP);
                        if(app.isDarkMode()) {
                            cover.mutate().setTint(getResources().getColor(R.color.darkmode_picture_mask_color));
                        }else{
                            cover.mutate().setTint(getResources().getColor(R.color.normal_background));
                        }
                    }
                    if (!StringUtil.isEmpty(colorNormal)) {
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
            CrashReport.putUserData(this,"isRenter",String.valueOf(isRenter));
            CrashReport.postCatchedException(e);
        }
    }
}
