/*
 * Adds no behaviour of its own. It passes the saved-state handle up so subclasses inherit the
 * threaded data loading.
 */
package app.base.viewmodel;

import androidx.lifecycle.SavedStateHandle;

import app.model.DataItem;

import http.BaseApi;

/**
 * 具体加载数据
 *
 * @param <A> 加载数据使用的模型类(其实是各种API类)
 * @param <T> 返回的模型类
 */
public abstract class ListLoadViewModel<A extends BaseApi, T extends DataItem> extends DataLoadViewModel<A, T> {

    public ListLoadViewModel(SavedStateHandle handle) {
        super(handle);
    }

}
