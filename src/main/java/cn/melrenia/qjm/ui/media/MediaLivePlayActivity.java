/*
 * Opens a live channel list: the screen hosts a ChannelListViewPagerFragment in the shared media
 * frame layout. onCreate sets the content view and injects views before the base onCreate, then
 * setupFragment sets the window title from the "windowtitle" extra and puts a fragment built from
 * all intent extras into fragmentContent. The commit is executed at once, so the fragment is
 * attached before onCreate returns.
 */
package cn.melrenia.qjm.ui.media;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import cn.melrenia.qjm.R;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseFragment;
import cn.melrenia.qjm.ui.fragment.media.ChannelListViewPagerFragment;
import cn.melrenia.qjm.common.CommonTextUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MediaLivePlayActivity extends BaseActivity {

    private ChannelListViewPagerFragment channelFragment;

    @ViewInject(R.id.wiindow_title)
    private TextView titleView;

    @Event(R.id.btn_back)
    private void backClick(View view)
    {
        finish();
    }


    private void setupFragment()
    {
        Intent intent = getIntent();
        String windowTitle = intent.getStringExtra("windowtitle");
        // A missing or blank title leaves the layout's own title text.
        if(!CommonTextUtils.isBlank(windowTitle))
        {
            titleView.setText(windowTitle);
        }

        // All intent extras go to the fragment unchanged; fragmentManager comes from BaseActivity.
        channelFragment = BaseFragment.newInstance(fragmentManager,this,ChannelListViewPagerFragment.class,getIntent().getExtras());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContent,channelFragment);
        fragmentTransaction.commit();
        // Runs the commit now instead of on a later main-thread pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Content view and injection come before the base onCreate, so the injected fields are
        // already set when it runs.
        setContentView(R.layout.frame_mediaplay_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);
        setupFragment();

    }
}
