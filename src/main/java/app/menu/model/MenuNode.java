/*
 * Parses one menu node and, recursively, its child nodes from JSON, dropping nodes that are hidden
 * or that require a newer version. Child arrays go through MenuNodeList.parseList, which calls
 * back into parse for each element. Each child keeps a reference to its parent. Several getters
 * fall back to the direct parent's value when the node's own value is unset: dynamic config, page
 * start index, layout style and the media flag.
 */
package app.menu.model;

import androidx.annotation.Nullable;

import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import app.config.FragmentConfig;
import app.model.ListItem;

public class MenuNode<T extends ListItem> extends ListItem<T> {
    protected StateIcon icon;
    protected ChannelConfig channelConfig;
    protected TextStyle title;
    protected int order;
    protected LayoutStyle layoutStyle = LayoutStyle.Normal;
    protected int columnCount = 1;
    protected String name = "";
    protected ListPageConfig dynamicConfig;
    protected int pageStartIndex = -1;
    protected boolean selected;
    protected boolean showMediaNode;

    @Nullable
    protected MenuNode<T> parent;
    protected int offset = 0;
    protected boolean enabled = true;
    protected int reqVersion = 0;

    public static boolean hasChildNodes(MenuNode node) {
        return node.getSize() > 0;
    }

    public static <M extends MenuNode<M>> M parse(String jsonData, Class<M> mClass, Class listClass) throws AppException {
        try {
            // mClass needs an accessible no-argument constructor; otherwise the failure is wrapped
            // as a parse error.
            M node = mClass.newInstance();

            JSONObject json = new JSONObject(jsonData);
            node.reqVersion = json.optInt("reqversion", 0);
            // 节点要求的版本高于当前支持的版本时跳过
            if (node.reqVersion > 271) {
                // A null return signals a skipped node; MenuNodeList.parseList leaves it out of
                // the list.
                return null;
            }
            // Visibility defaults to 1; any other value, such as 0, hides the node.
            if (json.optInt("visiable", 1) != 1) {
                return null;
            }
            node.modelId = json.optInt("id", 0);
            node.title = node.parseTitle(json.optString("name"));
            node.icon = StateIcon.parse(json.optString("icon"));
            node.selected = json.optBoolean("def_select",false);
            node.channelConfig = ChannelConfig.parse(json.optString("xsqconfig"));
            if (node.channelConfig != null)
                node.channelConfig.withId(node.modelId);

            node.order = json.optInt("order");
            // A blank dynamicPartConfig gives null here, which getDynamicConfig later resolves
            // from the parent.
            node.dynamicConfig = ListPageConfig.parse(json.optString("dynamicPartConfig"), node.modelId);
            // 子节点
            String items = json.optString("child");
            if (!CommonTextUtils.isBlank(items)) {
                MenuNodeList<M> list = MenuNodeList.parseList(listClass, mClass, items);
                for (M item : list.getItems()) {
                    // Each child is fully parsed before its parent link is set, so fallbacks to
                    // the parent work only after parse returns.
                    item.parent = node;
                }
                node.getItems().addAll(list.getItems());
            }
            // Runs after the children are added, so hasChildNodes reflects them.
            node.setSource(FragmentConfig.create(node.hashCode(), json.toString(), hasChildNodes(node)));

            // An absent layout_style stores None, not the field's Normal default, so
            // getLayoutStyle can inherit from the parent.
            node.layoutStyle = LayoutStyle.fromString(json.optString("layout_style"), LayoutStyle.None);
            node.showMediaNode = json.optBoolean("showMediaNode", true);
            node.pageStartIndex = json.optInt("pageStartIndex", -1);
            if (node.pageStartIndex == -1) {
                // When the JSON key is missing, the node's extra values are tried; a non-numeric
                // string makes parseInt throw, which is wrapped as a parse failure.
                String jsonIndex = node.getExtra().getString("pageStartIndex");
                if (!CommonTextUtils.isBlank(jsonIndex)) {
                    node.pageStartIndex = Integer.parseInt(jsonIndex);
                }
            }

            return node;
        } catch (Exception e) {
            LogUtil.e("eeeee->" + e.getMessage());
            e.printStackTrace();
            throw AppException.wrapParseFailure(e);
        }
    }

    public String getName() {
        return name;
    }


    /**
     * Only the direct parent is consulted, not further ancestors.
     */
    public ListPageConfig getDynamicConfig() {
        if (dynamicConfig == null && parent != null && parent.dynamicConfig != null) {
            return parent.dynamicConfig;
        }
        return this.dynamicConfig;
    }

    public TextStyle getTitle() {
        return title;
    }

    public String getCaption() {
        return getText();
    }

    public int getPageStartIndex() {
        // The node's own value wins if non-negative, then the parent's, then 0: own -1 with parent
        // 3 gives 3, and both -1 give 0.
        int res = -1;
        if (pageStartIndex >= 0) {
            res = pageStartIndex;
        } else if (parent != null && parent.pageStartIndex >= 0) {
            res = parent.pageStartIndex;
        }

        return Math.max(res, 0);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public ChannelConfig getChannelConfig() {
        return channelConfig;
    }

    public boolean hasChildren() {
        return getSize() > 0;
    }

    public boolean isSelected() {return selected;}

    public LayoutStyle getLayoutStyle() {
        LayoutStyle style = this.layoutStyle;
        // None takes the parent's stored style when that is not None, and otherwise becomes
        // Normal.
        if (style == LayoutStyle.None && parent != null && parent.layoutStyle != LayoutStyle.None) {
            style = parent.layoutStyle;
        } else if (layoutStyle == LayoutStyle.None) {
            style = LayoutStyle.Normal;
        }
        return style;
    }

    public StateIcon getIcon() {return icon;}

    public boolean isShowMediaNode() {
        boolean showMediaNode = this.showMediaNode;
        // Only a false flag falls back, to the parent's stored flag; a true flag is never
        // overridden.
        if (!showMediaNode && parent != null) {
            showMediaNode = parent.showMediaNode;
        }
        return showMediaNode;
    }

    protected TextStyle parseTitle(String jsonData) throws AppException {
        return TextStyle.parse(TextStyle.class, jsonData);
    }

    public void setIcon(StateIcon icon) {
        this.icon = icon;
    }

    @Override
    public String getDisplayTitle() {
        // Prefers the inherited display title, then the parsed title text, then an empty string.
        String caption = super.getDisplayTitle();
        if (!CommonTextUtils.isBlank(caption)) {
            return  caption;
        }
        return title != null ? title.getText() : "";
    }

    public void setTitle(TextStyle title) {
        this.title = title;
    }

    public void setPageStartIndex(int pageStartIndex) {
        this.pageStartIndex = pageStartIndex;
    }
}
