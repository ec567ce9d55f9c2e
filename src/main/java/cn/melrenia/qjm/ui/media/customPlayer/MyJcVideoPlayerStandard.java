/*
 * Video player view with a custom layout that adds a cast button, shown once playback reaches the
 * playing state; on Wi-Fi only, a tap opens the casting screen with the current URL, duration,
 * position and title.
 */
package cn.melrenia.qjm.ui.media.customPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.jzvd.JZVideoPlayerStandard;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.common.NavigationHelper;

public class MyJcVideoPlayerStandard extends JZVideoPlayerStandard {
    private ImageButton castButton;

    public MyJcVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.custom_jz_layout_standard;
    }

    @Override
    public void init(final Context context) {
        super.init(context);
        //投屏按钮
        castButton = (ImageButton) findViewById(R.id.btn_tv_push);
        // Off Wi-Fi the click only shows a toast; the network type is read through the application
        // context, not the view's.
        castButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (NetworkUtil.getNetworkType(AppContext.getInstance()) != NetworkUtil.NetworkType.WIFI) {
                    NavigationHelper.showToastDuration(getContext(),"投屏功能只能在WIFI环境下使用",2000);
                    return;
                }
                NavigationHelper.showCastingUnavailable(context, String.valueOf(getCurrentUrl()), getDuration(), getCurrentPositionWhenPlaying(), String.valueOf(titleTextView.getText()));
            }
        });

        // Both back controls are hidden here, after super.init has run.
        backButton.setVisibility(View.GONE);
        tinyBackImageView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStatePlaying() {
        castButton.setVisibility(View.VISIBLE);
        super.onStatePlaying();
    }
}
