package cn.melrenia.qjm.entity.media;

import cn.melrenia.qjm.entity.media.album.AlbumItem;

/**
 * A folder met while scanning the media store; two rows of the same folder (same id) are one
 * folder.
 */
public class MediaFolder extends AlbumItem {

    @Override
    public boolean equals(Object o) {
        // Equal to any AlbumItem with the same id, so a set keeps one entry per folder.
        return o instanceof AlbumItem && ((AlbumItem) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // The id itself, which keeps it consistent with equals.
        return getId();
    }
}
