package theme;

import app.menu.model.MenuNodeList;

/**
 * The main (bottom tab) menu, with the app config it came with.
 */
public class MenuThemeBean extends MenuNodeList<MenuThemeItem> {
}
