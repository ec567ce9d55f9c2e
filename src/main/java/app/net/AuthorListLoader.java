/*
 * Loads one page of recommended authors, from the app's per-page cache or from the server. load
 * reads the cache first when useCache is set and goes to the network on a miss. fetchAuthors
 * builds the request, sends it synchronously, parses the body and saves the result under the page
 * number. Any failure on the network path is logged and reported, then the cache is read instead,
 * so load returns null only when both sources give nothing.
 */
package app.net;

import cn.melrenia.qjm.AppContext;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.xutils.common.util.LogUtil;
import org.xutils.http.RequestParams;

import http.HttpHelper;

import author.RecommendAuthors;

import util.UrlTemplate;

public class AuthorListLoader {

    private boolean useCache;

    private int page;
    private int pageSize;

    /**
     * 推荐作者列表加载
     * @param useCache 是否立即从磁盘返回
     */
    public AuthorListLoader(int page, int pageSize,boolean useCache) {
        this.useCache = useCache;
        this.page = page;
        this.pageSize = pageSize;
    }

    /**
     * For page 2 and pageSize 20 the path ends in /page/2/pageSize/20; the request sends no
     * cookies, retries at most twice and uses a 3000 ms read timeout.
     */
    private RequestParams buildRequest() {
        // ${page} and ${pageSize} are filled from the map below by UrlTemplate.expand.
        String requestUrl = "https://app.example/api/Post/getRecommendedAuthorList/page/${page}/pageSize/${pageSize}";
        HashMap<String, Object> hashMap = new HashMap<String, Object>(){{
            put("page",page);
            put("pageSize",pageSize);
        }};
        String url = UrlTemplate.expand(requestUrl, hashMap);

        RequestParams params = HttpHelper.buildRequest(url, null, null);
        LogUtil.e("正在获取推荐作者列表：" + url);
        params.setUseCookie(false);
        params.setMaxRetryCount(2);
        params.setReadTimeout(3000);
        return params;
    }

    /**
     * The cache is written only after a successful parse, so a failed request never overwrites an
     * earlier good page.
     */
    private RecommendAuthors fetchAuthors() {
        try {
            RequestParams request = buildRequest();
            String body = HttpHelper.sendSync(request);
            RecommendAuthors authors = RecommendAuthors.parse(body);
            AppContext.getInstance().saveRecommendAuthors(authors,page);
            return authors;
        } catch (Throwable e) {
            LogUtil.e("获取推荐作者接口数据出错，开始加载缓存逻辑:" + e.getMessage());
            CrashReport.postCatchedException(
                    new RuntimeException("获取推荐作者接口数据出错，开始加载缓存逻辑:" + e.getMessage()));
        }
        return loadFromCache();
    }


    private RecommendAuthors loadFromCache() {
        RecommendAuthors authors = AppContext.getInstance().getRecommendAuthors(page);
        if (authors == null) {
            LogUtil.e("未找到推荐作者数据缓存");
            return null;
        }
        LogUtil.e("从Cache中返回了推荐作者数据");
        return authors;
    }

    /**
     * With useCache false the cache is still read, but only after the fetch fails; with useCache
     * true a miss forces a fetch, which can read the cache a second time.
     */
    public RecommendAuthors load() {
        if (useCache) {
            // 尝试从缓存加载
            RecommendAuthors authors = loadFromCache();
            if (authors != null) {
                return authors;
            } else {
                LogUtil.e("从缓存读取M号推荐数据失败，开始强制从远程获取");
            }
        }
        return fetchAuthors();
    }

}
