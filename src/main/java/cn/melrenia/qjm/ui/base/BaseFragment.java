package cn.melrenia.qjm.ui.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import org.xutils.x;

import app.storage.DataCache;
import app.user.model.LoginSession;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

/**
 * The common base of the app's fragments: inflates getLayoutResId(), calls onViewReady once the
 * view exists, refreshes on resume when shouldRefreshOnResume() says so, and passes login
 * session changes to onThemeChanged when shouldObserveTheme() is set.
 */
public abstract class BaseFragment extends Fragment {
    protected AppContext appContext;
    protected DataCache skinManager;
    protected View rootView;
    /**
     * True when the fragment is recreated from a saved state.
     */
    protected boolean restored;
    /**
     * True when the fragment is a page of a bottom tab or of a sub-tab pager.
     */
    protected boolean isTabPage;
    /**
     * True when the remote theme names a colour.
     */
    protected boolean themeEnabled;
    protected int sdkVersion = Build.VERSION.SDK_INT;
    protected int accentColor;
    protected int primaryColor;

    /**
     * Creates a fragment of the given class through the manager's fragment factory.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T newInstance(FragmentManager fragmentManager, Context context, Class<T> fragmentClass, Bundle args) {
        // The factory builds the fragment by class name, so this unchecked cast holds as long as
        // the factory returns an instance of that class.
        return (T) instantiateFragment(fragmentManager, context, fragmentClass.getName(), args);
    }

    public static Fragment instantiateFragment(FragmentManager fragmentManager, Context context, String className, Bundle args) {
        Fragment fragment = fragmentManager.getFragmentFactory().instantiate(context.getClassLoader(), className);
        // Missing arguments become an empty Bundle, so fragments made here never return null from
        // getArguments().
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @LayoutRes
    protected int getLayoutResId() {
        // Zero means no layout, and onCreateView then leaves the view to the superclass.
        return 0;
    }

    /**
     * Called from onViewCreated, once rootView is set.
     */
    protected void onViewReady(@Nullable Bundle savedInstanceState) {
    }

    public boolean isDataEmpty() {
        return false;
    }

    public boolean shouldRefreshOnResume() {
        // By default a resume refreshes only a page that has no data yet.
        return isDataEmpty();
    }

    public void onResumeRefresh() {
    }

    public void onResumeWithoutRefresh() {
    }

    protected boolean shouldObserveTheme() {
        return false;
    }

    protected void onThemeChanged(LoginSession session) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = AppContext.getInstance();
        skinManager = DataCache.getInstance();
        restored = savedInstanceState != null;
        Bundle args = getArguments();
        // Either key marks a tab page. The keys are matched exactly as written, so a caller must
        // use the same spelling.
        isTabPage = args != null && (args.containsKey("postion") || args.containsKey("parentTabIndex"));
        themeEnabled = appContext.getThemeOrDefault().hasColorCode();
        accentColor = appContext.getColorCompat(getResources(), R.color.colorAccent);
        primaryColor = appContext.getColorCompat(getResources(), R.color.colorPrimary);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        // With no layout id the superclass decides the view; when it gives none, onViewCreated and
        // so onViewReady never run.
        if (layoutId == 0) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        rootView = inflater.inflate(layoutId, container, false);
        // Fields are bound before the view is returned, so onViewReady sees them set.
        x.view().inject(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is set again here so rootView also holds a view that the superclass built.
        rootView = view;
        onViewReady(savedInstanceState);
        if (shouldObserveTheme()) {
            // The observer is tied to the view's lifecycle, so it stops with the view. LiveData
            // hands over a value it already holds, so onThemeChanged runs at once when a session
            // exists.
            appContext.getUserLiveData().observe(getViewLifecycleOwner(), new Observer<LoginSession>() {
                @Override
                public void onChanged(LoginSession session) {
                    onThemeChanged(session);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume calls exactly one of the two hooks.
        if (shouldRefreshOnResume()) {
            onResumeRefresh();
        } else {
            onResumeWithoutRefresh();
        }
    }
}
