package app.base.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.t_2;
import androidx.lifecycle.z_2;

import cn.melrenia.qjm.AppContext;

import app.storage.DataCache;

public abstract class BaseViewModel<T> extends ViewModel {

    /**
     * A single final instance per ViewModel, so observers can subscribe once and see every result.
     */
    protected final t_2<T> result = new t_2<>();
    public t_2<T> getResult() {
        return result;
    }

    protected AppContext appContext;
    protected DataCache cacheManager;

    public BaseViewModel() {
        this.appContext = AppContext.getInstance();
        this.cacheManager = DataCache.getInstance();
    }

    /**
     * The handle is ignored. This only runs the no-arg constructor, which takes the AppContext and
     * DataCache singletons.
     */
    public BaseViewModel(z_2 handle) {
        this();
    }

}
