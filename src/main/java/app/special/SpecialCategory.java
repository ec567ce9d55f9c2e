/*
 * Holds one category of a special page: its id and title from BaseModel, plus the owning special's
 * id, a page count, a load-more flag and a layout style.
 */
package app.special;

import app.model.BaseModel;

/**
 * 专题分类
 */
public class SpecialCategory extends BaseModel {
    private int maxPage;
    private int specialId;
    /**
     * Defaults to false; CategoryListPage sets it on the footers it builds.
     */
    private boolean hasMore = false;
    private LayoutStyle layoutStyle = LayoutStyle.Normal;


    public int getMaxPage() {
        return maxPage;
    }

    public int getSpecialId() {
        return specialId;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }


    public void setLayoutStyle(LayoutStyle layoutStyle) {
        this.layoutStyle = layoutStyle;
    }

    public void setMaxPage(int maxPage) {
        this.maxPage = maxPage;
    }

    public void setSpecialId(int specialId) {
        this.specialId = specialId;
    }
}
