package cn.melrenia.qjm.data.api.media;

/**
 * A page of the TV home's video-on-demand list.
 */
public class TvIndexVodListApi extends VodListApi {

    @Override
    protected String getController() {
        // The reply and parser come from VodListApi; only the controller and action differ.
        return "TV";
    }

    @Override
    protected String getAction() {
        return "vodList";
    }
}
