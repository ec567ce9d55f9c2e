/*
 * Runs reads and writes for the primary DAO from AppDataBase on xUtils background tasks, so the
 * calling thread never waits on the database. Each public method starts one AbsTask whose
 * doBackground calls the DAO, then onSuccess or onError runs. Only loadByName reports back,
 * through the caller's callback; the other methods print errors and report nothing. The class is a
 * lazily created singleton reached through getInstance.
 */
package cn.melrenia.qjm.database.executer;

import cn.melrenia.qjm.database.AppDataBase;

import db.VideoAttribDao;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.x;

import callback.DataCallback;

import entity.ApiResult;

public class EntityExecutor {

    private static EntityExecutor instance;

    /**
     * Calls AppDataBase.getInstance on every use instead of keeping a field, so each task uses
     * whatever DAO the database returns at that moment.
     */
    private VideoAttribDao dao() {
        return AppDataBase.getInstance().getPrimaryDao();
    }

    private EntityExecutor() {
    }

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static EntityExecutor getInstance() {
        if (instance == null) {
            instance = new EntityExecutor();
        }
        return instance;
    }

    public void clearAll() {
        // The caller gets no result and onSuccess is empty, so nothing can observe when the delete
        // finishes.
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

    public void clearExpired() {
        x.task().start(new AbsTask<Void>() {
            @Override
            protected Void doBackground() throws Throwable {
                // The DAO query decides which rows count as expired.
                dao().deleteExpired();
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
     * Returns the xUtils Cancelable so the caller can cancel the lookup. The callback gets the DAO
     * result on success and null on failure, so callers must treat null as a possible value.
     */
    public Callback.Cancelable loadByName(final DataCallback<ApiResult> callback, final String name) {
        Callback.Cancelable c = x.task().start(new AbsTask<ApiResult>() {

            @Override
            protected ApiResult doBackground() throws Throwable {
                return dao().findByVid(name);
            }

            @Override
            protected void onSuccess(ApiResult result) {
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
        return c;
    }

    /**
     * If items is null or empty, the insert is skipped and the task still succeeds. The returned
     * empty long[] carries no row ids.
     */
    public void saveItems(final ApiResult... items) {
        x.task().start(new AbsTask<long[]>() {

            @Override
            protected long[] doBackground() throws Throwable {
                if (items != null && items.length > 0) {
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
