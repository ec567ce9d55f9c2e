package image;

import androidx.annotation.DrawableRes;

/**
 * Glide request options of the list rows: a placeholder, an error image and a centre crop.
 */
public class ImageRequestOptions extends BaseImageOptions {

    /**
     * This starts a chain; errorImage and transform return the same options object.
     */
    public static ImageRequestOptions withPlaceholder(@DrawableRes int resId) {
        ImageRequestOptions options = new ImageRequestOptions();
        options.placeholder(resId);
        return options;
    }

    public ImageRequestOptions errorImage(@DrawableRes int resId) {
        error(resId);
        return this;
    }

    /** Crops the image to the view's bounds. */
    public ImageRequestOptions transform() {
        // The image is scaled to fill the view and the overflow is cut off.
        centerCrop();
        return this;
    }
}
