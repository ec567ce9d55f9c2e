package image;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options that can be sized.
 */
public class BaseImageOptions extends RequestOptions {
    /** Loads the image at width x height pixels. */
    public BaseImageOptions resize(int width, int height) {
        // Glide loads the image at this size whatever the view's size is.
        override(width, height);
        return this;
    }
}
