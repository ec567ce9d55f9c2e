/*
 * Binds special-topic rows that show either a title logo image or a text title, followed by up to
 * two child stories, each with a picture and a caption. The work lives in bindTitle, which loads
 * the logo into newsPic and then calls bindPictures. bindCover is emptied because the base
 * bindHolder calls it after bindTitle, where it would rebind newsPic.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import app.special.SpecialListPage;
import app.viewholder.DoubleNewsViewHolder;
import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import image.ImageRequestOptions;

import recycler.BaseRecyclerAdapter;
import app.model.BaseModel;

import java.util.List;

public class GroupPicAdapter extends BaseNewsAdapter<DoubleNewsViewHolder, SpecialListPage> {

    /**
     * Logo height. A 1080-pixel screen gives 1080 * 2 / 25 = 86 after integer division; the value
     * is read once when the adapter is built.
     */
    private final int picSpacing = BaseRecyclerAdapter.screenWidth * 2 / 25;

    public GroupPicAdapter(Context context) {
        super(context);
    }

    /**
     * 根据专题页返回的新闻列表数量显示一张或两张图片，其余情况清空图片和标题
     */
    private void bindPictures(DoubleNewsViewHolder viewHolder, SpecialListPage item) {
        List<BaseModel> items = item.getItems();

        // Case 2 has no break, so two items bind the second slot and then continue into case 1 for
        // the first.
        switch (items.size()) {
            case 2: {
                viewHolder.titleView2.setVisibility(View.VISIBLE);
                viewHolder.picView2.setVisibility(View.VISIBLE);
                String secondUrl = items.get(1).getImageUrl();
                String secondThumbUrl = urlBuilder
                        .thumbnailUrl(secondUrl,
                        imageWidth, imageHeight);

                imageLoader.load(viewHolder.picView2,
                        secondThumbUrl);
                viewHolder.titleView2.setText(items.get(1).getText());

                imageUrls.add(secondThumbUrl);
            }
            case 1: {
                // Case 1 is reached with size 1 directly, or with size 2 by fall-through; only
                // size 1 hides the second slot.
                if (items.size() == 1) {
                    viewHolder.titleView2.setVisibility(View.GONE);
                    viewHolder.picView2.setVisibility(View.GONE);
                }
                viewHolder.titleView1.setVisibility(View.VISIBLE);
                viewHolder.picView1.setVisibility(View.VISIBLE);
                String firstUrl = items.get(0).getImageUrl();
                String firstThumbUrl = urlBuilder
                        .thumbnailUrl(firstUrl,
                        imageWidth, imageHeight);

                imageLoader.load(viewHolder.picView1,
                        firstThumbUrl);
                viewHolder.titleView1.setText(items.get(0).getText());

                imageUrls.add(firstThumbUrl);
                break;
            }
            // An empty list or more than two items hides both slots.
            default: {
                viewHolder.titleView2.setVisibility(View.GONE);
                viewHolder.picView2.setVisibility(View.GONE);
                viewHolder.titleView1.setVisibility(View.GONE);
                viewHolder.picView1.setVisibility(View.GONE);
                // newsPic is cleared only when there is no title image, because bindTitle has
                // already loaded the logo into it before this method runs.
                if (CommonTextUtils.isBlank(item.getTitleImage())) {
                    imageLoader.clear(viewHolder.newsPic);
                }

                imageLoader.clear(viewHolder.picView2);
                imageLoader.clear(viewHolder.picView1);
                viewHolder.titleView1.setText("");
                viewHolder.titleView2.setText("");
            }
        }
    }

    @Override
    protected void bindTitle(DoubleNewsViewHolder viewHolder, SpecialListPage item) {
        if (!CommonTextUtils.isBlank(item.getTitleImage())) {
            viewHolder.newsTitle.setVisibility(View.GONE);

            viewHolder.newsPic.setVisibility(View.VISIBLE);
            ImageRequestOptions options = ImageRequestOptions.withPlaceholder(
                    R.drawable.default_specia_logo).transform();

            String logoUrl = urlBuilder.thumbnailUrl(item.getTitleImage(),
                    BaseRecyclerAdapter.screenWidth, picSpacing);
            imageLoader.loadImage(viewHolder.newsPic, options, logoUrl);
        } else {
            viewHolder.newsPic.setVisibility(View.GONE);
            imageLoader.clear(viewHolder.newsPic);
            viewHolder.newsTitle.setVisibility(View.VISIBLE);
            // The base bindTitle still handles keyword highlighting and compact line limits for
            // the text title.
            super.bindTitle(viewHolder, item);
        }

        // Runs on both branches, after newsPic has been set.
        bindPictures(viewHolder, item);
    }

    /**
     * Empty, so the normal layout never toggles header and footer visibility for these rows,
     * though bindAvatar still runs.
     */
    @Override
    protected void showNormalLayout(DoubleNewsViewHolder viewHolder, SpecialListPage item) {
    }

    @Override
    protected void bindCover(DoubleNewsViewHolder viewHolder, SpecialListPage item) {
    }
}
