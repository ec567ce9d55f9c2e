package cn.melrenia.qjm.entity.media.common;

import cn.melrenia.qjm.entity.api.list.BaseListEntity;

/**
 * A local media file of the album picker: its media store id and file path.
 */
public class MediaItem extends BaseListEntity {

    /**
     * This holds the file path; the id inherited from BaseEntity is the media store id.
     */
    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
