/*
 * Provides a common base for view models. Each instance exposes one LiveData result for observers
 * and, when constructed, takes the singleton app context and data cache.
 */
package app.base.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import cn.melrenia.qjm.AppContext;

import app.storage.DataCache;

public abstract class BaseViewModel<T> extends ViewModel {

    protected final MutableLiveData<T> result = new MutableLiveData<>();
    public MutableLiveData<T> getResult() {
        return result;
    }

    protected AppContext appContext;
    protected DataCache cacheManager;

    public BaseViewModel() {
        this.appContext = AppContext.getInstance();
        this.cacheManager = DataCache.getInstance();
    }

    public BaseViewModel(SavedStateHandle handle) {
        // This constructor ignores the saved-state handle and only runs the no-argument setup.
        this();
    }

}
