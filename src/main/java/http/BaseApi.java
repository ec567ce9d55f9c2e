package http;

import app.storage.DataCache;
import cn.melrenia.qjm.AppContext;

/**
 * Base of the API classes: the disk cache their answers are kept in, and the network state.
 */
public abstract class BaseApi {
    protected final DataCache cache = DataCache.getInstance();
    protected final AppContext network = AppContext.getInstance();
}
