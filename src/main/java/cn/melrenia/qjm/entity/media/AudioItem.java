package cn.melrenia.qjm.entity.media;

import cn.melrenia.qjm.entity.media.common.MediaItem;

/**
 * A local audio file of the album picker.
 */
public class AudioItem extends MediaItem {
}
