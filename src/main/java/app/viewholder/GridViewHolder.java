/*
 * Holder for a row whose only injected view is a nested RecyclerView, which lays out grid cells.
 */
package app.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

//栅格的ViewHolder
public class GridViewHolder extends ClickableViewHolder{
    @ViewInject(R.id.xsq_gridview)
    public RecyclerView gridView;
    public GridViewHolder(View view){
        super(view);
    }
}
