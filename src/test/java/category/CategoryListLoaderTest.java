/*
 * Drives CategoryListLoader against the test server the way a list screen does: the menu node goes
 * into a SavedStateHandle under _object, a PostApi is set as the model, and an observer collects
 * each page the loader publishes. Async.await waits for a page to arrive. The tests check how a
 * page is built from posts, the recommended authors and the node's compact-text config.
 */
package category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import androidx.lifecycle.SavedStateHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.menu.model.MenuNode;
import app.menu.model.MenuNodeList;
import app.model.BaseList;
import app.model.BaseModel;
import app.model.ContentModel;
import author.RecommendAuthors;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.ui.api.PostApi;
import testsupport.Async;
import testsupport.TestApp;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class CategoryListLoaderTest {

    @Before
    public void startServer() {
        Server.start();
    }

    /** The "推荐" sub-tab node (id 11) of the menu the server sends. */
    private static MenuNode<?> recommendNode() {
        // Searches the children of every main tab, since node 11 is a sub-tab rather than a tab.
        for (Object tab : TestApp.serverMenu().getMainMenu().getItems()) {
            for (Object child : ((MenuNode<?>) tab).getItems()) {
                if (((MenuNode<?>) child).getId() == 11) {
                    return (MenuNode<?>) child;
                }
            }
        }
        throw new AssertionError("no node 11");
    }

    /** A loader for this node, as a list screen makes it, whose pages are added to pages. */
    private static CategoryListLoader loader(MenuNode<?> node, List<BaseList> pages) {
        Map<String, Object> args = new HashMap<>();
        // The loader reads its node from the _object key, so this key must match.
        args.put("_object", node);
        CategoryListLoader loader = new CategoryListLoader(new SavedStateHandle(args));
        loader.setModel(new PostApi());
        // observeForever needs no lifecycle owner, so every value the loader publishes, null
        // included, is added to pages.
        loader.getResult().observeForever(pages::add);
        return loader;
    }

    @Test
    public void categoryPageWithRecommendedAuthorsAndCompactFirstRow() {
        MenuNode<?> node = recommendNode();
        List<BaseList> pages = new ArrayList<>();
        CategoryListLoader loader = loader(node, pages);

        // first page (this node's list starts at page 1), four posts, refreshing
        loader.loadData(11, "loader_category_11_1", 1, 4, true, false);
        Async.await(() -> !pages.isEmpty());
        BaseList page = pages.get(0);
        assertNotNull(page);
        List items = page.getItems();
        // four posts and, at position 2, the recommended authors
        assertEquals(5, items.size());
        // Inserted at index 2, the authors block moves the third post to index 3, so four posts
        // and the block make five rows.
        RecommendAuthors authors = (RecommendAuthors) items.get(2);
        assertEquals(ContentModel.ItemType.TYPE_RECOMMEND_AUTHORS, authors.getItemConfig());
        assertEquals("城市观察", authors.getAuthors().get(0).getNickname());
        // the first row is shown as compact text, the others keep their title
        BaseModel first = (BaseModel) items.get(0);
        assertEquals(ContentModel.ItemType.TYPE_COMPACT_TEXT, first.getItemConfig());
        assertEquals("冬季供暖今日全面启动", ((BaseModel) items.get(1)).getText());
        // Each item keeps a reference to the very node the loader was given.
        assertSame(node, first.getNode());

        // second page: the fifth post only
        pages.clear();
        // Page 2, without refresh, returns only the server's fifth post, with no authors block
        // added.
        loader.loadData(11, "loader_category_11_2", 2, 4, false, false);
        Async.await(() -> !pages.isEmpty());
        assertEquals(1, pages.get(0).getItems().size());
        assertEquals("马拉松报名开启", ((BaseModel) pages.get(0).getItems().get(0)).getText());
    }

    @Test
    public void aCompactStartPastThePageRestylesNothingAndStillDeliversIt() throws Exception {
        // Compact text starting at 9 lies beyond a four-post page, so no row falls within its
        // range.
        MenuNode<?> node = MenuNode.parse("{\"id\":11,\"name\":\"推荐\",\"dynamicPartConfig\":{\"compactText\":{\"start\":9,\"count\":10}}}",
                (Class) MenuNode.class, MenuNodeList.class);
        List<BaseList> pages = new ArrayList<>();
        loader(node, pages).loadData(11, "loader_category_11_compact", 1, 4, true, false);
        Async.await(() -> !pages.isEmpty());
        // Four rows: the posts alone, with the second still showing its own title.
        assertEquals(4, pages.get(0).getItems().size());
        assertEquals("冬季供暖今日全面启动", ((BaseModel) pages.get(0).getItems().get(1)).getText());
    }
}
