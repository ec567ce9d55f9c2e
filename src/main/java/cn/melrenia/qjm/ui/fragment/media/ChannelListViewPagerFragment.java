/*
 * A view-pager tab fragment that adds nothing to DefaultViewPagerTabFragment.
 */
package cn.melrenia.qjm.ui.fragment.media;

import cn.melrenia.qjm.ui.fragment.DefaultViewPagerTabFragment;

public class ChannelListViewPagerFragment extends DefaultViewPagerTabFragment {
}
