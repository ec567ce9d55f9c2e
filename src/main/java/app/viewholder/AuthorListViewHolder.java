/*
 * Holder for a row whose only injected view is a nested RecyclerView. Click binding is inherited
 * from ClickableViewHolder.
 */
package app.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

public class AuthorListViewHolder extends ClickableViewHolder {
    @ViewInject(R.id.rv_recommendAuthors)
    public RecyclerView authorList;

    public AuthorListViewHolder(View view) {
        super(view);
    }
}
