/*
 * Activity base that shows web pages in fragments on its FragmentManager back stack, each tagged
 * and named by its URL. onCreate reads url, thumb, title and the menu flag from the intent extras
 * or the saved state. It closes at once when url is blank; otherwise it opens the first page,
 * unless the FragmentManager has already restored it. A lifecycle observer, added whenever a page
 * is opened, attaches the title listener and the image long-press handler on ON_START. Back goes
 * to the page's WebView first, then pops fragments, then finishes.
 */
package cn.melrenia.qjm.ui.base;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.compotent.webview.LollipopFixedWebView;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebHeaderMoreMenuFragment;
import cn.melrenia.qjm.ui.fragment.bottomsheet.WebPictureLongClickMenuFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;


import java.io.File;

import app.model.BaseModel;

public abstract class BaseWebViewActivity extends BaseActivity {
    /**
     * Read from the "showTopRightMenu" extra, default true; bindHeadButtons hides the button when
     * it is false.
     */
    protected boolean showTopRightMenu = true;
    protected String title;
    /**
     * Starts empty and onCreate replaces it with the extras or the saved state. It becomes the
     * arguments of new page fragments, and the long-press handler adds "img_url" to it.
     */
    protected Bundle args = new Bundle();
    protected String url;
    protected String thumbUrl;
    /**
     * Only the observer from the latest openUrl or initContent is held here, and onDestroy removes
     * that one.
     */
    protected LifecycleObserver lifecycleObserver;
    public ImageButton moreMenuButton;

    private void onMoreButtonClick(View v) {
        showMoreMenu();
    }

    /**
     * 返回用于承载网页的Fragment类
     */
    abstract protected Class getWebViewFragmentClass();

    public void openUrl(String url, String script, boolean replace) {
        Class fragmentClass = getWebViewFragmentClass();
        if (fragmentClass != null) {
            WebViewFragment fragment = null;
            // With replace a new fragment is built from args; without it, the fragment tagged with
            // this url is reused, and nothing happens if none exists.
            if (replace) {
                //创建新的Fragment
                fragment = (WebViewFragment) BaseFragment.newInstance(fragmentManager, this, fragmentClass, args);
            } else {
                //从堆栈中查找已有的Fragment
                Fragment f = fragmentManager.findFragmentByTag(url);
                if (f instanceof WebViewFragment) {
                    fragment = (WebViewFragment) f;
                }
            }
            if (fragment != null) {
                if (fragment.getArguments() != null) {
                    // Stores the requested URL under "url" in the fragment's arguments.
                    fragment.getArguments().putString("url", url);
                }
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // LifecycleRegistry replays the events up to the current state, so this observer
                // also sees ON_START at once when the activity is already started.
                lifecycleObserver = new LifecycleEventObserver() {
                    @Override
                    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                        if (event == Lifecycle.Event.ON_START) {
                            refreshTitle(false);
                            setupLongClickListener();
                        }
                    }
                };
                // 注册生命周期观察者
                this.getLifecycle().addObserver(lifecycleObserver);
                // Adds only a fragment that is not yet added, and reattaches a detached one, so a
                // reused fragment is never added twice.
                if (!fragment.isAdded()) {
                    ft.add(R.id.fragmentContent, fragment, url);
                }
                if (fragment.isDetached()) {
                    ft.attach(fragment);
                }
                // The back-stack entry is named with the url, which getCurrentFragment reads back
                // as the fragment tag.
                ft.addToBackStack(url);
                // Commits even after the state has been saved; such a transaction can be lost on
                // restore.
                ft.commitAllowingStateLoss();
                // commit runs asynchronously, so the script is set before the transaction
                // executes.
                fragment.setDestroyScript(script);
            }
        }
    }

    /**
     * 更新标题：clean为true时清空标题，否则为当前Fragment设置标题监听
     */
    protected void refreshTitle(boolean clean) {
        WebViewFragment currentFragment = getCurrentFragment();
        if (clean) {
            //清空标题
            this.titleView.setText("");
        } else {
            if (currentFragment != null) {
                currentFragment.setTitleListener(new WebViewFragment.TitleListener() {
                    private void requestTitleFocus() {
                        try {
                            titleView.requestFocus();
                        } catch (Exception e) {
                            // ignored
                        }
                    }

                    @Override
                    public void onTitleChanged(String title) {
                        if (titleView != null) {
                            // A non-blank windowTitle always wins over the page's own title; the
                            // page title is set only when it differs from the shown text.
                            if (!CommonTextUtils.isBlank(windowTitle)) {
                                titleView.setText(windowTitle);
                            } else if (!titleView.getText().equals(title)) {
                                titleView.setText(title);
                            }
                            // 延迟让标题获取焦点
                            titleView.postDelayed(() -> requestTitleFocus(), 1000L);
                        }
                    }
                });
            }
        }
    }

    public WebViewFragment getCurrentFragment() {
        String tag = null;
        // The top back-stack entry names the current page; with an empty stack the tag stays null
        // and no fragment is found.
        int count = this.fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            FragmentManager.BackStackEntry se = this.fragmentManager.getBackStackEntryAt(count - 1);
            tag = se.getName();
        }
        return findFragment(tag);
    }

    public WebViewFragment findFragment(String tag) {
        WebViewFragment fragment = null;
        // A blank or null tag returns null without a lookup.
        if (!CommonTextUtils.isBlank(tag)) {
            Fragment f = this.fragmentManager.findFragmentByTag(tag);
            if (f instanceof WebViewFragment) {
                fragment = (WebViewFragment) f;
            }
        }
        return fragment;
    }

    protected void initContent(Bundle savedInstanceState) {
        // Builds and opens the first page on a fresh start, or when the restored manager has no
        // fragment tagged with url. Otherwise the restored fragment is kept, and only the observer
        // is registered again.
        if (savedInstanceState == null || findFragment(url) == null) {
            prepareArguments();
        } else {
            // 已由FragmentManager恢复页面，只重新注册生命周期观察者
            LifecycleEventObserver observer = (source, event) -> {
                if (event == Lifecycle.Event.ON_START) {
                    refreshTitle(false);
                    setupLongClickListener();
                }
            };
            lifecycleObserver = observer;
            this.getLifecycle().addObserver(lifecycleObserver);
        }
    }


    protected void prepareArguments() {
        // These keys go into args, which openUrl hands to the new page fragment.
        args.putString("url", url);
        args.putString("windowtitle", windowTitle);
        args.putString("thumb", thumbUrl);
        openInitialPage();
    }

    protected void openInitialPage() {
        // The first page always gets a new fragment and no destroy script.
        openUrl(url, null, true);
    }

    /**
     * 展示更多菜单
     */
    public void showMoreMenu() {
        // The menu receives the title, URL and thumbnail as one serialized model in its own
        // bundle, separate from the args field.
        BaseModel news = new BaseModel();
        news.setTitle(title);
        news.setUrl(url);
        news.setImageUrl(thumbUrl);
        Bundle args = new Bundle();
        args.putSerializable("news", news);

        // Instantiated through the manager's FragmentFactory instead of a constructor.
        WebHeaderMoreMenuFragment moreMenuFragment = (WebHeaderMoreMenuFragment) fragmentManager.getFragmentFactory().instantiate(getClassLoader(), WebHeaderMoreMenuFragment.class.getName());
        moreMenuFragment.setArguments(args);
        moreMenuFragment.show(fragmentManager, "web_head_more_menu");
    }

    protected void setupLongClickListener() {
        // Looks up the page tagged with the activity's url field, not the top of the back stack.
        WebViewFragment fragment = findFragment(url);
        if (fragment != null) {
            if (fragment.getEnabled()) {
                WebView webView = fragment.getWebView();
                // Only a LollipopFixedWebView gets the handler.
                if (webView instanceof LollipopFixedWebView) {
                    webView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            WebView.HitTestResult result = webView.getHitTestResult();
                            // Hits that are not images return false, so the default long-press
                            // handling continues.
                            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE) {
                                String src = result.getExtra();
                                if (!CommonTextUtils.isBlank(src)) {
                                    args.putString("img_url", src);
                                    WebPictureLongClickMenuFragment dialogFragment = (WebPictureLongClickMenuFragment) fragmentManager.getFragmentFactory().instantiate(getClassLoader(), WebPictureLongClickMenuFragment.class.getName());
                                    dialogFragment.setArguments(args);
                                    dialogFragment.show(fragmentManager, "web_image_bottom_dialog");
                                    // Sources on this media host are swapped for a thumbnail URL
                                    // that ImageUrlBuilder builds with arguments 480 and 0.
                                    if (src.contains("newsmedia.example")) {
                                        //缩略图
                                        ImageUrlBuilder imageUrlBuilder = new ImageUrlBuilder();
                                        src = imageUrlBuilder.thumbnailUrl(src, 480, 0);
                                    }
                                    String url = src;
                                    // The dialog opens first; Glide then downloads the image to a
                                    // file and posts its path to the dialog's LiveData, or null on
                                    // failure. Returning false lets Glide finish its normal
                                    // handling.
                                    Glide.with(BaseWebViewActivity.this).downloadOnly()
                                            .load(url)
                                            .listener(new RequestListener<File>() {
                                                @Override
                                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                                    dialogFragment.getImageFilePath().postValue(null);
                                                    return false;
                                                }

                                                @Override
                                                public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                                    dialogFragment.getImageFilePath().postValue(resource.getAbsolutePath());
                                                    return false;
                                                }
                                            })
                                            .submit();
                                }
                                // Returns false even after the dialog is shown.
                                return false;
                            }
                            return false;
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void applyTheme() {
        super.applyTheme();
        if (this.moreMenuButton != null) {
            //apply menu icon color
            moreMenuButton.setImageTintList(ColorStateList.valueOf(iconTint));
            moreMenuButton.setOnClickListener(v -> onMoreButtonClick(v));
        }
    }

    @Override
    public boolean shouldApplyTheme() {
        // Theming follows the status bar config's enabled flag.
        return this.statusBarConfig.isEnabled();
    }

    @Override
    public void onBackPressed() {
        WebViewFragment fragment = getCurrentFragment();
        try {
            // Finishes right away when web back is disabled or there is no current page or
            // WebView.
            if (!appContext.isWebBackEnabled() || fragment == null || fragment.getWebView() == null) {
                finish();
            } else if (!fragment.getWebView().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))) {
                // With more than one page it pops the top one and clears the title; with a single
                // page it finishes instead of leaving an empty container.
                if (fragmentManager.getBackStackEntryCount() > 1) {
                    super.onBackPressed();
                    refreshTitle(true);
                } else {
                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Extras are used only on a fresh start; on recreation the saved state wins, and with
        // neither, args stays the empty bundle.
        if (getIntent().getExtras() != null && savedInstanceState == null) {
            args = getIntent().getExtras();
        } else if (savedInstanceState != null) {
            args = savedInstanceState;
        }
        url = args.getString("url");
        thumbUrl = args.getString("thumb");
        title = args.getString("title");
        showTopRightMenu = args.getBoolean("showTopRightMenu", true);
        // With a blank url the activity is set up only to show the message and close.
        if (CommonTextUtils.isBlank(url)) {
            super.onCreate(savedInstanceState);
            //无效的url打开地址
            NavigationHelper.showToast(appContext, "无效的打开地址");
            finish();
        } else {
            super.onCreate(savedInstanceState);
            initContent(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // args is emptied and dropped before the observer is removed.
        args.clear();
        args = null;
        if (this.lifecycleObserver != null) {
            // 移除生命周期观察者
            this.getLifecycle().removeObserver(lifecycleObserver);
        }
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The url and thumb are saved for onCreate to read back on recreation.
        outState.putString("url", url);
        outState.putString("thumb", thumbUrl);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void bindHeadButtons() {
        super.bindHeadButtons();
        moreMenuButton = (ImageButton) findViewById(R.id.head_more_menu);
        if (!showTopRightMenu && this.moreMenuButton != null)
            moreMenuButton.setVisibility(View.GONE);
    }
}
