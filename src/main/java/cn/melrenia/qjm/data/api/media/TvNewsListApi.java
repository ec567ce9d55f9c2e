/*
 * A media list API for a page of TV news: it sends c=TV and a=newsList, with the category and page
 * from MediaListApi.buildRequest. The reply is parsed with NewsListResult.parse, given
 * ShareInfo.class as the row type.
 */
package cn.melrenia.qjm.data.api.media;

import cn.melrenia.qjm.model.news.NewsListResult;
import cn.melrenia.qjm.model.news.ShareInfo;

/**
 * A page of the TV home's news list.
 */
public class TvNewsListApi extends MediaListApi<NewsListResult<ShareInfo>> {

    @Override
    protected String getController() {
        return "TV";
    }

    @Override
    protected String getAction() {
        return "newsList";
    }

    @Override
    public NewsListResult<ShareInfo> parse(String json) throws Exception {
        return NewsListResult.parse(json, ShareInfo.class);
    }
}
