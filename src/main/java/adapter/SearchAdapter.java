package adapter;

import app.model.DataItem;

/**
 * The rows of a post search; titles show the search words highlighted.
 */
public class SearchAdapter<T extends DataItem> extends ListAdapter<T> {
}
