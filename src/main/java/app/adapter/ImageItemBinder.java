/*
 * Binds a news row's cover picture, loading a centre-cropped thumbnail when the item has an image
 * URL and clearing the picture view otherwise; the thumbnail size is worked out once in the
 * constructor.
 */
package app.adapter;

import android.content.Context;

import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageLoader;

import app.ui.adapter.BaseNewsAdapter;

import app.viewholder.NewsItemViewHolder;

import app.binder.BaseItemBinder;

import app.model.BaseModel;
import com.bumptech.glide.request.RequestOptions;

public class ImageItemBinder extends BaseNewsAdapter<NewsItemViewHolder, BaseModel> {

    public ImageItemBinder(Context context) {
        super(context);

        int assumedPadding = this.context.getResources().getDimensionPixelSize(R.dimen.main_list_item_paddingleft) +
                this.context.getResources().getDimensionPixelSize(R.dimen.main_list_item_paddingright);
        // Half of the width left after the left and right list padding: a 1080 px screen with 40
        // px of padding gives (1080 - 40) / 2 = 520.
        imageWidth = (BaseItemBinder.screenWidth - assumedPadding) / 2;
        // Integer math multiplies before dividing so little is lost: a width of 520 gives 23400 /
        // 26 = 900.
        imageHeight = imageWidth * 45 / 26;
    }

    @Override
    protected void bindCover(NewsItemViewHolder holder, BaseModel item) {
        String coverUrl = item.getImageUrl();
        if (!CommonTextUtils.isBlank(coverUrl)) {
            new ImageLoader(context).loadImage(holder.newsPic, RequestOptions.centerCropTransform(),
                    BaseItemBinder.urlBuilder.thumbnailUrl(coverUrl, imageWidth, imageHeight));
        } else {
            // Holders are reused, so a blank URL still clears the view rather than leaving it as
            // bound for an earlier item.
            imageLoader.clear(holder.newsPic);
        }
    }

    @Override
    protected void showNormalLayout(NewsItemViewHolder holder, BaseModel item) {

    }

    @Override
    protected void showAlternateLayout(NewsItemViewHolder holder, BaseModel item) {
    }

}
