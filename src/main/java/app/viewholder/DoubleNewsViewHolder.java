/*
 * News row holder that adds two title views and two picture views to the header, footer and
 * single-item fields inherited from NewsItemViewHolder; all are filled by the base xUtils
 * injection.
 */
package app.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

public class DoubleNewsViewHolder extends NewsItemViewHolder {
    @ViewInject(R.id.main_news_listitem_title_1)
    public TextView titleView1;
    @ViewInject(R.id.main_news_listitem_title_2)
    public TextView titleView2;
    @ViewInject(R.id.main_news_listitem_pic_1)
    public ImageView picView1;
    @ViewInject(R.id.main_news_listitem_pic_2)
    public ImageView picView2;

    public DoubleNewsViewHolder(View view) {
        super(view);
    }
}
