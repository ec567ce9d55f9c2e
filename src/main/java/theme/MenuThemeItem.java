package theme;

import app.menu.model.MenuNode;

/**
 * A node of the main (bottom tab) menu.
 */
public class MenuThemeItem extends MenuNode<MenuThemeItem> {
}
