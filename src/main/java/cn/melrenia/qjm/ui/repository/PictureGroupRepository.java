package cn.melrenia.qjm.ui.repository;

import cn.melrenia.qjm.ui.repository.media.MediaListRepository;

/**
 * Loads the picture-group (news) lists of the TV home, as the media lists are loaded.
 */
public class PictureGroupRepository extends MediaListRepository {
}
