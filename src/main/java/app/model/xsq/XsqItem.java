package app.model.xsq;

import app.menu.model.MenuNode;

/**
 * One county or district of the "xsq" grid: a menu node whose title style, icon and url the grid
 * cell shows and opens.
 */
public class XsqItem extends MenuNode<XsqItem> {
}
