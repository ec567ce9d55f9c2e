/*
 * Looks up a model by numeric id in data already cached on the app context and reports the first
 * match through a listener. The constructor only stores the context, scope and id, and no cache is
 * read until locate runs. The listener is called synchronously, at most once, and not at all when
 * nothing matches, so a return from locate without a callback means no match.
 */
package locate;

import androidx.annotation.NonNull;

import app.menu.model.MenuNode;
import app.model.ListItem;
import app.model.post.PostItem;
import app.model.post.PostItemBase;
import theme.MenuThemeBean;
import theme.MenuThemeItem;
import xsq.XsqConfig;

import cn.melrenia.qjm.AppContext;

public class ContentFetcher {
    private AppContext context;
    private ContentType scope;
    /**
     * Compared with == against each item's id; the first equal id wins, so a duplicate id later in
     * the search is never reported.
     */
    private int targetId;
    public ContentFetcher(@NonNull AppContext ctx, ContentType scope, int targetId) {
        this.scope = scope;
        this.targetId = targetId;
        this.context = ctx;
    }

    // Searches the cached themes, catalog menus and XSQ lists (top level and their children) for the target id.
    public void locate(ContentFetchListener listener) {
        // Every enum value falls into the same branch, so scope does not narrow the search; a null
        // scope makes the switch throw NullPointerException.
        switch (scope) {
            case CATALOG:
            case XSQ:
            case MENU:
            case ALL:
                // Themes come first, then catalog menus, then XSQ entries; within each, a parent
                // is checked before its own children, and only one level of children is visited.
                MenuThemeBean themes = context.getThemeFromCache();
                if (themes != null && themes.getItems() != null) {
                    for (int i = 0; i < themes.getSize(); i++) {
                        MenuThemeItem node = themes.getItems().get(i);
                        if (node.getId() == targetId) {
                            // Matches are reported as CATALOG whichever cache they come from, and
                            // the return stops all later searching.
                            listener.onFound(node, ContentType.CATALOG);
                            return;
                        }
                        // getItems is iterated without a null check.
                        for (MenuThemeItem n : node.getItems()) {
                            if (n.getId() == targetId) {
                                listener.onFound(n, ContentType.CATALOG);
                                return;
                            }
                        }
                    }
                }
                // Reached only when no theme or theme child matched; a null bean or a null item
                // list skips this block instead of failing.
                PostItemBase menus = context.getCatalogMenuBean();
                if (menus != null && menus.getItems() != null) {
                    for (int i = 0; i < menus.getSize(); i++) {
                        PostItem node = menus.getItems().get(i);
                        if (node.getId() == targetId) {
                            listener.onFound(node, ContentType.CATALOG);
                            return;
                        }
                        for (PostItem n : node.getItems()) {
                            if (n.getId() == targetId) {
                                listener.onFound(n, ContentType.CATALOG);
                                return;
                            }
                        }
                    }
                }
                XsqConfig xsqs = context.getXsqCache();
                if (xsqs != null && xsqs.getItems() != null) {
                    for (int i = 0; i < xsqs.getSize(); i++) {
                        MenuNode<?> node = xsqs.getItems().get(i);
                        if (node.getId() == targetId) {
                            listener.onFound(node, ContentType.CATALOG);
                            return;
                        }
                        // Children here are ListItem values, and nothing below them is searched.
                        for (ListItem<?> n : node.getItems()) {
                            if (n.getId() == targetId) {
                                listener.onFound(n, ContentType.CATALOG);
                                return;
                            }
                        }
                    }
                }
                // Falling through to here means no cache held the id and the listener was not
                // called.
                break;
        }
    }
}
