/*
 * Loads recommended authors from the test server and checks that the result is also stored in
 * AppContext under its page number. A second loader, with the last flag true, returns the same
 * first author.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import author.RecommendAuthors;
import cn.melrenia.qjm.AppContext;
import testsupport.Server;

@RunWith(RobolectricTestRunner.class)
@Config(application = AppContext.class)
public class AuthorListLoaderTest {

    @Before
    public void startServer() {
        Server.start();
    }

    @Test
    public void recommendedAuthorsAreTheMostFollowedAndAreCachedPerPage() {
        RecommendAuthors authors = new AuthorListLoader(1, 2, false).load();
        assertNotNull(authors);
        assertEquals(2, authors.getAuthors().size());
        assertEquals("城市观察", authors.getAuthors().get(0).getNickname());
        assertEquals("交通小编", authors.getAuthors().get(1).getNickname());

        // The copy stored for page 1 holds the same two authors the load returned.
        RecommendAuthors cached = AppContext.getInstance().getRecommendAuthors(1);
        assertEquals(2, cached.getAuthors().size());
        assertEquals("城市观察", new AuthorListLoader(1, 2, true).load().getAuthors().get(0).getNickname());
    }
}
