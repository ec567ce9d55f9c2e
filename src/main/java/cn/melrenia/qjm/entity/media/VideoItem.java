package cn.melrenia.qjm.entity.media;

import cn.melrenia.qjm.entity.media.common.MediaItem;

/**
 * A local video file of the album picker.
 */
public class VideoItem extends MediaItem {
}
