/*
 * A search screen whose query box is a SearchView placed in the toolbar menu. On create, it reads
 * a default keyword and an auto-run flag from the intent, then builds one root tab node with seven
 * child tabs and passes them to setupTabs. Six children use SearchFragment, each with a
 * content-type filter, and the user tab uses MemberSearchFragment; every child carries the keyword
 * as an argument. The SearchView exists only after onCreateOptionsMenu, so submitSearch and
 * toggleResultView rely on the menu having been built. Focusing the query field shows the history
 * grid and reloads up to 12 records from ItemExecutor, and losing focus shows the results. A typed
 * query or a tapped history entry goes through submitSearch, which reloads tab 0 and stores the
 * query in history.
 */
package cn.melrenia.qjm.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import callback.DataCallback;
import decoration.SpacingDecoration;
import app.model.ContentModel;
import app.config.FragmentConfig;
import app.config.FragmentType;
import entity.ItemRecord;
import tab.TabNode;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.database.executer.ItemExecutor;
import cn.melrenia.qjm.ui.base.DefaultTabActivity;
import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;
import cn.melrenia.qjm.ui.fragment.search.MemberSearchFragment;
import cn.melrenia.qjm.ui.fragment.search.SearchFragment;

import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The layout and the tab setup come from DefaultTabActivity; this class adds the query box, the
 * history list and the search tabs.
 */
public class SearchActivity extends DefaultTabActivity {
    private LinearLayout historyLayout;
    private LinearLayout resultLayout;
    private SearchActivity.HistoryAdapter historyAdapter;
    private String defaultKeyword;
    private SearchView searchView;
    /**
     * Read from the "autoExcute" extra; together with a non-blank default keyword it triggers a
     * search as soon as the menu is built.
     */
    private boolean autoExecute = false;

    /**
     * Shared by HistoryAdapter and the load and clear paths; every change to it is followed by a
     * matching adapter notify call.
     */
    private final List<ItemRecord> historyList = new ArrayList<>();
    private final List<SearchTab> tabs = new ArrayList<>();

    static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public MaterialButton titleButton;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleButton = itemView.findViewById(R.id.btn_title);
        }

    }

    /**
     * One result tab. A null type means the tab has no content filter, and an empty string is
     * passed for it.
     */
    static class SearchTab {
        private String title;
        private ContentModel.ClickMode type;
        private Class<?> fragmentClass;

        public SearchTab(String tabTitle, ContentModel.ClickMode tabMode, Class<?> fragmentClass) {
            this.title = tabTitle;
            this.type = tabMode;
            this.fragmentClass = fragmentClass;
        }
    }

    /**
     * Returns false and prompts the user when the keyword is blank; callers then skip the search.
     */
    private boolean isKeywordValid(String keyword) {
        if (CommonTextUtils.isBlank(keyword)) {
            NavigationHelper.showToast(appContext, "请输入查询关键字");
            return false;
        }
        return true;
    }

    private void initViews() {
        this.historyLayout = findViewById(R.id.layout_history);
        this.resultLayout = findViewById(R.id.layout_result);
        RecyclerView deviceList = findViewById(R.id.lv_list_history);
        // The history entries are laid out as a vertical grid of four columns.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        deviceList.setLayoutManager(layoutManager);
        this.historyAdapter = new SearchActivity.HistoryAdapter();
        deviceList.setAdapter(this.historyAdapter);
        deviceList.addItemDecoration(new SpacingDecoration(layoutManager, 20, 30, true));
        MaterialButton clearButton = findViewById(R.id.btn_clearHistory);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //清空历史记录
                ItemExecutor.getInstance().clearAll();
                // The count is taken before clearing so the removal range covers the old rows:
                // with 5 entries this notifies removal of positions 0 to 4. The stored records are
                // cleared first, so a later loadHistory finds none.
                int count = historyList.size();
                historyList.clear();
                historyAdapter.notifyItemRangeRemoved(0, count);
            }
        });
        // Both panels stay hidden until the query field gains or loses focus.
        this.historyLayout.setVisibility(View.GONE);
        this.resultLayout.setVisibility(View.GONE);
    }
    /**
     * 打开搜索用的Tab集合
     */
    private void openSearchTabs(String keyword) {
        // initTabs clears the list first, so calling this again does not duplicate tabs.
        initTabs();
        TabNode root = new TabNode();
        root.setTitle("搜索");
        // The root gets a random id, and the children get their index (0 to 6) as id at level 1.
        root.setId(new Random().nextInt());
        root.setFragmentConfig(new FragmentConfig(FragmentType.FRAGMENT).setClassName(DefaultViewPagerTabFragment.class.getName()));

        for (int i = 0; i < this.tabs.size(); i++) {
            TabNode child = new TabNode();
            child.setId(i);
            child.setLevel(1);
            child.setTitle(this.tabs.get(i).title);
            child.setFragmentConfig(new FragmentConfig(FragmentType.FRAGMENT).setClassName(this.tabs.get(i).fragmentClass.getName()));
            child.getFragmentConfig().putArgument("keywords", keyword);
            // For the user tab the type is null, so its "contentModelFilter" argument is the empty
            // string.
            String type = this.tabs.get(i).type == null ? "" : this.tabs.get(i).type.value;
            child.getFragmentConfig().putArgument("contentModelFilter", type);
            root.getChildren().add(child);
        }

        // setupTabs receives a one-element list holding only the root, whose children become the
        // tabs.
        List list = new ArrayList<>(1);
        list.add(root);
        //设置标题及选项卡
        setupTabs(list);
    }

    private void initTabs() {
        this.tabs.clear();
        this.tabs.add(new SearchTab("文章", ContentModel.ClickMode.Article, SearchFragment.class));
        this.tabs.add(new SearchTab("视频", ContentModel.ClickMode.Video, SearchFragment.class));
        this.tabs.add(new SearchTab("直播", ContentModel.ClickMode.Live, SearchFragment.class));
        this.tabs.add(new SearchTab("专题", ContentModel.ClickMode.Special, SearchFragment.class));
        this.tabs.add(new SearchTab("报名", ContentModel.ClickMode.Enroll, SearchFragment.class));
        this.tabs.add(new SearchTab("抽奖", ContentModel.ClickMode.Luck_Draw, SearchFragment.class));
        this.tabs.add(new SearchTab("用户", null, MemberSearchFragment.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The search box is an action view of the options menu, which the toolbar shows.
        setSupportActionBar(toolbar);
        try {
            // A missing extra becomes "", so the later isBlank and equalsIgnoreCase checks always
            // get a string.
            this.defaultKeyword = getIntent().getStringExtra("defaultKey");
            if (this.defaultKeyword == null) {
                this.defaultKeyword = "";
            }
            this.autoExecute = getIntent().getBooleanExtra("autoExcute", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
        // The tabs are opened at once with the default keyword, which may be empty, before any
        // search is submitted.
        openSearchTabs(this.defaultKeyword);
    }

    private boolean shouldAutoSearch() {
        return this.autoExecute && !CommonTextUtils.isBlank(this.defaultKeyword);
    }

    private void loadHistory() {
        // Asks for up to 12 records. A non-empty result replaces the list, with a removal notify
        // for the old rows and an insert notify for the new ones. A null or empty result leaves
        // the current list unchanged.
        ItemExecutor.getInstance().loadItems(new DataCallback<List<ItemRecord>>() {
            @Override
            public void onResult(List<ItemRecord> itemRecords) {
                if (itemRecords != null && itemRecords.size() > 0) {
                    int count = historyList.size();
                    historyList.clear();
                    historyAdapter.notifyItemRangeRemoved(0, count);
                    historyList.addAll(itemRecords);
                    historyAdapter.notifyItemRangeInserted(0, historyList.size());
                }
            }
        }, 12);
    }

    /**
     * Returns true only when the keyword is blank, so the SearchView treats that submit as
     * handled. After a real search it returns false, and the query listener then clears focus
     * again.
     */
    private boolean submitSearch(String query) {
        if (isKeywordValid(query)) {
            searchView.setQuery(query, false);
            searchView.clearFocus();
            // The tabs were already built with defaultKeyword, so an equal query (ignoring case)
            // does not reload. defaultKeyword is then cleared, so the next search always reloads:
            // with default "abc", submitting "ABC" skips the reload, and submitting "ABC" again
            // reloads.
            if (!query.equalsIgnoreCase(defaultKeyword)) {
                Bundle bundle = new Bundle();
                bundle.putString("keywords", query);
                // Passes the new keyword bundle to loadTabContent for position 0.
                loadTabContent(0, bundle);
            }

            defaultKeyword = "";
            // Stores the query through replaceItems, so it shows up the next time the history is
            // loaded.
            ItemExecutor.getInstance().replaceItems(new ItemRecord(query));
        } else {
            return true;
        }
        return false;
    }

    /**
     * 切换历史记录与搜索结果的显示
     *
     * @param show 是否显示历史记录
     */
    private void toggleResultView(boolean show) {
        this.historyLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        // Results are shown only when the field holds text. With an empty query, losing focus
        // hides both the history and the results.
        if (this.searchView.getQuery().length() > 0) {
            this.resultLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        } else {
            this.resultLayout.setVisibility(View.GONE);
        }
    }

    class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.search_history_item, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            ItemRecord item = historyList.get(position);
            holder.titleButton.setText(item.getKeywords());
            // The listener is set again on every bind, so a recycled button always searches for
            // its current entry's keywords.
            holder.titleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submitSearch(item.getKeywords());
                }
            });
        }

        @Override
        public int getItemCount() {
            return historyList.size();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first keeps a rebuilt menu from holding the search item twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.main_search_menu, menu);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setIconified(false);
        try {
            // search_src_text is the id of the SearchView's inner text field. The whole setup sits
            // in one try, so a failure here leaves the later steps, including the auto search,
            // undone.
            EditText et = searchView.findViewById(R.id.search_src_text);
            et.setHintTextColor(getColor(R.color.graywhite));
            searchView.setQueryHint("请输入查询关键字");
            // The box may be as wide as the toolbar minus 35 dp, converted to pixels for this
            // screen.
            searchView.setMaxWidth(toolbar.getWidth() - ImageUtils.dpToPx(this, 35.0F));
            SearchView.OnQueryTextListener listener = new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    boolean result = submitSearch(s);
                    if (!result)
                        searchView.clearFocus();
                    return result;
                }
            };
            searchView.setOnQueryTextListener(listener);

            View.OnFocusChangeListener fListener = new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        toggleResultView(true);
                        loadHistory();
                    } else {
                        toggleResultView(false);
                    }
                }
            };
            et.setOnFocusChangeListener(fListener);
            // Clearing and then requesting focus moves focus into the query field, so the focus
            // listener runs with hasFocus true and shows and loads the history.
            searchView.clearFocus();
            searchView.requestFocus();
            // This runs after the listeners are set, and submitSearch clears focus, so the focus
            // listener switches the view from history to results.
            if (shouldAutoSearch()) {
                submitSearch(this.defaultKeyword);
            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.search_main;
    }
}
