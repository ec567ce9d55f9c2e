package cn.melrenia.qjm.compotent.gsyvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import cn.melrenia.qjm.common.ImageLoader;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * The in-list video player: the standard player with a cover picture, loaded from a url, in its
 * thumb layer.
 */
public class CustomCoverVideoPlayer extends StandardGSYVideoPlayer {
    private ImageView coverImage;

    public CustomCoverVideoPlayer(Context context) {
        super(context);
        initCover(context);
    }

    public CustomCoverVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCover(context);
    }

    public CustomCoverVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCover(context);
    }

    /**
     * Every constructor runs this, so coverImage exists before loadCoverImage can be called.
     */
    private void initCover(Context context) {
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The player shows this view in its thumb layer, cropped to fill it.
        setThumbImageView(coverImage);
    }

    /**
     * Shows the picture at url as the cover, and the placeholder while it loads or when there is
     * none.
     */
    public void loadCoverImage(String url, @DrawableRes int placeholderResId) {
        ImageLoader imageLoader = new ImageLoader(getContext());
        // A null or empty url shows only the placeholder and starts no load.
        if (url == null || url.isEmpty()) {
            imageLoader.showPlaceholder(coverImage, placeholderResId);
        } else {
            imageLoader.loadWithPlaceholder(coverImage, placeholderResId, url);
        }
    }
}
