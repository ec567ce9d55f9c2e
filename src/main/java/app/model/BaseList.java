/*
 * A list of items that also carries the display data DataItem asks for: title, layout, menu node,
 * top badge and cache key, all kept in one private ContentModel.
 */
package app.model;

import app.menu.model.ItemList;
import app.menu.model.MenuNode;

public class BaseList<T extends ListItem> extends ItemList<T> implements DataItem<T> {

    /**
     * Every accessor here reads or writes this one object. setTitle and setTitle2 both write the
     * same title field, which getTitle returns.
     */
    private ContentModel data = new ContentModel();

    @Override
    public void setItemConfig(ContentModel.ItemType layout) {
        data.layout = layout;
    }

    @Override
    public void setNode(MenuNode<?> model) {
        data.model = model;
    }

    @Override
    public MenuNode<?> getNode() {
        return data.model;
    }

    @Override
    public void setTopItem(TopLabel badge) {
        data.badge = badge;
    }

    @Override
    public void setTitle(String title) {
        data.title = title;
    }

    @Override
    public ContentModel.ItemType getItemConfig() {
        return data.layout;
    }

    public String getTitle() {
        return data.title;
    }

    public void setTitle2(String title) {
        this.data.title = title;
    }


    public String getCacheKey() {
        return data.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        data.cacheKey = cacheKey;
    }
}
