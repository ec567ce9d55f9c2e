/*
 * Binds image-article rows whose cover thumbnail spans the screen width minus padding, or half of
 * that when the row's node uses the waterfall layout style.
 */
package app.ui.adapter;

import android.content.Context;

import app.menu.model.LayoutStyle;
import app.viewholder.NewsItemViewHolder;
import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import app.model.BaseModel;
import recycler.BaseRecyclerAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 瀑布流图片文章列表
 */
public class WaterfallAdapter extends BaseNewsAdapter<NewsItemViewHolder, BaseModel> {
    /**
     * Static and shared by all instances; each constructor call empties it.
     */
    public static final Map<String, Integer> imageHeightCache = new HashMap<>();

    public WaterfallAdapter(Context context) {
        super(context);
        imageHeightCache.clear();
        int padding = this.context.getResources().getDimensionPixelSize(
                R.dimen.main_list_item_paddingleft)
                + this.context.getResources().getDimensionPixelSize(
                R.dimen.main_list_item_paddingright);
        imageWidth = BaseRecyclerAdapter.screenWidth - padding;
    }

    @Override
    protected void bindCover(NewsItemViewHolder viewHolder, BaseModel item) {
        String imagePath = item.getImageUrl();

        // 瀑布流布局时图片宽度取一半
        int suitWidth = imageWidth;
        // item.getNode() must not be null here. With 1020 available pixels, a waterfall row asks
        // for a 510-pixel-wide thumbnail.
        if (item.getNode().getLayoutStyle() == LayoutStyle.Waterfall) {
            suitWidth /= 2;
        }
        if (!CommonTextUtils.isBlank(imagePath)) {
            // Only the width is fixed; the height argument is 0.
            String thumbUrl = urlBuilder.thumbnailUrl(imagePath,
                    suitWidth, 0);
            imageLoader.load(viewHolder.newsPic, thumbUrl);
        } else {
            imageLoader.clear(viewHolder.newsPic);
        }
    }
}
