/*
 * Holder for an author row. The base constructor's xUtils injection fills the picture, title,
 * fan-count and post-count views and the follow toggle button, and callers set their content and
 * click handling.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import com.google.android.material.button.MaterialButton;

import org.xutils.view.annotation.ViewInject;

public class AuthorViewHolder extends ClickableViewHolder {
    @ViewInject(R.id.pic)
    public ImageView picView;
    @ViewInject(R.id.title)
    public TextView titleView;
    @ViewInject(R.id.fans_count)
    public TextView fansCountView;
    @ViewInject(R.id.post_count)
    public TextView postCountView;
    @ViewInject(R.id.toggle_follow)
    public MaterialButton followButton;

    public AuthorViewHolder(View view) {
        super(view);
    }
}
