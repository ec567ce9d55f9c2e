/*
 * Holder pairing one image view and one text view, both injected by xUtils in the base
 * constructor; clicks bind via bindItem.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

public class ImageTextViewHolder extends ClickableViewHolder{
    @ViewInject(R.id.item_img)
    public ImageView imageView;
    @ViewInject(R.id.item_text)
    public TextView textView;

    public ImageTextViewHolder(View view) {
        super(view);
    }
}
