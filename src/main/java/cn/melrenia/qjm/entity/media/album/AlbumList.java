package cn.melrenia.qjm.entity.media.album;

import cn.melrenia.qjm.entity.base.LoadResult;

/**
 * The media folders, or the files of one folder, found by the album picker.
 */
public class AlbumList<T> extends LoadResult<T> {
}
