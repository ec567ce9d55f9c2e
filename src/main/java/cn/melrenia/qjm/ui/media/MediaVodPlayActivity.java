/*
 * Opens the on-demand library list: the screen hosts a VodlListFragment in its own frame layout.
 * onCreate sets the layout and injects views before the base onCreate, then setupViews sets the
 * title from the "windowtitle" extra and puts a fragment built from all intent extras into
 * fragmentContent. The commit is not run at once, so the first load is posted to the decor view
 * and runs on a later main-thread pass. That load reloads an empty list only when the fragment
 * allows it and refreshes a list that already has content.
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
import cn.melrenia.qjm.ui.fragment.media.vod.VodlListFragment;
import cn.melrenia.qjm.common.CommonTextUtils;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MediaVodPlayActivity extends BaseActivity {

    private VodlListFragment listFragment;

    @ViewInject(R.id.wiindow_title)
    private TextView titleView;

    @Event(R.id.btn_back)
    private void backClick(View view)
    {
        finish();
    }


    private void setupViews()
    {
        Intent intent = getIntent();
        String windowTitle = intent.getStringExtra("windowtitle");
        // A missing or blank title keeps the layout's default text.
        if(!CommonTextUtils.isBlank(windowTitle))
        {
            titleView.setText(windowTitle);
        }

        //创建片库分类Fragment
        listFragment = BaseFragment.newInstance(fragmentManager,this, VodlListFragment.class,getIntent().getExtras());
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.fragmentContent, listFragment);
        fragmentTransaction.commit();

        // Posting defers the refresh past this onCreate and leaves the commit time to attach the
        // fragment first.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                refreshListFragment();
            }
        });
    }

    private void refreshListFragment()
    {
        // An empty list reloads only when canStartLoad() allows it, while a list with content is refreshed.
        if (listFragment != null) {
            if (listFragment.isContentEmpty())
            {// 当前内容为空
                if (listFragment.canStartLoad()) {
                    listFragment.reloadData();
                }
            } else {
                listFragment.refreshData();
            }
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Injection needs this layout, and both precede the base onCreate.
        setContentView(R.layout.frame_media_vod_main);
        x.view().inject(this);
        super.onCreate(savedInstanceState);

        setupViews();

    }
}
