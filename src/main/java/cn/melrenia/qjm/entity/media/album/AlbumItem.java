package cn.melrenia.qjm.entity.media.album;

import cn.melrenia.qjm.entity.api.list.BaseListEntity;

/**
 * A media folder (image/video bucket or audio album) of the album picker: its name, the path of
 * its newest file (the cover) and the number of files.
 */
public class AlbumItem extends BaseListEntity {

    private String name;
    /**
     * This is the path of the folder's newest file, which serves as the cover.
     */
    private String path;
    /**
     * This is the number of files in the folder.
     */
    private int count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
