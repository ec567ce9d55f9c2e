/*
 * Calls PostApi directly against the test server and checks what each request returns or stores:
 * hot keywords written to DataCache, a category list cut into pages, a post search with an
 * optional kind filter, and the game list. Some calls return their result directly, while the hot
 * keywords are read back from the cache once they appear there.
 */
package cn.melrenia.qjm.ui.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.model.BaseList;
import app.model.BaseModel;
import app.model.ContentModel;
import app.news.NewsItem;
import app.news.NewsList;
import app.storage.DataCache;
import cn.melrenia.qjm.AppContext;
import hotkey.HotKeyList;
import post.PostPage;
import search.PostSummary;
import testsupport.Async;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class PostApiTest {

    @Before
    public void startServer() {
        Server.start();
    }

    @Test
    public void hotKeywordsAreFetchedAndCachedMostSearchedFirst() throws Exception {
        // The first argument is the cache key the result is stored under, so the test polls
        // DataCache with that key.
        new PostApi().fetchHotKeywords("HotKeyWordsList", 1, 3, false);
        Async.await(() -> DataCache.getInstance().loadObject("HotKeyWordsList") != null);
        HotKeyList words = DataCache.getInstance().loadObject("HotKeyWordsList");
        // The server has 5 keywords in all, but a page size of 3 returns only 3 of them, ordered
        // by search count.
        assertEquals(5, words.getTotal());
        assertEquals(3, words.getCount());
        assertEquals("春节", words.getItems().get(0).getKeyword());
        assertEquals("公交", words.getItems().get(1).getKeyword());
    }

    @Test
    public void categoryNewsListIsCutByPage() throws Exception {
        // The placeholders ${logicId}, ${page} and ${pageSize} are filled from the call's
        // arguments 11, the page number and 2.
        String url = "https://api.example/api/PublishLibrary/fetchListByCategoryId/category_id/${logicId}/page/${page}/pageSize/${pageSize}";
        PostPage page1 = new PostApi().fetchPageList(url, "post_api_category_11_1", 11, 1, 2, false, true);
        PostPage page3 = new PostApi().fetchPageList(url, "post_api_category_11_3", 11, 3, 2, false, true);
        assertEquals(5, page1.getTotal());
        assertEquals(2, page1.getItems().size());
        assertEquals("城区新增三条公交线路", ((BaseModel) page1.getItems().get(0)).getText());
        // With 5 items and 2 per page, page 1 holds items 1 and 2 and page 3 holds only item 5.
        assertEquals(1, page3.getItems().size());
        assertEquals("马拉松报名开启", ((BaseModel) page3.getItems().get(0)).getText());
    }

    @Test
    public void postSearchFindsTheKeywordAndFiltersByClickMode() throws Exception {
        BaseList found = new PostApi().searchPosts(1, 10, "古城", null);
        assertEquals(1, found.getItems().size());
        PostSummary post = (PostSummary) found.getItems().get(0);
        assertEquals("航拍冬日古城", post.getText());
        assertEquals("古城", post.getKeywords().get(0).getText());
        assertEquals(ContentModel.ClickMode.Video, post.getKind());

        // The only match is a video, so an Article filter leaves an empty list, and an unknown
        // word also gives an empty list.
        assertEquals(0, new PostApi().searchPosts(1, 10, "古城", ContentModel.ClickMode.Article).getItems().size());
        assertEquals(0, new PostApi().searchPosts(1, 10, "没有这个词", null).getItems().size());
    }

    @Test
    public void gameListComesSortedByOrder() throws Exception {
        NewsList games = new PostApi().getGameList("post_api_game_list", true);
        List<NewsItem> items = games.getItems();
        // The games come back in their sort order, and each carries a game page address on the
        // server.
        assertEquals(3, items.size());
        assertEquals("答题闯关", items.get(0).getText());
        assertEquals("消消乐", items.get(2).getText());
        assertNotNull(items.get(0).getUrl());
        assertTrue(items.get(0).getUrl().startsWith("https://h5.portal.example/game/"));
    }
}
