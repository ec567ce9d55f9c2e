/*
 * Binds an XsqItem into a grid cell: a square thumbnail, optional text, a background tint or the
 * default ripple background, a border stroke and corner radius, a text color, and a click that
 * opens the item's URL in a new window. Items with no title are skipped, so the holder keeps
 * whatever it showed before. Since holders are reused, most settings are reset in the other
 * branch: the image is cleared when there is no URL, and the default background is restored when
 * neither a color nor a border is given.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;

import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import app.viewholder.GridItemViewHolder;

import binder.ItemBinder;

import app.model.xsq.XsqItem;

import app.menu.model.BorderStyle;

public class MainListItemBinder extends ItemBinder<GridItemViewHolder, XsqItem> {
    // 大缩略图尺寸
    private final int imageSize = context.getResources()
            .getDimensionPixelSize(R.dimen.main_list_xsqitem_image_size);

    /**
     * The imageSize field initializer reads context, which works because Java runs field
     * initializers only after super(context) returns.
     */
    public MainListItemBinder(Context context) {
        super(context);
    }

    /**
     * 处理 item 数据绑定
     *
     * @param holder 视图持有器
     * @param item   数据
     */
    @Override
    public void bindHolder(GridItemViewHolder holder, XsqItem item) {

        // The later calls on getTitle() rely on this check, so it must stay before them.
        if(item == null || item.getTitle() == null)
            return;

        // getIcon() is called without a null check, so every titled item must carry an icon.
        String picUrl = item.getIcon().getNormalUrl();
        if (!CommonTextUtils.isBlank(picUrl)) {
            holder.gridImage.setVisibility(View.VISIBLE);
            String url = ItemBinder.urlBuilder.thumbnailUrl(picUrl,
                    imageSize, imageSize);
            imageLoader.load(holder.gridImage, url);
        } else {
            holder.gridImage.setVisibility(View.GONE);
            // The view is cleared as well as hidden because the holder may be reused for another
            // item.
            imageLoader.clear(holder.gridImage);
        }
        // 节点没有文字就隐藏
        if(item.getTitle() == null || CommonTextUtils.isBlank(item.getTitle().getText())){
            holder.itemText.setVisibility(View.GONE);
        }
        else{
            holder.itemText.setText(item.getTitle().getText());
            holder.itemText.setVisibility(View.VISIBLE);
        }


        // These strings go to Color.parseColor, so they must be forms it accepts such as #RRGGBB
        // or #AARRGGBB; anything else throws IllegalArgumentException during binding.
        String backgoundColor = item.getTitle().getBackgroundColor();
        String textColor = item.getTitle().getNormalColor();
        BorderStyle borderStyle = item.getTitle().getBorder();

        if(!CommonTextUtils.isBlank(backgoundColor)){
            // mutate() gives this view its own drawable state, so the SRC_ATOP tint does not reach
            // other views sharing the same drawable.
            holder.gridItemParent.getBackground().mutate().setColorFilter(Color.parseColor(backgoundColor),
                    PorterDuff.Mode.SRC_ATOP);
        }
        else {
            holder.gridItemParent.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.list_xsq_item_ripple_style)
            );
        }


        if(borderStyle!=null){
                // Both casts require the current background to be a RippleDrawable with a
                // GradientDrawable layer whose id is xsq_item_shape.
                RippleDrawable background = (RippleDrawable) holder.gridItemParent.getBackground().mutate();
                GradientDrawable maskDrawable = (GradientDrawable) background.findDrawableByLayerId(R.id.xsq_item_shape).mutate();
                // Without a border color the stroke is left unchanged, while the corner radius is
                // always applied.
                if(!CommonTextUtils.isBlank(borderStyle.getColor()))
                    maskDrawable.setStroke(borderStyle.getWidth(), Color.parseColor(borderStyle.getColor()));
                maskDrawable.setCornerRadius(borderStyle.getRadius());

                // The edited layer is put back and the background set again so the view draws the
                // changed drawable.
                background.setDrawableByLayerId(R.id.xsq_item_shape, maskDrawable);
                holder.gridItemParent.setBackground(background);
        }
        else if(CommonTextUtils.isBlank(backgoundColor)){
            // 节点背景色为空时，使用默认材质
            holder.gridItemParent.setBackground(
                    ContextCompat.getDrawable(context, R.drawable.list_xsq_item_ripple_style)
            );
        }

        // 文字显示时设置文字颜色
        if(holder.itemText.getVisibility() == View.VISIBLE){
            // Hidden text keeps its old color, but it gets a fresh color whenever it is shown
            // again.
            if(!CommonTextUtils.isBlank(textColor)){
                holder.itemText.setTextColor(Color.parseColor(textColor));
            }
            else {
                holder.itemText.setTextColor(ContextCompat.getColor(context, R.color.normal_dark_text_color));
            }
        }

        // The listener is replaced on every bind, so a reused cell opens the item it now shows.
        bindClickListener(holder.gridItemParent, item);

    }

    /**
     * 设置菜单项点击事件
     * @param view 节点视图
     * @param node 节点数据
     */
    private void bindClickListener(View view, final XsqItem node) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationHelper.openNewWindow(view.getContext(), node, node.getUrl());
            }
        });
    }
}
