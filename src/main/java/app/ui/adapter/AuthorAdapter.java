/*
 * Binds author entries as an avatar plus a name, and a tap on the avatar opens the author's link
 * target through NavigationHelper. Avatars are requested as square thumbnails sized from a
 * resource dimension. A blank photo URL falls back to a default avatar drawable.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import app.viewholder.ImageTextViewHolder;
import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.NavigationHelper;
import image.ImageRequestOptions;

import app.ui.ResourceHelper;
import recycler.BaseRecyclerAdapter;
import app.model.BaseModel;

public class AuthorAdapter extends BaseRecyclerAdapter<ImageTextViewHolder, BaseModel> {

    /**
     * Avatar edge in pixels, used for both thumbnail dimensions.
     */
    private final int avatarSize;

    public AuthorAdapter(Context context) {
        super(context);
        avatarSize = this.context.getResources().getDimensionPixelSize(
                R.dimen.main_list_recommend_author_avator_size);
    }

    private void bindAuthorClick(View target, BaseModel item) {
        target.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                NavigationHelper.openLinkTarget(target.getContext(), item);
            }
        });
    }

    @Override
    public void bindHolder(ImageTextViewHolder viewHolder,
                           BaseModel author) {
        // A null entry returns before touching the holder, so its views keep whatever the previous
        // binding put there.
        if (author == null) {
            return;
        }
        String photoUrl = author.getImageUrl();
        if (!CommonTextUtils.isBlank(photoUrl)) {
            ImageUrlBuilder imageUrlBuilder = urlBuilder;
            String photoPath = imageUrlBuilder.thumbnailUrl(photoUrl,
                    avatarSize, avatarSize);
            ImageRequestOptions options = ImageRequestOptions.withPlaceholder(
                    R.drawable.defalut_circle_normal).errorImage(R.drawable.default_avator).transform();
            imageLoader.loadImage(viewHolder.imageView, options, photoPath);
        } else {
            // The loader's state for the view is cleared first, and the default avatar is then set
            // directly rather than through the loader.
            imageLoader.clear(viewHolder.imageView);
            viewHolder.imageView.setImageDrawable(ResourceHelper.getDrawable(context, R.drawable.default_avator));
        }

        if (!CommonTextUtils.isBlank(author.getText())) {
        viewHolder.textView.setVisibility(View.VISIBLE);
        viewHolder.textView.setText(author.getText());
        } else {
        	// INVISIBLE rather than GONE keeps the name view's space in the layout.
        	viewHolder.textView.setVisibility(View.INVISIBLE);
        }

        // Only the avatar gets a click listener; the name view gets none.
        bindAuthorClick(viewHolder.imageView, author);
    }
}
