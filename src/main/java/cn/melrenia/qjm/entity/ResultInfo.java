package cn.melrenia.qjm.entity;

/**
 * The outcome of handing a loaded page to a list screen (BasePullRefreshActivity.dispatchResult).
 */
public class ResultInfo {
}
