package tab;

import java.util.List;

import app.config.FragmentConfig;
import app.menu.model.MenuNode;
import app.menu.model.TextStyle;

/**
 * A tab built in code rather than read from the menu config: its title, id, depth, the fragment
 * it opens and its child tabs.
 */
public class TabNode extends MenuNode<TabNode> {
    private int level;

    @Override
    public void setTitle(String title) {
        // The plain title and the styled one are kept in step with the same text.
        super.setTitle(title);
        TextStyle style = new TextStyle();
        style.setText(title);
        // This calls the TextStyle overload, so it does not recurse into this method.
        setTitle(style);
    }

    public void setId(int id) {
        this.modelId = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public FragmentConfig getFragmentConfig() {
        // The fragment config is stored as the node's source.
        return getSource();
    }

    public void setFragmentConfig(FragmentConfig fragmentConfig) {
        setSource(fragmentConfig);
    }

    public List<TabNode> getChildren() {
        // The child tabs are the node's items.
        return getItems();
    }
}
