/*
 * A node-holding item that also reports a count of items through getSize.
 */
package app.model;

import app.menu.model.NodeHolder;

public interface DataItem<T> extends NodeHolder {

    int getSize();

}
