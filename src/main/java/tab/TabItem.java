package tab;

import android.os.Bundle;

import app.config.FragmentConfig;
import app.menu.model.StateIcon;
import app.menu.model.TextStyle;

/**
 * One tab of a tab bar: the menu node's id, title and icon, the fragment it opens and that
 * fragment's arguments.
 */
public class TabItem {
    private int id;
    private TextStyle title;
    private StateIcon icon;
    private FragmentConfig fragmentConfig;
    /**
     * Never null: it starts empty, and setArgs turns null into an empty bundle.
     */
    private Bundle args = new Bundle();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public TextStyle getTitle() {
        return title;
    }

    public void setTitle(TextStyle title) {
        this.title = title;
    }

    public StateIcon getIcon() {
        return icon;
    }

    public void setIcon(StateIcon icon) {
        this.icon = icon;
    }

    public FragmentConfig getFragmentConfig() {
        return fragmentConfig;
    }

    public void setFragmentConfig(FragmentConfig fragmentConfig) {
        this.fragmentConfig = fragmentConfig;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args == null ? new Bundle() : args;
    }

    /**
     * The title text, or "" when the tab has none.
     */
    public String getTitleText() {
        // Both a missing title and a title without text give "".
        return title == null || title.getText() == null ? "" : title.getText();
    }

    public void clear() {
        // The bundle is emptied in place, so anyone holding it sees it emptied too. The id is
        // kept.
        args.clear();
        fragmentConfig = null;
        title = null;
        icon = null;
    }
}
