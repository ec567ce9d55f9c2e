/*
 * Home tab activity. On create it takes the cached bottom-tab list and drawer menu. If the tab
 * list is empty, it shows a blocking loading dialog whose show listener fetches the menu and later
 * calls initAll; otherwise it calls initAll at once. initAll wires the header buttons, hot-keyword
 * marquee, side drawer, location tab and bottom tabs. A single location tab is kept in step across
 * menuData, tabViewModel and bottomTabLayout through locateTabIndex, which survives recreation via
 * the saved bundle. Two back presses within two seconds exit.
 */
package cn.melrenia.qjm.ui;

import android.app.Dialog;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import config.AppConfig;
import config.FloatButtonConfig;

import app.config.FragmentConfig;
import app.config.FragmentType;

import hotkey.HotKeyList;
import hotkey.HotKeyword;

import geo.location.LocationInfo;

import app.menu.model.ItemList;
import app.menu.model.MenuNodeList;
import app.menu.model.StateIcon;

import app.menu.model.MenuNode;

import permission.PermissionHelper;

import app.model.post.PostItem;
import app.model.post.PostItemBase;

import app.user.model.LoginSession;

import tab.TabItem;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.ImageLoader;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.database.executer.EntityExecutor;
import cn.melrenia.qjm.ui.base.DefaultTabActivity;
import cn.melrenia.qjm.update.AppUpdateManager;

import com.amap.api.location.AMapLocationClient;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.cxmax.library.FloatingView;
import com.google.android.material.tabs.TabLayout;
import com.mikepenz.materialdrawer.holder.ImageHolder;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.mikepenz.materialdrawer.model.ExpandableBadgeDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.SectionDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.sunfusheng.marqueeview.MarqueeView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.xutils.common.util.LogUtil;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class Main extends DefaultTabActivity
{
    /**
     * Created in onCreate and used by onPostCreate, which asks it to check for updates only on a
     * fresh start.
     */
    private AppUpdateManager updateManager;
    /**
     * Bottom-tab nodes. It is package-visible so MainConfigCallback can fill it after a fetch.
     * loadLocationTab edits its item list in place.
     */
    MenuNodeList menuData;
    /**
     * Drawer entries. When this is null or has no items, setupDrawer returns before building
     * anything.
     */
    PostItemBase menuConfig;
    @ViewInject(R.id.main_hot_news)
    private MarqueeView hotNewsView;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private MaterialDrawerSliderView drawerSlider;
    private View headerView; //菜单栏头像布局
    /**
     * Header button image; onThemeChanged swaps it between the placeholder and the user's avatar.
     */
    private ImageView avatarView;
    /**
     * Time of the last back press that showed the exit toast. Because it starts at 0, the first
     * press always shows the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * Index of the inserted location tab, shared by menuData's items and the tab bar; -1 means
     * none. It is written to the saved bundle and read back in onCreate.
     */
    private int locateTabIndex = -1;

    /**
     * Bound by the xUtils Event annotation to the left header button; it opens the user centre
     * with no extras.
     */
    @Event(value = { R.id.index_head_left })
    private void btn_LeftClick(View v) {

        NavigationHelper.startActivityWithExtras(this,UserCenter.class,null);
    }
    /**
     * Without a logged-in user, only the login dialog is shown; otherwise the publish page opens
     * in a titled web window.
     */
    private void onPublishClick(View v) {
        if(!appContext.hasLoginUser ()) {
            NavigationHelper.showUserLoginDialog (this,fragmentManager);
        }else{
            NavigationHelper.openWebPage(this,"https://h5.cityportal.example/#/publish/article","我要投稿");
        }
    }
    /**
     * Does nothing unless locating is allowed. It observes the location LiveData for this
     * activity's lifecycle, and each emission rebuilds the location tab. Any previous tab is taken
     * out first, then a region node matching the location is looked up and placed near the middle
     * of the bar.
     */
    private void loadLocationTab(){
        if(appContext.canLocate()) {
            appContext.getLocationLiveData().observe(this,new Observer<LocationInfo>() {
                @Override
                public void onChanged(@Nullable LocationInfo locationInfo) {
                    // The region node list comes from the cache. A null location, or a missing or
                    // empty region list, leaves the tabs untouched.
                    ItemList<? extends MenuNode> bean =  appContext.getXsqCache();
                    if (locationInfo==null || bean==null
                            || CommonTextUtils.isCollectionEmpty(bean.getItems())) {
                        return;
                    }
                    // When locating fails, the old district tab is removed from the data list and
                    // the view model, with the same index for both; the view model's removal
                    // observer takes it off the tab bar.
                    if (!locationInfo.isComplete()) {
                        //未获取到地址
                        if (locateTabIndex >= 0) {
                            menuData.getItems().remove(locateTabIndex);
                            tabViewModel.removeTabs(locateTabIndex);
                        }
                        // Reset even when no tab was present, so a later success always starts
                        // from "no location tab".
                        locateTabIndex = -1;
                    } else {
                        //获取到地址
                        if (locateTabIndex >= 0) {
                            // On success the old tab is also removed before a new one is added, so
                            // at most one location tab exists.
                            menuData.getItems().remove(locateTabIndex);
                            tabViewModel.removeTabs(locateTabIndex);
                            locateTabIndex = -1;
                        }
                        // With no bottom tabs there is nowhere to insert, so the old tab is
                        // dropped and nothing replaces it.
                        if(menuData==null || menuData.getSize()<=0){
                            return;
                        }
                        // Stays empty when the district is blank. Blank tab names are skipped
                        // below, so an empty address can then match only through the target-area
                        // branch.
                        String address = "";
                        if (!CommonTextUtils.isBlank(locationInfo.getDistrict())) {
                            address = locationInfo.getDistrict();
                        }
                        MenuNode node = null;
                        String regionTabName = "";
                        // Each node's name is resolved in order: title text, then display title,
                        // then name. A node without a title uses its display title alone. The
                        // first matching node wins.
                        for (MenuNode regionTab : bean.getItems()) {
                            if(regionTab.getTitle()!=null){
                                regionTabName = regionTab.getTitle().getText();
                                if(CommonTextUtils.isBlank(regionTabName)){
                                    regionTabName = regionTab.getDisplayTitle();
                                }
                                if (CommonTextUtils.isBlank(regionTabName)) {
                                    regionTabName = regionTab.getName();
                                }
                            } else {
                                regionTabName = regionTab.getDisplayTitle();
                            }
                            if (CommonTextUtils.isBlank(regionTabName)) {
                                LogUtil.e("有县市区节点未设置全称导致，跳过与定位节点匹配.");
                                continue;
                            }
                            // Inside the target area the district is ignored and only the tab with
                            // this fixed title matches. Outside it, the tab whose name equals the
                            // located district, ignoring case, matches.
                            if (locationInfo.isInTargetArea() && regionTabName.equalsIgnoreCase("经开区")) {
                                //设置了经开区，判断是否与经开区标签匹配
                                node = regionTab;
                                break;
                            } else if(!locationInfo.isInTargetArea() && address.equalsIgnoreCase(regionTabName)){
                                //判断是否与定位到的区县匹配
                                node = regionTab;
                                break;
                            }
                        }

                        // The matched node is rewritten: it gets the location icon, and its source
                        // becomes an activity config that opens NewWindowMain with the node's
                        // original arguments.
                        if (node != null) {
                            node.setIcon(new StateIcon("http://www.cityportal.example/app_config/icon/menu/v4/location.svg", ""));
                            Bundle bundle = node.getSource().getArguments();
                            FragmentConfig regionFragmentConfig = new FragmentConfig(FragmentType.ACTIVITY);
                            regionFragmentConfig.setClassName(NewWindowMain.class.getName());
                            regionFragmentConfig.getArguments().putAll(bundle);
                            // The window title is read here, before the next line overwrites the
                            // title text with the resolved name.
                            regionFragmentConfig.getParams().put("windowtitle", node.getTitle() != null ? node.getTitle().getText() : regionTabName);
                            if (node.getTitle() != null) {
                                node.getTitle().setText(regionTabName);
                            }
                            node.setSource(regionFragmentConfig);
                            // Middle of the current bar, by integer division. With 5 tabs, 5 / 2 =
                            // 2, so the location tab becomes the third tab.
                            locateTabIndex = (bottomTabLayout.getTabCount() / 2);
                            // The same index is used for the data list and the view model. The
                            // view model's added-tab observer then inserts the tab into the bar at
                            // locateTabIndex.
                            menuData.getItems().add(locateTabIndex, node);
                            tabViewModel.addTab(locateTabIndex, node);
                        }
                    }
                }
            });
        }
    }
    /**
     * The loading dialog cannot be cancelled. Its show listener starts the fetch, so on this path
     * initAll runs later from MainConfigCallback and not here.
     */
    private void checkMenuAndInit(Bundle savedInstanceState){
        //当无需更新标签栏时，直接初始化菜单
        if(menuData==null || CommonTextUtils.isCollectionEmpty(menuData.getItems())){
            LogUtil.e("获取到的菜单栏数据为空，开始从主页更新");
            //标签栏数据为空时，从服务器获取数据，加载栏目首页面
            Dialog loadingDialog = DialogUtils.createLoadingDialog(this,"正在获取数据，请稍后");
            loadingDialog.setCancelable(false);
            loadingDialog.setOnShowListener(new MainShowListener(this,savedInstanceState));
            loadingDialog.show();
        } else {
            initAll(savedInstanceState);
        }
    }
    /**
     * Each added TabItem becomes a custom tab view built from its title and icon. The tab is
     * inserted at the current locateTabIndex field, not at a position carried by the item.
     */
    private void observeTabChanges(){
        tabViewModel.getAddedTabs().observe(this, new Observer<TabItem>() {
            @Override
            public void onChanged(TabItem tabItem) {
                if(tabItem!=null) {
                    View tabView = createTabView(tabItem.getTitle(),tabItem.getIcon());
                    TabLayout.Tab customTabView = bottomTabLayout.createTab(tabItem.getFragmentConfig().getClassName(),tabItem.getArgs(),tabItem.getFragmentConfig(),tabView);
                    bottomTabLayout.addTab(customTabView, locateTabIndex);
                }
            }
        });
    }
    private void observeTabRemovals(){
        // Indexes are applied in the order given, and each removal shifts the later tabs down.
        // Afterwards location stops and the LiveData is set to null; loadLocationTab's observer
        // returns at once on null.
        tabViewModel.getRemovedPositions().observe(this, new Observer<int[]>() {
            @Override
            public void onChanged(int[] indexes) {
                if(indexes!=null) {
                    for (int index : indexes) {
                        bottomTabLayout.removeTabAt(index);
                    }
                    locateTabIndex = -1;
                    appContext.stopLocation(false);
                    appContext.getLocationLiveData().setValue(null);
                }
            }
        });
    }
    /**
     * Drops the expired rows of the entity database on every create. A failure is only printed so
     * that startup goes on.
     */
    private void clearDatabase(){
        try {
            EntityExecutor.getInstance().clearExpired();
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * Package-visible so MainConfigCallback can call it after a fetch. bindViews must come first
     * because setupDrawer needs the drawer views it finds. menuData must be non-null here, since
     * its items are read directly.
     */
    final void initAll(Bundle savedInstanceState){
        bindViews();
        setupHotKeywords();
        setupDrawer(savedInstanceState);
        loadLocationTab();
        setupTabs(menuData.getItems());
    }
    /**
     * Baidu statistics are authorized, and browse mode is off, only when the policy is agreed. MAC
     * collection is always disabled. The push id and the start call happen only after agreement.
     */
    private void initStatistics(){
        StatService.setAuthorizedState(appContext, appContext.isPolicyAgreed());
        StatService.enableDeviceMac(appContext,false);
        StatService.browseMode(!appContext.isPolicyAgreed());
        if(appContext.isPolicyAgreed()) {
            StatService.setPushId(this,MtjConfig.PushPlatform.ALIYUN, appContext.getPushId());//启动推送服务
            StatService.start(this);
        }
    }
    /**
     * The floating button is shown only when both the cached config and the view exist and the
     * config marks the button visible. In every other case the view, if present, is hidden.
     */
    private void setupFloatingView(){
        AppConfig config = appContext.getCachedConfig();
        final FloatingView floatView = (FloatingView) findViewById(R.id.float_view);
        if(config!=null && floatView!=null) {
            final FloatButtonConfig navItem = config.getFloatButton();
            if (navItem != null && navItem.isVisible()) {
                floatView.setVisibility(View.VISIBLE);
                final ImageLoader loader = new ImageLoader(this);
                loader.load(floatView, navItem.getImageUrl());
                floatView.setClickListener(new FloatingView.ClickListener() {
                    @Override
                    public void onClick(View vw) {
                        // When the button requires login and nobody is logged in, the login dialog
                        // and a toast are shown and the target is not opened.
                        if (navItem.isLoginRequired() && !appContext.hasLoginUser()) {
                            //系统配置了需要登陆
                            NavigationHelper.showUserLoginDialog(Main.this, fragmentManager);
                            NavigationHelper.showToast(appContext,"请先登录");
                            return;
                        }
                        NavigationHelper.openTarget(Main.this, navItem.getTarget(),null);
                    }

                    @Override
                    public void onRelease() {
                        // Clears the Glide request for the view when the floating view is
                        // released.
                        Glide.with(Main.this).clear(floatView);
                    }
                });
            } else {
                floatView.setVisibility(View.GONE);
            }
        } else {
            if(floatView!=null){
                floatView.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Loads the cached hot-keyword list under a fixed key. Any exception, such as a missing list,
     * is only logged and leaves the marquee unchanged.
     */
    private void setupHotKeywords(){
        try {
            HotKeyList hotData = (HotKeyList) skinManager.loadObject("HotKeyWordsList");
            // The count is only a capacity hint; the loop below fills the list.
            List<String> newsArray = new ArrayList<>(hotData.getCount());
            for (HotKeyword newsItem : hotData.getItems()) {
                newsArray.add(newsItem.getKeyword());
            }
            hotNewsView.startWithList(newsArray, R.anim.anim_bottom_in, R.anim.anim_top_out);
            // With no keywords, a tap anywhere on the marquee opens search with an empty keyword.
            // With keywords, the whole-view listener is cleared and each item opens search with
            // its own text.
            if(CommonTextUtils.isCollectionEmpty(newsArray)){
                hotNewsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        NavigationHelper.openSearch(Main.this,"",false);
                    }
                });
            } else {
                hotNewsView.setOnClickListener(null);
                hotNewsView.setOnItemClickListener(new MarqueeView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(int position, TextView textView) {
                        if (textView != null) {
                            String keyword = textView.getText()!=null?String.valueOf(textView.getText()):"";
                            NavigationHelper.openSearch(Main.this,keyword,true);
                        }
                    }
                });
            }
        } catch (Exception ex){
            ex.printStackTrace();
            LogUtil.e("处理热词出错了："+ex.getMessage());
        }
    }
    /**
     * On denial, the locate display is turned off and the AMap privacy agreement is withdrawn. On
     * grant, privacy is marked as shown and agreed before the locate display is turned on.
     */
    private void requestLocationPermission(){
        PermissionHelper.requestPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied() {
                appContext.setLocateDisplay(false);
                AMapLocationClient.updatePrivacyAgree(Main.this,false);
                NavigationHelper.showToast(appContext,"用户未同意定位权限.");
            }

            @Override
            public void onGranted() {
                AMapLocationClient.updatePrivacyShow(Main.this,true,true);
                AMapLocationClient.updatePrivacyAgree(Main.this,true);
                appContext.setLocateDisplay(true);
            }
        },"获取定位权限说明：提供根据您当前所处地理位置，提供快捷浏览当前所在区县信息的功能.",false,appContext.locationPermissions);
    }
    /**
     * Needs the drawer views found by bindViews and a non-empty menuConfig; otherwise it returns
     * without touching the drawer.
     */
    private void setupDrawer(Bundle savedInstanceState){
        if(drawerLayout==null || drawerSlider==null){
            return;
        }
        if(menuConfig==null || CommonTextUtils.isCollectionEmpty(menuConfig.getItems())) {
            return;
        }
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.material_drawer_open, R.string.material_drawer_close);
        drawerToggle.setDrawerIndicatorEnabled(false);
        List<PostItem> menuItems = menuConfig.getItems();
        int size = menuItems.size();
        List<IDrawerItem<?>> stickyItems = new ArrayList<IDrawerItem<?>>();
        List<IDrawerItem<?>> drawerItems = new ArrayList<IDrawerItem<?>>();
        for(int i=0;i<size;i++) {
            PostItem data = menuItems.get(i);
            int id = data.getId();
            String text = data.getText();
            String desc = data.getSubtitle();
            boolean disabled = !data.isEnabled();
            // Three cases. An enabled, childless, unpinned item becomes a section header. An
            // enabled, unpinned item with children becomes an expandable item. Every other item,
            // whether disabled or pinned, becomes a primary item.
            if (data.isEnabled() && !data.hasChildren() && !data.isPinned()) {
                //一般栏目
                SectionDrawerItem item = new SectionDrawerItem();
                item.setName(new StringHolder(data.getDisplayTitle()));
                item.setIdentifier(data.getId());
                item.setEnabled(!disabled);
                item.setTag(data);
                item.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.normal_dark_text_color)));
                drawerItems.add(item);
            } else if(data.isEnabled() && data.hasChildren() && !data.isPinned()){
                //可展开并可见的栏目
                ExpandableBadgeDrawerItem item = new ExpandableBadgeDrawerItem();
                item.setName(new StringHolder(data.getDisplayTitle()));
                item.setEnabled(!disabled);
                item.setIdentifier(id);
                item.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.normal_dark_text_color)));
                item.setTag(data);
                item.setIcon(new ImageHolder(R.drawable.ic_add_24));
                if (!CommonTextUtils.isBlank(data.getText()))
                    item.setBadge(new StringHolder(data.getText()));
                for (PostItem curLst : data.getItems()) {
                    SecondaryDrawerItem curItem = new SecondaryDrawerItem();
                    curItem.setName(new StringHolder(curLst.getDisplayTitle()));
                    // Children sit one level below their expandable parent.
                    curItem.setLevel(item.getLevel() + 1);
                    curItem.setIcon(new ImageHolder(R.drawable.ic_dot_24));
                    curItem.setDescription(new StringHolder(curLst.getSubtitle()));
                    curItem.setIdentifier(curLst.getId());
                    curItem.setEnabled(!curLst.isEnabled());
                    curItem.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.normal_dark_text_color)));
                    if (!CommonTextUtils.isBlank(curLst.getText()))
                        curItem.setBadge(new StringHolder(curLst.getText()));
                    curItem.setTag(curLst);
                    item.withSubItems(curItem);
                }
                drawerItems.add(item);
            } else {
                PrimaryDrawerItem item = new PrimaryDrawerItem();
                item.setName(new StringHolder(data.getDisplayTitle()));
                item.setIdentifier(data.getId());
                item.setEnabled(disabled);
                item.setTextColor(ColorStateList.valueOf(getResources().getColor(R.color.normal_dark_text_color)));
                item.setTag(data);

                if (!CommonTextUtils.isBlank(text))
                    item.setBadge(new StringHolder(text));
                if (!CommonTextUtils.isBlank(desc))
                    item.setDescription(new StringHolder(desc));

                // Pinned items go to the sticky list, which the slider shows apart from the
                // scrolling items.
                if (!data.isPinned()) {
                    drawerItems.add(item);
                } else {
                    stickyItems.add(item);
                }
            }
        }
        drawerSlider.getItemAdapter().add(drawerItems);
        drawerSlider.setStickyDrawerItems(stickyItems);
        // Inflated only once and then reused if setupDrawer runs again.
        if(headerView==null) {
            headerView = getLayoutInflater().inflate(R.layout.left_menu_header,null);
        }
        drawerSlider.setHeaderView (headerView);
        drawerSlider.setOnDrawerItemClickListener((view, drawerItem, position) ->
                onDrawerItemClick(view,drawerItem,position));
        // Lets the slider restore its own state from the saved bundle.
        drawerSlider.setSavedInstance(savedInstanceState);
    }
    /**
     * Finds the header, drawer slider and drawer layout views. setupHotKeywords may later replace
     * the marquee item listener set here.
     */
    private void bindViews(){
        avatarView = (ImageView) findViewById(R.id.index_head_left);
        drawerSlider = (MaterialDrawerSliderView) findViewById(R.id.slider);
        drawerLayout = (DrawerLayout) findViewById(R.id.root);
        hotNewsView.setOnItemClickListener(new MarqueeView.OnItemClickListener()
        {
            @Override
            public void onItemClick(int position, TextView textView) {
                if (textView != null) {
                    String keyword = textView.getText()!=null?String.valueOf(textView.getText()):"";
                    NavigationHelper.openSearch(Main.this,keyword,true);
                }
            }
        });
        ImageButton btn = (ImageButton)findViewById(R.id.index_head_right);
        btn.setOnClickListener(v -> onPublishClick(v));
        setupFloatingView();
    }
    @Override
    public void onConfigurationChanged (
            final @NonNull @NotNull Configuration newConfig ) {
        super.onConfigurationChanged(newConfig);
        // The toggle exists only after setupDrawer ran with a non-empty menu, hence the null
        // check.
        if(drawerToggle!=null)
            drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * A back press during full-screen video only leaves full screen. Otherwise a press more than
     * 2000 ms after the last recorded one shows a toast and records the time. Example: presses at
     * 10000 ms (last 0) toast, at 11500 ms (1500 ms gap) exit, at 12500 ms (2500 ms gap) toast
     * again. Exiting closes the drawer and clears the xUtils and Glide memory caches. A failure
     * while clearing is printed and finish still runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
        {
            if (GSYVideoManager.isFullState(this)) {
                GSYVideoManager.backFromWindowFull(this);
            } else {
                if(System.currentTimeMillis()-lastBackPressTime>2000) {
                    Toast.makeText(getApplicationContext()
                            , "再按一次退出"+this.getString(R.string.app_name)
                            , Toast.LENGTH_SHORT).show();
                    lastBackPressTime = System.currentTimeMillis();
                    return true;
                }
                try {
                    if(drawerSlider !=null) {
                        drawerSlider.getDrawerLayout().closeDrawers();
                    }
                    x.image().clearMemCache();
                    Glide.get(this).clearMemory();
                    Glide.get(appContext).clearMemory();
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    /**
     * Any item other than an expandable one closes the drawer. An expanded item returns true as
     * handled. Otherwise the item's PostItem tag, which setupDrawer sets on every item, opens its
     * source in a new window, and the method returns false.
     */
    private Boolean onDrawerItemClick(View view, IDrawerItem<?> drawerItem, Integer position){
        if(!(drawerItem instanceof ExpandableBadgeDrawerItem)){
            drawerSlider.getDrawerLayout().closeDrawers();
        }
        if(drawerItem!=null){
            if (drawerItem.isExpanded()) {
                return true; //标记父级项已经处理
            }
            PostItem itemData = (PostItem)drawerItem.getTag();
            if(itemData.getSource()!=null){
                NavigationHelper.openNewWindow(this,itemData,itemData.getDisplayTitle());
            }
        }
        return false; //未处理
    }
    @Override
    protected void onRestart(){
        super.onRestart();
        // Restarts location, which onPause stopped.
        appContext.startLocation();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restored records whether the activity is being recreated; onPostCreate uses it to skip
        // the update check.
        if(savedInstanceState!=null) {
            restored = true;
        } else {
            restored = false;
        }
        // The cache is used only when the fields are still unset.
        if(menuData==null) {
            menuData = appContext.getThemeFromCache();
        }
        if(menuConfig==null) {
            menuConfig = appContext.getCatalogMenuBean();
        }

        // Either builds everything now or shows the loading dialog and builds later.
        checkMenuAndInit(savedInstanceState);
        bindHeadButtons();
        appContext.initMobSdk();
        updateManager = new AppUpdateManager(this);
        appContext.initUserInfo();
        initStatistics();
        if(savedInstanceState!=null) {
            // Reads back the saved location-tab index, defaulting to -1 when none was saved.
            locateTabIndex = savedInstanceState.getInt("locateTabNodeIndex", -1);
        }
        observeTabChanges();
        observeTabRemovals();
        // The permission is requested only for this channel, with locate display enabled and the
        // policy agreed.
        if(appContext.isQjChannel() && appContext.isLocateDisplayEnabled()&&appContext.isPolicyAgreed())
            requestLocationPermission();
        clearDatabase();
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The update check runs only on a fresh start, not when the activity is recreated from
        // saved state.
        if(!restored || savedInstanceState==null){
            updateManager.checkUpdate(false);
        }
    }
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored so onCreate can read the location-tab index back after recreation.
        outState.putInt("locateTabNodeIndex", locateTabIndex);
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the app context's config and memory caches when this activity is destroyed.
        appContext.resetConfig();
        appContext.clearMemory();
    }
    @Override
    protected boolean useThemeObserver() {
        return true;
    }
    @Override
    protected void onThemeChanged(LoginSession session) {
        if(avatarView!=null) {
            if (session == null || !session.isValid()) {
                ImageLoader loader = new ImageLoader(this);
                loader.showPlaceholder(avatarView, R.drawable.avatar);
                return;
            }
            String avatar = session.getUserInfo().getAvatar();
            if (CommonTextUtils.isBlank(avatar)) {
                return;
            }

            int imageSize = getResources().getDimensionPixelSize(R.dimen.main_header_icon_size);
            //获取图片路径
            String imgUrl = new ImageUrlBuilder()
                    .thumbnailUrl(avatar, imageSize, imageSize);
            ImageLoader loader = new ImageLoader(this);
            loader.loadWithPlaceholder(avatarView, R.drawable.avatar, imgUrl);
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the activity from showing an options menu.
        return false;
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (drawerToggle != null) {
            // Brings the drawer toggle indicator in line with the drawer's current open or closed
            // state.
            drawerToggle.syncState();
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.main2;
    }

    /**
     * Open to MainConfigCallback (same package), which selects the first tab once the fetched
     * menu is in place.
     */
    @Override
    protected void selectDefaultTab() {
        // With Setting's "remember last tab" on, the first tab selected is the one last chosen.
        if (bottomTabLayout != null && bottomTabLayout.getSelectedTabPosition() < 0 && appContext.hasBottomIndexState()) {
            lastTabIndex = appContext.getBottomIndexState();
        }
        super.selectDefaultTab();
    }

    @Override
    protected void onPause() {
        super.onPause();
        appContext.stopLocation(false);
        if (appContext.hasBottomIndexState()) {
            appContext.resetBottomIndexState(currentTabIndex);
        }
    }
}
