/*
 * Generic page of identifiable items with a page size and a total count; the list starts empty and
 * can be swapped with setItems.
 */
package app.menu.model;

import java.util.ArrayList;
import java.util.List;

import cn.melrenia.qjm.common.CommonTextUtils;

public class ItemList<T extends Identifiable> extends IdentifiedModel {
    // 总共有多少数据
    protected int total;
    protected int pageSize;
    protected List<T> items = new ArrayList<T>();

    public int getSize() {
        // Checks isCollectionEmpty before calling size, so an empty list reports 0.
        return CommonTextUtils.isCollectionEmpty(items) ? 0 : items.size();
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
