/*
 * Runs special requests on xUtils background tasks and hands the results to an HttpCallback. Each
 * load builds a cache key from its ids, calls PostApi in doBackground, logs and forwards errors,
 * and forwards successes. Every task is recorded so that cancelAll can stop those still pending.
 */
package cn.talrolor.ui.command.special;

import java.util.ArrayList;
import java.util.List;

import post.PostPage;

import http.HttpCallback;

import cn.melrenia.qjm.ui.api.PostApi;

import app.special.CategoryListPage;
import app.special.SpecialPage;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class SpecialTaskLoader {
    /**
     * Every started task stays here until cancelAll, including tasks that have already finished.
     */
    private final List<Callback.Cancelable> tasks = new ArrayList<>();

    public void cancelAll(){
        for (Callback.Cancelable task : tasks) {
            // Null and already cancelled entries are skipped; the list is then emptied, so a
            // second call does nothing.
            if (task!=null&&!task.isCancelled()){
                task.cancel();
            }
        }
        tasks.clear();
    }

    public Callback.Cancelable loadSpecialGroup(final SpecialPage specialPage , final int limit , final boolean cache , final HttpCallback<CategoryListPage> callback){
        AbsTask<CategoryListPage> task = x.task().start(new AbsTask<CategoryListPage>() {
            @Override
            protected CategoryListPage doBackground() throws Throwable {
                // The cache key depends on the special id and the limit, e.g. special 12 with
                // limit 6 gives special_12_group_limit_6.
                return new PostApi().getSpecialPostGroups("special_"+specialPage.getId()+"_group_limit_"+limit, specialPage, limit, cache);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                LogUtil.e(ex.getMessage());
                callback.onError(ex,isCallbackError);
            }

            @Override
            protected void onSuccess(CategoryListPage result) {
                callback.onSuccess(result);
            }
        });
        tasks.add(task);
        return task;
    }

    public Callback.Cancelable loadContentList(final int specialId, final int categoryOrder, final int categoryId, final int pageSize, final boolean cache, final HttpCallback<PostPage> callback){
        AbsTask<PostPage> task = x.task().start(new AbsTask<PostPage>() {
            @Override
            protected PostPage doBackground() throws Throwable {
                // The cache key is built from the special id and category id, e.g. special 12 and
                // category 3 give special_12_content_list_3.
                return new PostApi().getSpecialPostsByCategory("special_"+specialId+"_content_list_"+categoryId,specialId,categoryOrder,categoryId,pageSize,cache);
            }

            @Override
            protected void onError(Throwable ex, boolean isCallbackError) {
                LogUtil.e(ex.getMessage());
                callback.onError(ex,isCallbackError);
            }

            @Override
            protected void onSuccess(PostPage result) {
                callback.onSuccess(result);
            }
        });
        tasks.add(task);
        return task;
    }
}
