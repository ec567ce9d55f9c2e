/*
 * News row holder that adds second and third picture views to the inherited news fields, filled by
 * xUtils injection.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

public class ImagePairViewHolder extends NewsItemViewHolder {
    @ViewInject(R.id.pic2)
    public ImageView picTwo;
    @ViewInject(R.id.pic3)
    public ImageView picThree;

    public ImagePairViewHolder(View view) {
        super(view);
    }
}
