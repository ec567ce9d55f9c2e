package cn.melrenia.qjm.entity.api.list;

import cn.melrenia.qjm.entity.base.BaseEntity;

/**
 * An entity shown as one row of a list screen (BasePullRefreshActivity).
 */
public class BaseListEntity extends BaseEntity {
}
