/*
 * Runs queries and updates for the secondary DAO from AppDataBase on xUtils background tasks,
 * working on ItemRecord rows. Each public method starts one AbsTask that calls the DAO in
 * doBackground. loadItems hands its list, or null on failure, to the caller's callback. clearAll
 * and replaceItems report nothing back and only print errors. The class is a lazily created
 * singleton reached through getInstance.
 */
package cn.melrenia.qjm.database.executer;

import cn.melrenia.qjm.database.AppDataBase;

import db.SearchHistoryDao;

import java.util.List;

import org.xutils.common.task.AbsTask;
import org.xutils.x;

import callback.DataCallback;

import entity.ItemRecord;

public class ItemExecutor {

    private static ItemExecutor instance;

    private SearchHistoryDao dao() {
        return AppDataBase.getInstance().getSecondaryDao();
    }

    private ItemExecutor() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static ItemExecutor getInstance() {
        if (instance == null) {
            instance = new ItemExecutor();
        }
        return instance;
    }

    public void clearAll() {
        x.task().start(new AbsTask<Void>() {
            @Override
            protected Void doBackground() throws Throwable {
                dao().deleteAll();
                return null;
            }

            @Override
            protected void onSuccess(Void r) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * The type value is passed straight to dao().get as the filter. On error, the callback
     * receives null instead of an empty list.
     */
    public void loadItems(final DataCallback<List<ItemRecord>> callback, final int type) {
        x.task().start(new AbsTask<List<ItemRecord>>() {

            @Override
            protected List<ItemRecord> doBackground() throws Throwable {
                return dao().get(type);
            }

            @Override
            protected void onSuccess(List<ItemRecord> result) {
                if (callback != null) {
                    callback.onResult(result);
                }
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        });

    }


    /**
     * A null or empty items array does nothing.
     */
    public void replaceItems(final ItemRecord... items) {
        x.task().start(new AbsTask<long[]>() {

            @Override
            protected long[] doBackground() throws Throwable {
                if (items != null && items.length > 0) {
                    // Builds an array parallel to items: for two items with keywords "a" and "b"
                    // it holds ["a","b"], and it is passed to deleteByKeywords before those items
                    // are inserted.
                    String[] keywards = new String[items.length];
                    for (int i = 0; i < items.length; i++) {
                        keywards[i] = items[i].getKeywords();
                    }
                    // The delete runs before the insert so that it removes only rows that already
                    // existed, not the ones about to be written.
                    dao().deleteByKeywords(keywards);
                    dao().insert(items);
                }

                return new long[]{};
            }

            @Override
            protected void onSuccess(long[] result) {

            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                ex.printStackTrace();

            }
        });

    }

}
