package xsq;

import app.model.BaseList;
import app.model.xsq.XsqItem;

/**
 * The list of counties/districts ("xsq") shown as a grid on the home screen.
 */
public class XsqConfig extends BaseList<XsqItem> {
}
