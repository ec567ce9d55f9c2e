/*
 * Shows one picture group as swipeable pages, with a dot indicator per picture and a caption for
 * the current one. onCreate injects views and reads the news id, catalog and update date from the
 * intent. loadPictureGroup then fetches the group on a worker thread and posts the result to a
 * handler created on the main thread. That handler fills the header texts and builds the pages and
 * dots in showPictures. Taps go through the gesture detector: a single tap toggles hiding of the
 * header, content, indicator and caption, and a double tap shows them again. Changing the page
 * moves the focused dot and changes the caption.
 */
package cn.melrenia.qjm.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.adapter.PictureGroupAdapter;
import cn.melrenia.qjm.compotent.IndexViewPager;
import cn.melrenia.qjm.model.content.PictureGroup;
import cn.melrenia.qjm.model.content.PictureItem;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.repository.PictureGroupRepository;
import cn.melrenia.qjm.ui.base.BaseActivity;

import app.storage.AppException;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 图片组详情页面
 */
public class PictureGroupDetail extends BaseActivity {
    /**
     * One of the four views hidden and shown together by applyFullScreen.
     */
    @ViewInject(R.id.picturegroup_detail_header)
    private FrameLayout headerLayout;
    /**
     * 底部内容布局
     */
    @ViewInject(R.id.layout_picture_group_content)
    private LinearLayout contentLayout;
    /**
     * 栏目名称
     */
    @ViewInject(R.id.picturegroup_detail_catlogName)
    private TextView catalogNameView;
    /**
     * Title
     */
    @ViewInject(R.id.picture_group_detail_title)
    public TextView titleView;
    /**
     * 发布者
     */
    @ViewInject(R.id.picture_group_detail_from)
    private TextView fromView;
    /**
     * 发布日期
     */
    @ViewInject(R.id.picture_group_detail_Pubdate)
    private TextView pubdateView;
    /**
     * 描述
     */
    @ViewInject(R.id.picture_group_detail_desc)
    private TextView descView;
    /**
     * 图片描述
     */
    @ViewInject(R.id.pic_group_detail_desc)
    public TextView picDescView;

    @ViewInject(R.id.picture_group_detail_viewpager)
    private IndexViewPager viewPager;

    /**
     * Created on the first showPictures call and reused on later calls.
     */
    private PictureGroupAdapter adapter;
    private int newsId;

    /**
     * Holds one dot Button per picture, rebuilt in showPictures.
     */
    @ViewInject(R.id.inducator)
    private LinearLayout indicatorLayout;
    /**
     * 底部按钮集合
     */
    private Button[] indicatorButtons;

    private List<View> pageViews;
    private int catalog;
    private GestureDetector gestureDetector;
    /**
     * 全屏显示该图片组
     */
    private boolean fullScreen = false;
    /**
     * Index of the dot currently drawn focused; onPageSelected uses it to unfocus the previous dot
     * before moving on.
     */
    private int currentPage = 0;
    /**
     * Assigned in initLoader before the load thread starts, because that thread posts its result
     * here.
     */
    private Handler handler;
    /**
     * 图片组信息
     */
    private PictureGroup pictureGroup;
    private AppContext appContext;

    @ViewInject(R.id.news_detail_pop)
    private ImageView popImage;
    /**
     * Passed with newsId and catalog to the repository when loading; null if the intent has no
     * "updatedate" extra.
     */
    private String updateDate;
    private PictureGroupRepository repository;

    /**
     * The detector is fed every touch from dispatchTouchEvent, so taps anywhere on the screen
     * reach it, including over the pager.
     */
    private void initGestureDetector() {
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap always shows the header, content, indicator and caption again.
                fullScreen = false;
                applyFullScreen();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only once no second tap follows, so the two taps of a double tap do not
                // also toggle the view.
                fullScreen = !fullScreen;
                applyFullScreen();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return super.onSingleTapUp(e);
            }


        });
    }

    @Event(R.id.home)
    private void homeonClick(View view) {
        finish();
    }


    /**
     * Fullscreen window flags are re-applied on every call. Only the visibility of the four views
     * follows fullScreen: GONE when it is true, VISIBLE otherwise.
     */
    private void applyFullScreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        chromeVisibility = fullScreen ? View.GONE : View.VISIBLE;
        headerLayout.setVisibility(chromeVisibility);
        contentLayout.setVisibility(chromeVisibility);
        indicatorLayout.setVisibility(chromeVisibility);
        picDescView.setVisibility(chromeVisibility);
    }


    private void initLoader() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // what 1 means a group with id above 0 was loaded, 0 means none or an id of 0 or
                // less, and -1 means the repository threw. Cases 0 and -1 show the same toast.
                switch (msg.what) {
                    case 1:
                        titleView.setText(pictureGroup.getTitle());
                        fromView.setText(pictureGroup.getSource());
                        pubdateView.setText("发布时间：" + CommonTextUtils.DATE_FORMAT.format(pictureGroup.getPubDate()));
                        catalogNameView.setText(pictureGroup.getTitle());
                        // Two full-width spaces indent the description like a paragraph.
                        descView.setText("　　" + pictureGroup.getDescription());
                        showPictures();
                        break;
                    case 0:
                        NavigationHelper.showToastResource(PictureGroupDetail.this, R.string.msg_load_is_null, Toast.LENGTH_SHORT);
                        break;
                    case -1:
                        if (null != msg.obj) {
                            NavigationHelper.showToastResource(PictureGroupDetail.this, R.string.msg_load_is_null, Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        };
        // Runs only after the handler above is assigned, since the worker thread sends to it.
        loadPictureGroup(this.newsId, false);
    }

    private void readIntentExtras() {
        // Missing extras default to 0 for the ids and null for the date.
        this.newsId = this.getIntent().getIntExtra("news_id", 0);
        this.catalog = this.getIntent().getIntExtra("catalog", 0);
        this.updateDate = this.getIntent().getStringExtra("updatedate");
        // Lets a long caption scroll inside its TextView.
        picDescView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches at or right of the pop image's left edge and within 70 px of the top are
        // consumed here. They reach neither the gesture detector nor any view. For example, with
        // that edge at 900, a touch at (950, 40) is dropped and one at (950, 80) passes.
        if (ev.getX() >= popImage.getLeft() && ev.getY() <= 70) {
            return true;
        }
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The title feature must be requested before setContentView, and views are injected before
        // readIntentExtras, which uses picDescView. Intent extras must be read before initLoader
        // starts the load with newsId.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.picture_group_detail);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        appContext = (AppContext) getApplication();
        this.repository = new PictureGroupRepository();
        readIntentExtras();
        initLoader();
        initGestureDetector();
    }

    /**
     * Starts as GONE and is overwritten by the first applyFullScreen call.
     */
    private int chromeVisibility = View.GONE;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key acts as a click on the pop image. Back is handled by the base class only
        // when shouldHandleBackKey allows it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            popImage.performClick();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK && shouldHandleBackKey()) {
            super.handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Event(R.id.news_detail_pop)
    private void showPop(View v) {

    }

    /**
     * Each call starts a new thread. The fetched group is written to the shared pictureGroup field
     * before the message is sent, so the handler reads it on the main thread after that write.
     */
    protected void loadPictureGroup(final int newsId, final boolean isRefresh) {
        new Thread() {
            @Override
            public void run() {
                Message msg = new Message();
                try {
                    pictureGroup = repository.getPictureGroup(newsId, isRefresh, catalog, updateDate);
                    msg.what = pictureGroup != null && pictureGroup.getId() > 0 ? 1 : 0;
                    msg.obj = pictureGroup != null ? pictureGroup.getResult() : null;
                } catch (AppException e) {
                    e.printStackTrace();
                    msg.what = -1;
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Rebuilds the page list and indicator dots from scratch, one inflated page view and one dot
     * per picture, then binds the adapter and page listener.
     */
    public void showPictures() {
        this.pageViews = null;
        this.indicatorButtons = null;
        this.indicatorLayout.removeAllViews();
        this.pageViews = new ArrayList<View>(this.pictureGroup.getPictures().size());
        this.indicatorButtons = new Button[this.pictureGroup.getPictures().size()];
        LinearLayout.LayoutParams buttonParam;
        for (int index = 0; index < this.pictureGroup.getPictures().size(); index++) {
            View view = getLayoutInflater().inflate(R.layout.picture_group_detail_item, null);
            pageViews.add(view);

            indicatorButtons[index] = new Button(PictureGroupDetail.this);
            // The unfocused dot drawable's bitmap size is treated as dp and converted to px for
            // the button size.
            int width = ImageUtils.drawableToBitmap(getResources()
                    .getDrawable(R.drawable.page_indicator_unfocused)).getWidth();
            int height = ImageUtils.drawableToBitmap(getResources()
                    .getDrawable(R.drawable.page_indicator_unfocused)).getHeight();
            indicatorButtons[index].setBackgroundResource(R.drawable.page_indicator_unfocused);
            buttonParam = new LinearLayout.LayoutParams(ImageUtils.dpToPx(this.appContext, width), ImageUtils.dpToPx(this.appContext, height));
            buttonParam.setMargins(10, 0, 10, 0);
            indicatorButtons[index].setLayoutParams(buttonParam);
            indicatorLayout.addView(indicatorButtons[index]);
            indicatorButtons[index].setVisibility(View.VISIBLE);

        }
        if (adapter == null) {
            adapter = new PictureGroupAdapter(appContext, this.pictureGroup, pageViews);
        }

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the previous page here, so the old dot is unfocused
                // before currentPage moves to position.
                indicatorButtons[currentPage].setBackgroundResource(R.drawable.page_indicator_unfocused);
                indicatorButtons[position].setBackgroundResource(R.drawable.page_indicator_focused);
                picDescView.setText(Html.fromHtml(((PictureItem) pictureGroup.getPictures().get(viewPager.getCurrentItem())).getDescription()));
                currentPage = position;
                // Only the flag is reset; visibility changes on the next tap, not here.
                fullScreen = false;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        // Focuses the first dot, because no page-selected event fires for the initial page.
        if (indicatorButtons.length > 0) {
            indicatorButtons[0].setBackgroundResource(R.drawable.page_indicator_focused);
        }
        viewPager.setOffscreenPageLimit(1);
        viewPager.setPageMargin(20);
        // Sets the first picture's caption for the same reason, guarded by the dot count so an
        // empty group is not indexed.
        if (viewPager.getCurrentItem() == 0 && indicatorButtons.length > 0) {
            picDescView.setText(Html.fromHtml(((PictureItem) this.pictureGroup.getPictures().get(viewPager.getCurrentItem())).getDescription()));
        }
        // Posted so the selection of page 0 runs after the pager has laid out its pages.
        viewPager.post(new Runnable() {

            @Override
            public void run() {
                viewPager.setCurrentItem(0);
            }
        });
    }
}
