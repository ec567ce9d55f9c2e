/*
 * Holder for one grid cell. Its parent container, image and text label are injected by xUtils, and
 * clicks are bound through the inherited bindItem.
 */
package app.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

//栅格子项的ViewHolder
public class GridItemViewHolder extends ClickableViewHolder {
    @ViewInject(R.id.xsq_gridview_item_parent)
    public ViewGroup gridItemParent;
    @ViewInject(R.id.xsq_gridview_image)
    public ImageView gridImage;
    @ViewInject(R.id.xsq_gridview_item)
    public TextView itemText;

    public GridItemViewHolder(View view) {
        super(view);
    }
}
