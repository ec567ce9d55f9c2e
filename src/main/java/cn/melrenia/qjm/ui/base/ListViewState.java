package cn.melrenia.qjm.ui.base;

/**
 * List and paging states; code values run from 0 to 7 in declaration order.
 */
public enum ListViewState {
    // fragment 初始化
    ACTION_INIT(0x00),
    // 下拉刷新
    ACTION_REFRESH(0x01),
    // 加载更多
    ACTION_LOADMORE(0x02),
    // 切换tab
    ACTION_SCROLL_TAB(0x03),
    // 加载更多时处于待激活状态，有数据可以加载
    MORE(0x04),
    // 加载更多时处于加载更多状态
    LOADING(0x05),
    // 数据已经全部加载完
    FULL(0x06),
    // 空数据的状态
    EMPTY(0x07);

    private int code;

    ListViewState(int code) {
        this.code = code;
    }

    /**
     * The state with the given code; an unknown code gives ACTION_INIT.
     */
    public static ListViewState fromValue(int code) {
        for (ListViewState state : values()) {
            if (state.code == code) {
                return state;
            }
        }
        return ACTION_INIT;
    }
}
