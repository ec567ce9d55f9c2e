package viewmodel;

import androidx.lifecycle.LiveData;

import org.xutils.common.util.LogUtil;

import app.base.viewmodel.BaseViewModel;
import app.menu.MenuLoader;
import app.menu.model.MenuConfig;
import callback.ResponseCallback;

/**
 * The menu config (bottom tabs, side menu, channels) for the splash screen: fetched from the
 * server, else taken from the cache or the bundled asset; null when there is none.
 */
public class MenuViewModel extends BaseViewModel<MenuConfig> {

    public LiveData<MenuConfig> getMenuConfig() {
        return result;
    }

    /**
     * postValue lets the loader answer from any thread. fromCache is ignored, so a cached or
     * bundled config is published like a fresh one. The stored catalog version is sent with the
     * request.
     */
    public void loadMenu() {
        new MenuLoader(appContext, appContext.getChannel(), false).loadMenu(new ResponseCallback<MenuConfig>() {
            @Override
            public void onSuccess(boolean fromCache, MenuConfig data) {
                result.postValue(data);
            }

            @Override
            public void onError(String message) {
                LogUtil.e("没有获取到栏目及侧栏菜单: " + message);
                // Observers must handle null as "no menu".
                result.postValue(null);
            }
        }, appContext.getCatalogMenuVersion());
    }
}
