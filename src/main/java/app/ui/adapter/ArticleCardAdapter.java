/*
 * Binds news items into playable cards that show a square cover, a title and a description. The
 * card's play button opens the item's URL in the in-app browser. If the item requires a signed-in
 * user and nobody is signed in, the click shows a toast and a login dialog instead.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;

import cn.qjm.fym.R;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import image.BaseImageOptions;
import image.ImageRequestOptions;
import app.news.NewsItem;
import app.viewholder.PlayableItemViewHolder;

import recycler.BaseRecyclerAdapter;

public class ArticleCardAdapter extends BaseRecyclerAdapter<PlayableItemViewHolder, NewsItem> {
    /**
     * Cover edge length in pixels, read once from resources and passed as both width and height
     * when resizing.
     */
    private final int imageSize;

    public ArticleCardAdapter(Context context) {
        super(context);
        imageSize = context.getResources()
                .getDimensionPixelSize(R.dimen.game_list_pic_width_height);
    }

    /**
     * The login state is checked at click time, so signing in after the card was bound lets the
     * next tap go straight to the browser.
     */
    private void handleItemClick(NewsItem item, View v) {
        if (item.isRequiresLogin() && !AppContext.getInstance().hasLoginUser()) {
            NavigationHelper.showToast(AppContext.getInstance(), "请登录");
            // The cast requires the adapter to have been built with a BaseActivity context; any
            // other Context throws ClassCastException here.
            NavigationHelper.showUserLoginDialog(context,
                    ((BaseActivity) context).getSupportFragmentManager());
            return;
        }

        NavigationHelper.openInternalBrowser(context, item.getUrl(), item.getText(), false);
    }

    @Override
    public void bindHolder(PlayableItemViewHolder viewHolder, NewsItem item) {
        String imagePath;
        if (!CommonTextUtils.isBlank(item.getImageUrl())) {
            imagePath = item.getImageUrl();
            if (!CommonTextUtils.isBlank(imagePath)) {
                BaseImageOptions options = ImageRequestOptions.withPlaceholder(
                        R.drawable.default_placeholder_pic)
                        .errorImage(R.drawable.error);
                ImageRequestOptions transformOptions = ((ImageRequestOptions) options.resize(imageSize,
                        imageSize)).transform();
                imageLoader.loadImage(viewHolder.picView,
                        transformOptions, imagePath);
            }
        } else {
            // A blank image URL takes the placeholder path instead of a network load.
            imageLoader.showPlaceholder(viewHolder.picView, R.drawable.default_placeholder_pic);
        }
        viewHolder.titleView.setText(item.getText());
        viewHolder.descView.setText(item.getDescription());
        // A new listener is set on each bind, so the captured item always matches the card
        // currently shown.
        viewHolder.playButton.setOnClickListener(view -> handleItemClick(item, view));
    }
}
