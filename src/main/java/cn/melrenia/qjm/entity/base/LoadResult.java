package cn.melrenia.qjm.entity.base;

import cn.melrenia.qjm.entity.api.list.BaseListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one load and its result code (0 = loaded); list screens post the code as the
 * message's what and the result itself as its object (so it is a list entity too).
 */
public class LoadResult<T> extends BaseListEntity {

    /**
     * 0 means loaded; list screens post this code as the message's what.
     */
    private int resultCode = 0;
    /**
     * This is always the same list; there is no setter, so callers fill it in place.
     */
    private final List<T> list = new ArrayList<>();

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public List<T> getList() {
        return list;
    }
}
