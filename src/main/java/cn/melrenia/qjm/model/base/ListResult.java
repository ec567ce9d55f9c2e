package cn.melrenia.qjm.model.base;

import java.util.List;

/**
 * A parsed reply of a media list API: the rows of the page it answered.
 */
public interface ListResult<T> {

    List<T> getList();
}
