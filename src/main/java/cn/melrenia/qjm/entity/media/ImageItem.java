package cn.melrenia.qjm.entity.media;

import cn.melrenia.qjm.entity.media.common.MediaItem;

/**
 * A local image file of the album picker.
 */
public class ImageItem extends MediaItem {
}
