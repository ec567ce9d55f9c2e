/*
 * Binds the load-more row that ends a special category's group. A tap requests the category's next
 * page through the task loader. The callbacks insert the returned items just above the row, update
 * its has-more flag and record the page reached. Each callback rebinds the row through
 * notifyItemChanged, which runs bindHolder again and restores the row's text and clickability.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.NavigationHelper;

import cn.talrolor.ui.command.special.SpecialTaskLoader;

import app.special.SpecialCategory;

import adapter.ContentAdapter;

import app.holder.LoadMoreViewHolder;

import app.binder.BaseItemBinder;

import app.model.BaseModel;

import post.PostPage;

import http.HttpCallback;

import org.xutils.common.Callback;
import org.xutils.http.request.UriRequest;

public class LoadMoreBinder extends BaseItemBinder<LoadMoreViewHolder, BaseModel> {
    private Callback.Cancelable cancelable;
    private final SpecialTaskLoader taskLoader = new SpecialTaskLoader();

    public LoadMoreBinder(Context context) {
        super(context);
    }

    @Override
    public void bindHolder(LoadMoreViewHolder holder, final BaseModel item) {
        holder.loadMoreView.setText(item.getText());
        // The cast assumes every item bound here is a SpecialCategory, and the row takes clicks
        // only while more pages exist.
        SpecialCategory special = (SpecialCategory) item;
        holder.loadMoreView.setClickable(special.isHasMore());
        if (special.isHasMore()) {
            holder.loadMoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callbacks look the row up again, because inserts above this row before
                    // the callback would leave a position captured now pointing elsewhere.
                    final ContentAdapter adapter = (ContentAdapter) holder.getBindingAdapter();
                    // The loading text and the disabled click stop a second tap from sending
                    // another request. Both are undone when a callback notifies the row and
                    // bindHolder runs again.
                    holder.loadMoreView.setText("正在加载...");
                    holder.loadMoreView.setClickable(false);
                    final SpecialCategory category = (SpecialCategory) item;
                    final int categoryId = category.getId();
                    // The page counter only advances in onSucc, so a failed request retries the
                    // same page. The group shown first is page 1 of the category, so the first
                    // click asks for page 2.
                    final int nextPage = Math.max(category.getPage(), 1) + 1;
                    final int maxPage = category.getMaxPage();
                    // A one-element array lets the anonymous callback read the request handle,
                    // which is assigned only after loadContentList returns, since a captured local
                    // must be effectively final.
                    final Callback.Cancelable[] own = new Callback.Cancelable[1];
                    cancelable = own[0] = taskLoader.loadContentList(category.getSpecialId(), categoryId, nextPage, maxPage, true, new HttpCallback<PostPage>() {
                        @Override
                        public void onErr(String msg) {
                            final int position = adapter.getItems().indexOf(category);
                            // On failure, hasMore is set back to true and the row is rebound, so
                            // it shows its own text again and accepts a click that retries the
                            // same page.
                            NavigationHelper.showToast(AppContext.getInstance(), msg);
                            ((SpecialCategory) adapter.getItems().get(position)).setHasMore(true);
                            adapter.notifyItemChanged(position);
                        }

                        @Override
                        public void onSucc(PostPage result, UriRequest request) {
                            final int position = adapter.getItems().indexOf(category);
                            if (own[0] != null) {
                                own[0].cancel();
                            }
                            // An empty page shows a toast, and hasMore becomes false, so the
                            // rebound row stops taking clicks.
                            if (result.getSize() <= 0) {
                                NavigationHelper.showToast(AppContext.getInstance(), "暂无更多相关资讯");
                            }
                            ((SpecialCategory) adapter.getItems().get(position)).setHasMore(result.getSize() > 0);
                            // The row is marked changed before the insert, while position still
                            // points at it. Inserting at position puts the new items above the
                            // row: with the row at 5 and 3 results, the items fill 5 to 7 and the
                            // row moves to 8.
                            adapter.notifyItemChanged(position);
                            adapter.getItems().addAll(position, result.getItems());
                            adapter.notifyItemRangeInserted(position, result.getSize());
                            // Recording nextPage makes the next click ask for the following page.
                            category.setPage(nextPage);
                        }

                    });
                }
            });
        }
    }

}
