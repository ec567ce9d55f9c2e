package cn.melrenia.qjm.ui.media.customPlayer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import cn.jzvd.JZVideoPlayerStandard;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import cn.melrenia.qjm.util.NetworkUtil;
import cn.melrenia.qjm.util.ToastUtils;

/**
 * This is a video player view whose layout adds a cast button. The button only works on WiFi.
 */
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
    public void j(final Context context) {
        super.j(context);
        //投屏按钮
        castButton = (ImageButton) findViewById(R.id.btn_tv_push);
        castButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Casting is refused on any network other than WiFi, and a toast is shown instead.
                if (NetworkUtil.getNetworkType(AppContext.getInstance()) != NetworkUtil.NetworkType.WIFI) {
                    ToastUtils.show(getContext(),"投屏功能只能在WIFI环境下使用",2000);
                    return;
                }
                ToastUtils.pushToTv(context, getCurrentUrl(), getDuration(), getCurrentPositionWhenPlaying(), String.valueOf(d0.getText()));
            }
        });

        a0.setVisibility(View.GONE);
        f0.setVisibility(View.INVISIBLE);
    }

    /**
     * The cast button is made visible before the superclass runs its own visibility logic.
     */
    @Override
    public void T() {
        castButton.setVisibility(View.VISIBLE);
        super.T();
    }
}
