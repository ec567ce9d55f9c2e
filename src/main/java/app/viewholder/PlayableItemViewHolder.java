/*
 * Holder for a playable item row. Its picture, title, description and play button are injected by
 * xUtils, and the button's click handling is left to whoever binds the row.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import com.google.android.material.button.MaterialButton;

import org.xutils.view.annotation.ViewInject;

public class PlayableItemViewHolder extends ClickableViewHolder {
    @ViewInject(R.id.pic)
    public ImageView picView;
    @ViewInject(R.id.title)
    public TextView titleView;
    @ViewInject(R.id.desc)
    public TextView descView;
    @ViewInject(R.id.play)
    public MaterialButton playButton;

    public PlayableItemViewHolder(View view) {
        super(view);
    }
}
