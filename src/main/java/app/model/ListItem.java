/*
 * A list entry whose display data sits in a private ContentModel and whose child items and page
 * counter sit in a private BaseList. Most setters and getters forward to one of these two objects.
 * A few getters derive values: the flow-item test, a trimmed subtitle and a formatted time.
 */
package app.model;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.config.FragmentConfig;
import app.extra.ExtraInfo;
import app.menu.model.IdentifiedModel;
import app.menu.model.MenuNode;
import app.model.ContentModel.ClickMode;
import app.model.ContentModel.ItemType;

import java.util.Date;
import java.util.List;

public class ListItem<T extends ListItem> extends IdentifiedModel implements DataItem<T> {

    private ContentModel data = new ContentModel();
    /**
     * Of the nested BaseList, this class reads only its items and its page size.
     */
    private BaseList<T> pager = new BaseList<T>();

    public void onReset(int page) {

    }

    public void setKind(ClickMode kind) {
        data.kind = kind;
    }

    public void setLabel(final String label) {
        data.label = label;
    }

    public void setCommentCount(int commentCount) {
        data.commentCount = commentCount;
    }

    public void setTimestamp(final String timestamp) {
        data.timestamp = timestamp;
    }

    public void setIndex(int index) {
        data.index = index;
    }

    public void setLimit(int limit) {
        data.limit = limit;
    }

    /**
     * The page number is stored as the pager's page size, and getPage reads it back from there.
     */
    public void setPage(int page) {
        pager.setPageSize(page);
    }

    public void setUrl(final String url) {
        data.url = url;
    }

    public void setViewType(int viewType) {
        data.viewType = viewType;
    }

    public void setSource(FragmentConfig source) {
        data.source = source;
    }

    public void setPosition(int position) {
        data.position = position;
    }

    /**
     * setTitle3 and setTitle write the same title field that getText and getDisplayTitle return.
     */
    public void setTitle3(String title) {
        data.title = title;
    }

    public void setCategory(String category) {
        data.category = category;
    }

    public boolean isNotFlowItem() {
        return !isFlowItem();
    }

    /**
     * Compact-text rows are never flow items. Any other row is one if its kind is Now or its extra
     * info is flagged flow-only. A TYPE_TEXT row of kind Now counts, but a TYPE_COMPACT_TEXT row
     * of kind Now does not.
     */
    public boolean isFlowItem() {
        return getItemConfig() != ItemType.TYPE_COMPACT_TEXT && (getKind() == ClickMode.Now || getExtra().isFlowOnly());
    }

    @Override
    public int getSize() {
        // An empty item list reports 0 without calling size().
        return CommonTextUtils.isCollectionEmpty(getItems()) ? 0 : getItems().size();
    }

    @Override
    public void setItemConfig(ItemType layout) {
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
    public ItemType getItemConfig() {
        return data.layout;
    }

    public ExtraInfo getExtra() {
        return data.extra;
    }

    public ClickMode getKind() {
        return data.kind;
    }

    public String getLabel() {
        return data.label;
    }

    public int getCommentCount() {
        return data.commentCount;
    }

    /**
     * A blank subtitle comes back as null and any other is trimmed, so callers test for null
     * rather than blankness.
     */
    public String getSubtitle() {
        return !CommonTextUtils.isBlank(data.subtitle) ? data.subtitle.trim() : null;
    }

    public String getFormattedTime() {
        try {
            // The timestamp is read as whole seconds and scaled to milliseconds, so "90" becomes
            // 90000 before formatting.
            long millis = Long.parseLong(data.timestamp) * 1000;
            Date date = new Date(millis);
            return CommonTextUtils.DATE_TIME_FORMAT.format(date);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return data.timestamp;
        }
    }

    public TopLabel getBadge() {
        return data.badge;
    }

    public List<T> getItems() {
        return pager.getItems();
    }

    public int getLimit() {
        return data.limit;
    }

    public int getPage() {
        return pager.getPageSize();
    }

    public String getUrl() {
        return data.url;
    }

    public int getViewType() {
        return data.viewType;
    }

    public FragmentConfig getSource() {
        return data.source;
    }

    public String getText() {
        return data.title;
    }

    public String getDisplayTitle() {
        return getText();
    }

    public String getCategory() {
        return data.category;
    }

    public void setExtra(ExtraInfo extra) {
        data.extra = extra;
    }

    public String getCacheKey() {
        return data.cacheKey;
    }

    public void setCacheKey(String cacheKey) {
        data.cacheKey = cacheKey;
    }
}
