/*
 * Loads a special group page and a content list through one SpecialTaskLoader and publishes each
 * outcome to its own MutableLiveData, with null meaning the load failed. fetchDetail instead runs
 * PostApi.getSpecialDetail on the xUtils task pool. The loader is created in an instance
 * initializer and cancelled and dropped in onCleared, so every load must start before the model is
 * cleared. Each load returns a Callback.Cancelable so the caller can abort it.
 */
package cn.melrenia.qjm.arch.viewmodule.special;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.SavedStateHandle;

import java.util.Iterator;

import app.base.viewmodel.BaseViewModel;

import app.special.CategoryListPage;
import app.special.SpecialCategory;
import app.special.SpecialPage;

import cn.talrolor.ui.command.special.SpecialTaskLoader;
import cn.melrenia.qjm.ui.api.PostApi;

import app.model.BaseModel;
import post.PostPage;

import http.HttpCallback;

import org.xutils.common.Callback;
import org.xutils.common.task.AbsTask;
import org.xutils.http.request.UriRequest;

public class SpecialViewModel extends BaseViewModel {
	
	public SpecialViewModel(SavedStateHandle handle) {
		super(handle);
	}
	
	@Override
	protected void onCleared() {
		super.onCleared();
		// Pending loads are cancelled before the loader reference is dropped; no load method may
		// be called after this point.
		command.cancelAll();
		command = null;
	}
	
	private SpecialTaskLoader command;
	/**
	 * Receives the page on success and null on error, so observers must treat null as failure
	 * rather than as an empty page.
	 */
	private MutableLiveData<CategoryListPage> pageResult = new MutableLiveData<>();
	private MutableLiveData<PostPage<BaseModel>> itemResult = new MutableLiveData<>();
	
	
	{
		// An instance initializer runs before the constructor body, so the loader exists before
		// any load method can be called.
		command = new SpecialTaskLoader();
	}
	
	
	public MutableLiveData<PostPage<BaseModel>> getItemResult() {
		return itemResult;
	}
	
	public MutableLiveData<CategoryListPage> getPageResult() {
		return pageResult;
	}
	
	/**
	 * On success, each SpecialCategory in the items gets view type 1 and a max page equal to the
	 * requested page; for example, page 3 makes every category call setMaxPage(3). Other item
	 * types pass through unchanged.
	 */
	public Callback.Cancelable loadPage(final SpecialPage specialPage, final int page, boolean detail) {
		return command.loadSpecialGroup(specialPage, page, detail, new HttpCallback<CategoryListPage>() {
			@Override
			public void onSucc(CategoryListPage result, UriRequest req) {
				Iterator<BaseModel> iterator = result.getItems().iterator();
				
				while (iterator.hasNext()) {
					BaseModel item = iterator.next();
					if (item instanceof SpecialCategory) {
						item.setViewType(1);
						((SpecialCategory) item).setMaxPage(page);
					}
				}
				
				// The items are marked in place before the page is published, so observers never
				// see unmarked categories.
				pageResult.setValue(result);
			}
			
			@Override
			public void onErr(String msg) {
				pageResult.setValue(null);
			}
		});
	}
	
	/**
	 * All paging arguments go to loadContentList unchanged, and the raw PostPage is published as
	 * it arrives, or null on error.
	 */
	public Callback.Cancelable loadItems(int id, final int page, final int pageSize, final int displayType, boolean order) {
		return command.loadContentList(id, page, pageSize, displayType, order, new HttpCallback<PostPage>() {
			@Override
			public void onSucc(PostPage result, UriRequest req) {
				itemResult.setValue(result);
			}
			
			@Override
			public void onErr(String msg) {
				itemResult.setValue(null);
			}
		});
	}
	
	/**
	 * doBackground runs off the main thread, and onSuccess or onError then deliver the outcome.
	 */
	public Callback.Cancelable fetchDetail(final String specialId, final int pageIndex, final boolean order) {
		return org.xutils.x.task().start(new AbsTask<SpecialPage>() {
			@Override
			protected void onError(Throwable ex, boolean isCallbackError) {
				org.xutils.common.util.LogUtil.e(ex.getMessage());
				// When the exception came from a callback rather than from the request, it is only
				// logged, so no second null result is posted.
				if (isCallbackError) {
					return;
				}
				result.setValue(null);
			}
			
			@Override
			protected SpecialPage doBackground() throws Throwable {
				return (new PostApi()).getSpecialDetail(specialId, pageIndex, order);
			}
			
			@Override
			protected void onSuccess(SpecialPage re) {
				result.setValue(re);
			}
		});
	}
	
	
}
