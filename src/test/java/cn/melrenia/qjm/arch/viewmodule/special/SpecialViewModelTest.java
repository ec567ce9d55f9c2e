/*
 * Checks SpecialViewModel's three loads against the test server: the topic detail, the grouped
 * page built from the topic's categories, and the flat item list. Each load posts to its own
 * LiveData, which the test polls until it is non-null. The later loads take the topic or its id
 * from the first load, so they must run in this order.
 */
package cn.melrenia.qjm.arch.viewmodule.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.SavedStateHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import app.model.BaseModel;
import app.special.CategoryListPage;
import app.special.SpecialCategory;
import app.special.SpecialPage;
import cn.melrenia.qjm.AppContext;
import testsupport.Async;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class SpecialViewModelTest {

    @Before
    public void startServer() {
        Server.start();
    }

    @Test
    public void topicPageWithItsCategoryGroupsAndItemList() {
        // A fresh SavedStateHandle is enough, since nothing is restored into the view model.
        SpecialViewModel vm = new SpecialViewModel(new SavedStateHandle());

        // the topic, as SpecialFragment asks for it: (cache key, id, ignore cache)
        vm.fetchDetail("special_detail_7", 7, true);
        Async.await(() -> vm.getResult().getValue() != null);
        SpecialPage topic = (SpecialPage) vm.getResult().getValue();
        assertEquals("欢乐过大年", topic.getText());
        assertEquals(2, topic.getCategories().size());

        // the groups: each category's first posts between its header and footer
        vm.loadPage(topic, 6, true);
        // Nine rows for two categories means each group brings a header and a footer around its
        // posts: rows 0 to 4 form the first group, with row 4 the footer that reports more, and
        // rows 5 onward form the second.
        Async.await(() -> vm.getPageResult().getValue() != null);
        List<BaseModel> rows = vm.getPageResult().getValue().getItems();
        assertEquals(9, rows.size());
        assertEquals("节日资讯", rows.get(0).getText());
        assertEquals("年货市场开张", rows.get(3).getText());
        assertTrue(((SpecialCategory) rows.get(4)).isHasMore());
        assertEquals("图说年味", rows.get(5).getText());
        assertEquals("春节灯会效果图", rows.get(6).getText());

        // the item list of the whole topic, page 1, newest first
        vm.loadItems(7, 0, 1, 10, true);
        Async.await(() -> vm.getItemResult().getValue() != null);
        List<BaseModel> items = vm.getItemResult().getValue().getItems();
        assertEquals(5, items.size());
        assertEquals("春节灯会效果图", items.get(0).getText());
        assertNotNull(items.get(4).getUrl());
    }
}
