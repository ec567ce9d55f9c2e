/*
 * Opens the TV index: the screen hosts a TvIndexViewPagerFragment in the shared media frame
 * layout. onCreate sets the layout and injects views before the base onCreate, then setupFragment
 * sets the title from the "windowtitle" extra and replaces fragmentContent with a fragment built
 * from all intent extras. Unlike the live channel screen, the commit is left to run on a later
 * main-thread pass.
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
import cn.melrenia.qjm.ui.fragment.media.TvIndexViewPagerFragment;
import cn.melrenia.qjm.common.CommonTextUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MediaTvPlayIndexActivity extends BaseActivity {

    private TvIndexViewPagerFragment indexFragment;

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
        // A missing or blank title keeps the layout's default.
        if(!CommonTextUtils.isBlank(windowTitle))
        {
            titleView.setText(windowTitle);
        }

        // The fragment receives every intent extra as its arguments source.
        indexFragment = BaseFragment.newInstance(fragmentManager,this,TvIndexViewPagerFragment.class,getIntent().getExtras());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContent,indexFragment);
        fragmentTransaction.commit();
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection needs the content view, and both precede the base onCreate.
        setContentView(R.layout.frame_mediaplay_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);


        setupFragment();

    }
}
