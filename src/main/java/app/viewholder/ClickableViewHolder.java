/*
 * Base holder for list rows that injects @ViewInject fields through xUtils at construction and
 * then wires row clicks. bindItem stores the position and data object as view tags. It then
 * installs the caller's listener, which can read those tags back, or falls back to setupItemClick,
 * whose listener opens the item itself.
 */
package app.viewholder;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import cn.qjm.fym.R;
import cn.melrenia.qjm.common.NavigationHelper;

import app.model.ContentModel;
import app.model.ListItem;
import ui.adapter.BaseListAdapter.OnItemClickListener;

import org.xutils.common.util.LogUtil;
import org.xutils.x;

public class ClickableViewHolder extends RecyclerView.ViewHolder {
    public ClickableViewHolder(View view){
        super(view);
        // Subclass @ViewInject fields must not have initializers, or these would overwrite the
        // injected views after this call returns.
        x.view().inject(this, view);
    }

    protected void setupItemClick(@NonNull Context context, int position, Object obj) {
        this.itemView.setTag(R.id.rv_clicker_tag_position_key,position);
        this.itemView.setTag(R.id.rv_clicker_tag_obj_key,obj);//保存该View所对应的Object数据
        this.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag(R.id.rv_clicker_tag_obj_key);
                if(tag == null) return;
                ListItem listItem;
                try{
                    listItem = (ListItem) tag;
                }catch(ClassCastException e){
                    e.printStackTrace();
                    LogUtil.e("该条目无法点击." + e.getMessage());
                    return;
                }
                // Items without a URL are ignored. The Special kind opens the special detail
                // screen, and every other kind opens the URL as a web page.
                if(listItem.getUrl() == null) return;
                if(listItem.getKind() == ContentModel.ClickMode.Special){
                    NavigationHelper.openSpecialDetail(context,listItem);
                }else{
                    NavigationHelper.openWebPage(context,listItem.getUrl(),null);
                }
            }
        });
    }

    public void bindItem(Context context, @Nullable OnItemClickListener listener, int position, Object obj) {
        if(listener != null){
            this.itemView.setTag(R.id.rv_clicker_tag_position_key,position);
            this.itemView.setTag(R.id.rv_clicker_tag_obj_key, obj);//保存该View所对应的Object数据
            this.itemView.setOnClickListener(listener);
        }else{
            //使用默认自带的点击事件
            setupItemClick(context,position,obj);
        }
    }
}
