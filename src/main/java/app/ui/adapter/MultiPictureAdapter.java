/*
 * Binds rows with up to three pictures side by side and loads each picture URL into its own slot.
 * When either stored size is -1, the thumbnail size is derived from the screen width.
 */
package app.ui.adapter;

import android.content.Context;

import app.viewholder.ImagePairViewHolder;
import cn.qjm.fym.R;
import app.model.BaseModel;
import recycler.BaseRecyclerAdapter;

import java.util.List;

public class MultiPictureAdapter extends BaseNewsAdapter<ImagePairViewHolder, BaseModel> {

    public MultiPictureAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindCover(ImagePairViewHolder viewHolder, BaseModel item) {
        // 特殊处理，横排三图跟其它不一样，需要动态计算width和height
        if (imageWidth == -1 || imageHeight == -1) {
            // 图片数量
            float n = item.getPictureUrls().size();
            // With no pictures the method returns before the switch, so the clearing branch is not
            // reached on this path.
            if (n <= 0) {
                return;
            }
            float padding = context.getResources().getDimensionPixelSize(
                    R.dimen.main_list_item_paddingleft)
                    + context.getResources().getDimensionPixelSize(
                    R.dimen.main_list_item_paddingright);
            float cuts = context.getResources().getDimensionPixelSize(
                    R.dimen.main_list_picturegroup_cut) * (n - 1);
            // Example: a 1080 screen, paddings of 30 + 30, a cut of 10 and three pictures give
            // (1080 - 60 - 20) / 3 ≈ 333.3. That makes imageWidth 333 and imageHeight round(222.2)
            // = 222, a 3:2 shape.
            float width = (BaseRecyclerAdapter.screenWidth - padding - cuts) / n;
            imageHeight = Math.round(width / 1.5f);
            // These values overwrite the shared fields, so the size derived for the first bound
            // item is reused for every later one.
            imageWidth = Math.round(width);
        }

        List<String> urls = item.getPictureUrls();
        // The cases fall through. Three URLs fill picThree, picTwo and newsPic in that order, and
        // one URL fills only newsPic.
        switch (urls.size()) {
            case 3: {
                String third = urls.get(2);
                String thirdPic = third;
                String thumbUrl = urlBuilder.thumbnailUrl(thirdPic,
                        imageWidth, imageHeight);

                imageLoader.load(viewHolder.picThree, thumbUrl);
                imageUrls.add(thumbUrl);
            }
            case 2: {
                String second = urls.get(1);
                String secondPic = second;
                String thumbUrl = urlBuilder.thumbnailUrl(secondPic,
                        imageWidth, imageHeight);

                imageLoader.load(viewHolder.picTwo, thumbUrl);
                imageUrls.add(thumbUrl);
            }
            case 1: {
                String first = urls.get(0);
                String firstPic = first;
                String thumbUrl = urlBuilder.thumbnailUrl(firstPic,
                        imageWidth, imageHeight);

                imageLoader.load(viewHolder.newsPic, thumbUrl);
                imageUrls.add(thumbUrl);
                break;
            }
            // Zero or more than three URLs clear all three slots.
            default: {
                imageLoader.clear(viewHolder.newsPic);
                imageLoader.clear(viewHolder.picTwo);
                imageLoader.clear(viewHolder.picThree);
            }
        }
    }
}
