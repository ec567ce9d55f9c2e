/*
 * A media list API for a category's live channels: it requests c=Live and a=channelList, with the
 * cid and page added by MediaListApi.buildRequest. The reply body goes to LiveChannelList.parse.
 */
package cn.melrenia.qjm.data.api.media;

import cn.melrenia.qjm.model.media.LiveChannelList;

/**
 * The live channels of a category.
 */
public class ChannelListApi extends MediaListApi<LiveChannelList> {

    @Override
    protected String getController() {
        return "Live";
    }

    @Override
    protected String getAction() {
        return "channelList";
    }

    @Override
    public LiveChannelList parse(String json) throws Exception {
        return LiveChannelList.parse(json);
    }
}
