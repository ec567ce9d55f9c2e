/*
 * Parses a topic page and then its items grouped by category, checking how CategoryListPage lays
 * them out as rows. Each category gives a header, its items that have an id, and a footer that
 * either offers more or says there is nothing.
 */
package app.special;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.model.BaseModel;

@RunWith(RobolectricTestRunner.class)
public class SpecialPageTest {

    @Test
    public void topicPageGroupsItsItemsByCategory() throws Exception {
        SpecialPage page = SpecialPage.parse("{\"code\":0,\"data\":{\"id\":7,\"title\":\"春节\",\"layout_style\":\"waterfall\","
                + "\"special_background_image\":\"https://img.photo-cdn.example/bg.jpg\",\"post_content\":\"<p>x</p>\","
                + "\"special_category_info\":[{\"id\":1,\"special_id\":7,\"category_title\":\"要闻\"},"
                + "{\"id\":2,\"special_id\":7,\"category_title\":\"图片\",\"layout_style\":\"waterfall\"}]}}");
        assertEquals(7, page.getId());
        assertEquals("春节", page.getText());
        assertEquals(LayoutStyle.Waterfall, page.getLayoutStyle());
        assertEquals(2, page.getCategories().size());

        // Items are keyed by the category id as a string; only category 1 has any, so category 2
        // gets just a header and a footer.
        CategoryListPage groups = CategoryListPage.parseCategories("{\"code\":0,\"data\":{"
                + "\"1\":[{\"id\":31,\"title\":\"一\"},{\"id\":0,\"title\":\"no id\"},{\"id\":32,\"title\":\"二\"}]}}", page);
        List<BaseModel> rows = groups.getItems();
        // header 1, two items (the one without an id is dropped), footer; header 2, footer
        assertEquals(6, rows.size());
        assertEquals("要闻", rows.get(0).getText());
        assertEquals("二", rows.get(2).getText());
        // Rows: 0 header 1, 1 and 2 posts 31 and 32, 3 footer 1, 4 header 2, 5 footer 2. The
        // footer of a category with items offers more and carries the page id 7.
        SpecialCategory more = (SpecialCategory) rows.get(3);
        assertTrue(more.isHasMore());
        assertEquals("点击加载更多", more.getText());
        assertEquals(7, more.getSpecialId());
        SpecialCategory empty = (SpecialCategory) rows.get(5);
        assertFalse(empty.isHasMore());
        assertEquals("暂无数据", empty.getText());
    }
}
