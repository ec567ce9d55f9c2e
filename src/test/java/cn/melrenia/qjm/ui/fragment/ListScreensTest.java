/*
 * Hosts the app's list, search, topic and web fragments against the test server and reads back
 * what their rows show. showList attaches a fragment, with the arguments it would get in the app,
 * to a bare activity and waits until its RecyclerView has items. rowTexts then lays the list out
 * at a fixed size and joins each row's visible texts through collectTexts, while viewType maps a
 * row back to its layout resource name. Clicks are checked through the next activity the
 * application's shadow recorded. menuNode and the home-pager test take nodes from the menu TestApp
 * holds, and viewsOfPost6 calls PostApi directly to read a count the server keeps.
 */
package cn.melrenia.qjm.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.menu.model.MenuNode;
import app.model.BaseModel;
import app.storage.AppException;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.DefaultFragmentActivity;
import cn.melrenia.qjm.ui.GameActivity;
import cn.melrenia.qjm.ui.InternalBrowser;
import cn.melrenia.qjm.ui.SearchActivity;
import cn.melrenia.qjm.ui.api.PostApi;
import cn.melrenia.qjm.ui.fragment.game.GameListFragment;
import cn.melrenia.qjm.ui.fragment.search.MemberSearchFragment;
import cn.melrenia.qjm.ui.fragment.search.SearchFragment;
import testsupport.Async;
import testsupport.TestApp;
import testsupport.Server;
import post.PostPage;

/**
 * The list, search, topic and web screens against the stand-in server: each is hosted the way
 * the app hosts it (by class name, with the arguments a menu node or a search tab gives) and its
 * rows are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class ListScreensTest {

    @Before
    public void startServer() throws Exception {
        // Runs before every test, so each test starts from the state that reset gives rather than
        // from what an earlier test left.
        Server.start();
        TestApp.reset();
    }

    /** A sub-tab node of the menu the server sends. */
    private static MenuNode<?> menuNode(int id) {
        // Only the second level is searched: the children of each main-menu tab. A top-level tab
        // with a matching id is not returned, and the first match wins.
        for (Object tab : TestApp.serverMenu().getMainMenu().getItems()) {
            for (Object child : ((MenuNode<?>) tab).getItems()) {
                if (((MenuNode<?>) child).getId() == id) {
                    return (MenuNode<?>) child;
                }
            }
        }
        // Thrown as an AssertionError so that a missing node fails the test rather than erroring
        // in a helper.
        throw new AssertionError("no node " + id);
    }

    private static void collectTexts(View view, StringBuilder out) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass counts, buttons included, so a button label such as "关注" shows up
        // in a row's text. For example, a row with visible texts A and B yields "A|B|".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth-first in their child order, so the texts keep the order
            // of the view tree.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static List<String> rowTexts(RecyclerView list) {
        // An exact 1080×6000 measure and layout makes the RecyclerView bind as many rows as fit in
        // that height. Only attached children are read, so any rows past that height would be
        // missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        List<String> rows = new ArrayList<>();
        // One string per attached child, in layout order; a freshly laid-out list starts at
        // position 0, so index i is position i.
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            collectTexts(list.getChildAt(i), row);
            rows.add(row.toString());
        }
        return rows;
    }

    private static void runLooper(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round idles the main looper and then sleeps 30 ms of wall-clock time so
            // background threads can post their results; 100 rounds wait about three seconds.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Adds the fragment to a screen and waits for the first rows of its list. */
    private static RecyclerView showList(Fragment fragment, Bundle args) {
        // The arguments have to be set before the fragment is added, because an attached fragment
        // whose state has been saved cannot take new ones.
        fragment.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // commitNow runs the transaction at once, so requireView works on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "list").commitNow();
        RecyclerView list = fragment.requireView().findViewById(R.id.lvList);
        // Waits for at least one item; later pages or rows may still arrive after this returns.
        Async.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    private static String viewType(RecyclerView list, int position) {
        // The adapter's view types are layout resource ids, so getResourceEntryName turns one into
        // a name such as news_listitem_text.
        return list.getResources().getResourceEntryName(list.getAdapter().getItemViewType(position));
    }

    @Test
    public void categoryListOfAMenuNode() {
        Bundle args = new Bundle();
        // The node goes under "_object" and its id under "logicID", the pair a menu node gives a
        // category list.
        args.putSerializable("_object", menuNode(11));
        args.putInt("logicID", 11);
        RecyclerView list = showList(new IndexFragment(), args);

        List<String> rows = rowTexts(list);
        // five posts, the first as compact text, and the recommended authors at position 2
        assertEquals(6, rows.size());
        assertEquals("news_listitem_text", viewType(list, 0));
        assertTrue(rows.get(1), rows.get(1).contains("冬季供暖今日全面启动"));
        // a post shows its author and its time: how long ago, or after a week the date itself
        assertTrue(rows.get(1), rows.get(1).startsWith("交通小编|"));
        // The time column may be relative or the post's full timestamp, so the check holds
        // whatever day it runs.
        assertTrue(rows.get(1), rows.get(1).matches("交通小编\\|(\\d+(分钟|小时|天)前|昨天|前天|2026-12-09 09:30:00)\\|.*"));
        assertEquals("news_listitem_authors", viewType(list, 2));
        assertTrue(rows.get(2), rows.get(2).startsWith("城市观察|"));
        assertTrue(rows.get(5), rows.get(5).contains("马拉松报名开启"));

        // a row opens its post in the app's browser
        list.getChildAt(1).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Intent next = Shadows.shadowOf(AppContext.getInstance()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(InternalBrowser.class.getName(), next.getComponent().getClassName());
        // The browser gets the post's page address built from its id, 2.
        assertEquals("https://h5.portal.example/#/post/2", next.getStringExtra("url"));

        // a recommended author's avatar, and the author's name over a row, open the author's page
        RecyclerView authors = list.getChildAt(2).findViewById(R.id.rv_recommendAuthors);
        // The first author's avatar inside the nested authors list, then the author title over
        // post row 1; they are expected to open user pages 1 and 2, in that order.
        View[] taps = {authors.getChildAt(0).findViewById(R.id.item_img), list.getChildAt(1).findViewById(R.id.header_title)};
        for (int i = 0; i < taps.length; i++) {
            taps[i].performClick();
            next = Shadows.shadowOf(AppContext.getInstance()).getNextStartedActivity();
            assertEquals(InternalBrowser.class.getName(), next.getComponent().getClassName());
            assertEquals("https://h5.portal.example/#/user/" + (i + 1), next.getStringExtra("url"));
        }
    }

    @Test
    public void countyGridInTheListWhoseNodeAsksForIt() {
        Bundle args = new Bundle();
        args.putSerializable("_object", menuNode(12));
        args.putInt("logicID", 12);
        RecyclerView list = showList(new IndexFragment(), args);

        // the node's channel config puts the county grid second
        assertEquals("news_listitem_xsq", viewType(list, 1));
        // The grid row's four county names, each followed by '|'.
        assertEquals("东城区|西城区|南湖县|北山市|", rowTexts(list).get(1));
    }

    @Test
    public void topicRowOfAHomeListOpensTheTopicPage() {
        Bundle args = new Bundle();
        args.putSerializable("_object", menuNode(12));
        args.putInt("logicID", 12);
        RecyclerView list = showList(new IndexFragment(), args);
        // Called only for its layout, so that child 4 exists and can be clicked.
        rowTexts(list);
        assertEquals("news_listitem_special", viewType(list, 4));

        list.getChildAt(4).performClick();
        Intent next = Shadows.shadowOf(AppContext.getInstance()).getNextStartedActivity();
        assertNotNull(next);
        // The topic page is built from the intent the click started, as the system would start it.
        DefaultFragmentActivity page = Robolectric.buildActivity(DefaultFragmentActivity.class, next).setup().get();
        RecyclerView topic = page.findViewById(R.id.lvList);
        Async.await(() -> topic.getAdapter() != null && topic.getAdapter().getItemCount() > 0);
        assertEquals("节日资讯|", rowTexts(topic).get(0));

        // the share button shares the topic's title and link, from the row's target
        page.findViewById(R.id.fab).performClick();
        // The fab starts a chooser; EXTRA_INTENT carries the inner send intent whose subject and
        // text are checked.
        Intent send = Shadows.shadowOf(AppContext.getInstance()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Subject is the topic title; text is the title, a newline, then the topic's link.
        assertEquals("欢乐过大年|欢乐过大年\nhttps://h5.portal.example/#/special/7",
                send.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The views of post 6 as its list (category 12) gives them. */
    private static int viewsOfPost6() {
        try {
            // Asked directly rather than through a screen, so the result is the count the server
            // holds at this moment.
            PostPage page = new PostApi().fetchPageList("https://api.example/api/PublishLibrary/fetchListByCategoryId/category_id/${logicId}/page/${page}/pageSize/${pageSize}",
                    "views_of_post_6", 12, 1, 20, true, false);
            for (Object item : page.getItems()) {
                // Only the page this call returns is searched; if post 6 is not on it, the helper
                // fails.
                if (((BaseModel) item).getId() == 6) {
                    return ((BaseModel) item).getHitCount();
                }
            }
        } catch (AppException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no post 6");
    }

    @Test
    public void articleLinkPageCountsAView() {
        // Read before the page opens, so the wait below can see the single increase.
        int before = viewsOfPost6();
        Bundle args = new Bundle();
        args.putString("url", "https://h5.portal.example/#/post/6");
        // contentModel and contentId name the post the page shows, alongside its url.
        args.putString("contentModel", "link");
        args.putString("contentId", "6");
        IndexWebViewFragment page = new IndexWebViewFragment();
        page.setArguments(args);
        GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page, "web").commitNow();
        // Polls until the count is exactly one higher; a count that jumps past before + 1 never
        // matches and the wait runs out.
        Async.await(() -> viewsOfPost6() == before + 1);
    }

    @Test
    public void postSearchTab() {
        Bundle args = new Bundle();
        args.putString("keywords", "马拉松");
        // The filter limits the results to articles, so only post rows appear.
        args.putString("contentModelFilter", "article");
        RecyclerView list = showList(new SearchFragment(), args);

        List<String> rows = rowTexts(list);
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).contains("马拉松报名开启"));
    }

    @Test
    public void userSearchTab() {
        Bundle args = new Bundle();
        args.putString("keywords", "城市");
        RecyclerView list = showList(new MemberSearchFragment(), args);

        List<String> rows = rowTexts(list);
        assertEquals(3, rows.size());
        assertEquals("search_user_listitem", viewType(list, 0));
        // A user row reads name, follower count, work count, then the follow button's label.
        assertTrue(rows.get(0), rows.get(0).startsWith("城市观察|4 位粉丝|5 件作品|关注|"));
    }

    @Test
    public void gameList() {
        RecyclerView list = showList(new GameListFragment(), new Bundle());

        List<String> rows = rowTexts(list);
        assertEquals(3, rows.size());
        // A game row reads title, subtitle and the start button's label.
        assertEquals("答题闯关|城市知识问答|开始玩|", rows.get(0));
    }

    @Test
    public void topicPageWithCategoriesAndMore() {
        Bundle args = new Bundle();
        args.putInt("contentId", 7);
        RecyclerView list = showList(new SpecialFragment(), args);

        List<String> rows = rowTexts(list);
        // per category: its title, its posts and a "more" row
        assertEquals(9, rows.size());
        assertEquals("special_listitem_catalogname_item", viewType(list, 0));
        assertEquals("节日资讯|", rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("春节交通出行提示"));
        assertEquals("special_listitem_loadmore_item", viewType(list, 4));
        assertEquals("图说年味|", rows.get(5));

        // "more" asks for the category's next page; it has none, so no post shows twice
        list.getChildAt(4).performClick();
        // The click starts a background fetch. A fixed wait of 100 rounds, about three seconds,
        // gives it time to finish, since the row count is expected to stay the same and there is
        // nothing to poll for.
        runLooper(100);
        assertEquals(9, rowTexts(list).size());
    }

    @Test
    public void webPagesAndTheSearchShortcuts() {
        // All three web fragments get the same url argument and a GameActivity host, and must each
        // load that url.
        Fragment[] fragments = {new IndexWebViewFragment(), new PullDownRefreshWebViewFragment(), new PullUpCloseWebViewFragment()};
        for (Fragment fragment : fragments) {
            Bundle args = new Bundle();
            args.putString("url", "https://h5.portal.example/#/post/1");
            fragment.setArguments(args);
            GameActivity host = Robolectric.buildActivity(GameActivity.class).setup().get();
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "web").commitNow();
            // Ten short rounds give each fragment time to hand its url to the WebView.
            runLooper(10);
            WebView webView = fragment.requireView().findViewById(R.id.browser_webview);
            // The fragment's class name is the failure message, so a failure says which fragment
            // did not load the url.
            assertEquals(fragment.getClass().getSimpleName(), "https://h5.portal.example/#/post/1",
                    Shadows.shadowOf(webView).getLastLoadedUrl());
        }

        IndexSearchTabFragment shortcuts = new IndexSearchTabFragment();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shortcuts, "tab").commitNow();
        shortcuts.requireView().findViewById(R.id.search_news).performClick();
        Intent next = Shadows.shadowOf(AppContext.getInstance()).getNextStartedActivity();
        assertNotNull(next);
        // The component is compared by its class name as text.
        assertEquals("cn.melrenia.qjm.ui.SearchActivity", next.getComponent().getClassName());
    }

    @Test
    public void searchScreenRunsTheSearchItWasOpenedWith() {
        Intent intent = new Intent(AppContext.getInstance(), SearchActivity.class);
        // defaultKey is the keyword; autoExcute asks the screen to run the search as soon as it
        // opens.
        intent.putExtra("defaultKey", "马拉松");
        intent.putExtra("autoExcute", true);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        View decor = activity.getWindow().getDecorView();
        // the result tabs are pages of a pager, made when it is laid out
        Async.await(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2200);
            RecyclerView list = activity.findViewById(R.id.lvList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_result).getVisibility());
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        // the seven result tabs, the first (articles) showing the post found
        assertTrue(texts.toString(), texts.toString().contains("文章|视频|直播|专题|报名|抽奖|用户|"));
        assertTrue(texts.toString(), texts.toString().contains("马拉松报名开启"));
    }

    @Test
    public void homeTabPagerShowsTheCategoryListOfItsFirstSubTab() {
        // The loop does not break, so if several tabs match, the last one is used.
        MenuNode<?> tab = null;
        for (Object node : TestApp.serverMenu().getMainMenu().getItems()) {
            List<?> children = ((MenuNode<?>) node).getItems();
            // the tab whose first sub-tab is the "推荐" node (id 11)
            if (!children.isEmpty() && ((MenuNode<?>) children.get(0)).getId() == 11) {
                tab = (MenuNode<?>) node;
            }
        }
        assertNotNull(tab);
        // the arguments the bottom tab model gives a pager tab
        Bundle args = new Bundle();
        args.putSerializable("_object", tab);
        // List is not Serializable as a type, so the sub-tabs are copied into an ArrayList, which
        // is.
        args.putSerializable("_subTabData", new ArrayList<>(tab.getItems()));
        args.putInt("parentTabIndex", 0);
        DefaultViewPagerTabFragment pager = new DefaultViewPagerTabFragment();
        pager.setArguments(args);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pager, "pager").commitNow();
        View decor = activity.getWindow().getDecorView();
        Async.await(() -> {
            decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(2200, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, 1080, 2200);
            RecyclerView list = decor.findViewById(R.id.lvList);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        // The pager's first child fragment must be the category list of the first sub-tab.
        assertTrue(pager.getChildFragmentManager().getFragments().get(0) instanceof IndexFragment);
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        assertTrue(texts.toString(), texts.toString().contains("冬季供暖今日全面启动"));
    }
}
