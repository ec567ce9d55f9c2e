package cn.melrenia.qjm.data.api.media;

import cn.melrenia.qjm.model.media.vod.VodListResult;

/**
 * A page of the video-on-demand library of a category (work mark), with the categories.
 */
public class VodListApi extends MediaListApi<VodListResult> {

    @Override
    protected String getController() {
        return "VOD";
    }

    @Override
    protected String getAction() {
        // The request is c=VOD&a=list; subclasses keep this parser and change only these names.
        return "list";
    }

    @Override
    public VodListResult parse(String json) throws Exception {
        return VodListResult.parse(json);
    }
}
