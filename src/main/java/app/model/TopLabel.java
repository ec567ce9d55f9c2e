/*
 * Holds a badge's visibility, its text, and its background and foreground colours as strings, all
 * set only through the constructors.
 */
package app.model;

import app.menu.model.IdentifiedModel;

public class TopLabel extends IdentifiedModel {

    private boolean visible;
    private String text;
    private String background;
    private String foreground;

    /**
     * Supplies a fixed default text and colour pair, so the caller chooses only whether the badge
     * shows.
     */
    public TopLabel(boolean visible) {
        this.text = "置顶";
        this.background="#ff5a5f";
        this.foreground = "#FFFFFF";
        this.visible = visible;
    }

    public TopLabel(boolean visible, String text, String background, String foreground) {
        this.visible = visible;
        this.text = text;
        this.background = background;
        this.foreground = foreground;
    }

    public String getForeground() {
        return this.foreground;
    }

    public String getBackground() {
        return this.background;
    }

    public String getText() {
        return this.text;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
