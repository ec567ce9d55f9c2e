package xsq;

import app.menu.model.MenuNode;
import app.model.BaseList;

/**
 * The list of counties/districts ("xsq") shown as a grid on the home screen.
 */
public class XsqConfig extends BaseList<MenuNode> {
}
