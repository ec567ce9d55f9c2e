package channel;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.util.LogUtil;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import app.menu.model.MenuNode;
import app.menu.model.MenuNodeList;
import app.model.xsq.XsqItem;
import app.storage.AppException;
import callback.ResponseCallback;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.FileUtils;
import http.HttpHelper;
import xsq.XsqConfig;

/**
 * Loads the county/district ("xsq") list of a channel on the given executor: from the cache when
 * asked to and one is kept, else from the channel's remote URI (and keeps it), else from the cache,
 * else from the file xsq.json in the channel's assets folder. The list is the menu nodes of
 * {"errcode":0, "data":[node, ...]}.
 */
public class XsqConfigLoader {
    private final AppContext context;
    private final String remoteUri;
    private final String assetsDir;
    private final boolean useCache;

    public XsqConfigLoader(@NonNull AppContext context, String remoteUri, String assetsDir, boolean useCache) {
        this.context = context;
        this.remoteUri = remoteUri;
        this.assetsDir = assetsDir;
        this.useCache = useCache;
    }

    /**
     * Runs the load on the executor and returns once the callback has run, so that a caller on a
     * worker thread (CategoryListLoader) has the list in its page before it hands the page on.
     */
    public void load(final ResponseCallback<XsqConfig> callback, Executor executor) {
        // The task returns no value (null). Its only output is the callback.
        FutureTask<Void> task = new FutureTask<>(() -> {
            XsqConfig cached = context.getXsqCache();
            // The cache wins first only when asked for and when it holds at least one item.
            if (useCache && cached != null && !CommonTextUtils.isCollectionEmpty(cached.getItems())) {
                callback.onSuccess(true, cached);
                return;
            }
            // A blank remote URI skips the network and goes straight to the fallbacks.
            if (!CommonTextUtils.isBlank(remoteUri)) {
                try {
                    XsqConfig config = parse(HttpHelper.sendSync(HttpHelper.buildRequest(remoteUri, null, null)));
                    // The config is saved before the callback, so a later load with useCache finds
                    // it.
                    context.saveXsqConfig(config);
                    callback.onSuccess(false, config);
                    return;
                } catch (Throwable e) {
                    LogUtil.e("获取县市区数据出错，开始加载缓存逻辑:" + e.getMessage());
                }
            }
            // Here the cache is used even when it has no items, unlike the first check.
            if (cached != null) {
                callback.onSuccess(true, cached);
                return;
            }
            try {
                String json = FileUtils.readAssetFile(context, assetsDir + "xsq.json");
                if (!CommonTextUtils.isBlank(json)) {
                    // The bundled file is reported as cached (true) because it did not come from
                    // the network.
                    callback.onSuccess(true, parse(json));
                    return;
                }
            } catch (Exception e) {
                LogUtil.e("读取assets下的县市区数据出错:" + e.getMessage());
            }
            // Reached only when the network, the cache and the assets file have all given nothing.
            callback.onError("没有获取到县市区数据");
        }, null);
        executor.execute(task);
        try {
            // Blocks until the task has finished. An exception thrown inside the callback is
            // caught here as an ExecutionException and only logged.
            task.get();
        } catch (InterruptedException | ExecutionException e) {
            LogUtil.e("加载县市区数据被中断:" + e.getMessage());
        }
    }

    /**
     * The raw MenuNodeList class literal cannot carry its type argument.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static XsqConfig parse(String json) throws AppException {
        try {
            JSONObject root = new JSONObject(json);
            // A missing errcode reads as 0 and counts as success.
            if (root.optInt("errcode") != 0) {
                throw new IllegalStateException("errcode " + root.optInt("errcode"));
            }
            XsqConfig config = new XsqConfig();
            JSONArray nodes = root.getJSONArray("data");
            for (int i = 0; i < nodes.length(); i++) {
                XsqItem node = MenuNode.parse(nodes.getString(i), XsqItem.class, MenuNodeList.class);
                // Nodes that parse to null are skipped, so the list may be shorter than data.
                if (node != null) {
                    config.getItems().add(node);
                }
            }
            return config;
        } catch (AppException e) {
            // AppException passes through unwrapped so it is not wrapped a second time.
            throw e;
        } catch (Exception e) {
            throw AppException.wrapJsonFailure(e);
        }
    }
}
