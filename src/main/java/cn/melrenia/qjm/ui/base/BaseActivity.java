package cn.melrenia.qjm.ui.base;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.google.android.material.appbar.AppBarLayout;

import org.xutils.x;

import app.storage.DataCache;
import app.user.model.LoginSession;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;

/**
 * The common base of the app's activities: sets the layout from getLayoutResId(), binds the head
 * bar (title, back and close buttons), applies the remote theme colour to it, and returns to the
 * home screen when a screen opened from outside (extra "ex") is closed.
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * The home screen, named rather than referenced so that the base does not depend on it.
     */
    private static final String MAIN_ACTIVITY = "cn.melrenia.qjm.ui.Main";
    public AppContext appContext;
    public FragmentManager fragmentManager;
    protected DataCache skinManager;
    /**
     * True when the activity is recreated from a saved state.
     */
    protected boolean restored;
    protected int sdkVersion = Build.VERSION.SDK_INT;
    protected String windowTitle;
    protected TextView titleView;
    protected ImageView backButton;
    protected ImageView closeButton;
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    /**
     * Colour of the title and the head buttons on a themed bar; applyTheme uses it only when a
     * theme colour is set.
     */
    protected int iconTint = Color.WHITE;
    protected StatusBarConfig statusBarConfig;
    /**
     * When set, a swipe to the right from the left edge closes the screen.
     */
    protected boolean swipeBackEnabled;
    /**
     * -1 means no edge drag is being tracked; a touch down away from the edge also sets it.
     */
    private float swipeDownX = -1;
    private float swipeDownY;

    /**
     * The head bar settings taken from the remote theme: enabled when the theme names a colour.
     */
    public static class StatusBarConfig {
        private final boolean enabled;
        private final int color;

        public StatusBarConfig(boolean enabled, int color) {
            this.enabled = enabled;
            this.color = color;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public int getColor() {
            return color;
        }
    }

    /**
     * The layout of the screen; 0 when the screen sets its content itself.
     */
    @LayoutRes
    protected int getLayoutResId() {
        return 0;
    }

    /**
     * Whether the remote theme colour is applied to the head bar and the status bar.
     */
    public boolean shouldApplyTheme() {
        return true;
    }

    /**
     * Whether onThemeChanged is called when the login session changes.
     */
    protected boolean useThemeObserver() {
        return false;
    }

    /**
     * Called only when useThemeObserver returns true, with the current session, which may be null
     * or invalid.
     */
    protected void onThemeChanged(LoginSession session) {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        fragmentManager = getSupportFragmentManager();
        skinManager = DataCache.getInstance();
        restored = savedInstanceState != null;
        windowTitle = getIntent().getStringExtra("windowtitle");
        // A colour of 0 leaves the config disabled, so applyTheme then changes nothing.
        int themeColor = appContext.getThemeColor(0);
        statusBarConfig = new StatusBarConfig(themeColor != 0, themeColor);

        int layoutId = getLayoutResId();
        // With layout 0 nothing is inflated or injected here; the head views bound next are found
        // only if content is already set.
        if (layoutId != 0) {
            setContentView(layoutId);
            x.view().inject(this);
        }
        // Head views must be bound before the title and the theme, which both use them.
        bindHeadButtons();
        if (titleView != null && !CommonTextUtils.isBlank(windowTitle)) {
            titleView.setText(windowTitle);
        }
        applyTheme();
        if (useThemeObserver()) {
            // The observer is tied to this activity's lifecycle, so it stops at destroy and is
            // handed the current session when the screen starts.
            appContext.getUserLiveData().observe(this, new Observer<LoginSession>() {
                @Override
                public void onChanged(LoginSession session) {
                    onThemeChanged(session);
                }
            });
        }
    }

    /**
     * Finds the head bar views of the layout; the back and close buttons close the screen.
     */
    protected void bindHeadButtons() {
        titleView = findViewById(R.id.head_title);
        backButton = findViewById(R.id.head_back);
        closeButton = findViewById(R.id.head_close);
        toolbar = findViewById(R.id.toolbar);
        appBarLayout = findViewById(R.id.appbar);
        if (backButton != null) {
            backButton.setOnClickListener(v -> onBackPressed());
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(v -> returnToMain());
        }
    }

    /**
     * Colours the head bar and the status bar with the remote theme colour, when the screen takes
     * the theme and there is one; subclasses add their own head bar set-up.
     */
    protected void applyTheme() {
        if (!shouldApplyTheme() || statusBarConfig == null || !statusBarConfig.isEnabled()) {
            return;
        }
        int color = statusBarConfig.getColor();
        // Only one of the two gets the colour, the app bar when the layout has one.
        if (appBarLayout != null) {
            appBarLayout.setBackgroundColor(color);
        } else if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
        getWindow().setStatusBarColor(color);
        if (titleView != null) {
            titleView.setTextColor(iconTint);
        }
        if (backButton != null) {
            backButton.setColorFilter(iconTint);
        }
        if (closeButton != null) {
            closeButton.setColorFilter(iconTint);
        }
    }

    /**
     * Closes the screen; a screen opened from outside the app (extra "ex") opens the home screen.
     */
    public void returnToMain() {
        // Only a screen opened from outside, and not the home screen itself, starts the home
        // screen; every path finishes this one.
        if (getIntent() != null && getIntent().getBooleanExtra("ex", false) && !MAIN_ACTIVITY.equals(getClass().getName())) {
            Intent intent = new Intent().setClassName(this, MAIN_ACTIVITY);
            // CLEAR_TOP reuses an existing home screen and closes the screens above it; NEW_TASK
            // starts it in its own task rather than the caller's.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Whether the back key goes to handleBackKey: for a screen opened from outside the app (extra
     * "ex"), which then opens the home screen.
     */
    public boolean shouldHandleBackKey() {
        return getIntent() != null && getIntent().getBooleanExtra("ex", false);
    }

    public void handleBackKey() {
        returnToMain();
    }

    /**
     * Turns the edge swipe that closes the screen on, as the user's setting allows.
     */
    public void enableSwipeBack() {
        // The user's setting can keep it off even when a screen asks for it.
        swipeBackEnabled = appContext.isSwipeCloseEnabled();
    }

    public void disableSwipe() {
        swipeBackEnabled = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (swipeBackEnabled) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a drag that starts at the left edge counts.
                    float edge = 24 * getResources().getDisplayMetrics().density;
                    // A down outside the edge sets -1, so its up is ignored.
                    swipeDownX = event.getRawX() <= edge ? event.getRawX() : -1;
                    swipeDownY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (swipeDownX >= 0) {
                        float dx = event.getRawX() - swipeDownX;
                        float dy = Math.abs(event.getRawY() - swipeDownY);
                        // Reset on every tracked up, so a later up cannot reuse this start.
                        swipeDownX = -1;
                        // The drag must go right more than a third of the screen width and stay
                        // mostly horizontal: on a 1080 px screen dx over 360, and for dx 400 a
                        // vertical drift under 200.
                        if (dx > getResources().getDisplayMetrics().widthPixels / 3f && dy < dx / 2) {
                            returnToMain();
                            // The up is consumed, so the view under the finger never receives it.
                            return true;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        // Every other event, including the down and an up that is no swipe, still reaches the
        // views, so taps near the edge keep working.
        return super.dispatchTouchEvent(event);
    }
}
