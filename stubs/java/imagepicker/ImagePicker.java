package imagepicker;

import java.io.Serializable;

/**
 * Stand-in for ImageSelector (com.donkingliang.imageselector, here under the names
 * imagepicker.ImagePicker and org.beahugs.imagepicker.ImageSelectorActivity; not served here): the
 * builder of the request that org.beahugs.imagepicker.ImageSelectorActivity reads from its
 * {@link #KEY_CONFIG} extra. The activity returns the picked paths in the {@link #SELECT_RESULT}
 * string-list extra.
 */
public class ImagePicker {

    public static final String KEY_CONFIG = "key_config";
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final RequestConfig config = new RequestConfig();

        /** Offers a camera shot as the first choice. */
        public Builder useCamera(boolean useCamera) {
            config.useCamera = useCamera;
            return this;
        }

        /** One image: a tap picks it and returns. */
        public Builder setSingle(boolean single) {
            config.isSingle = single;
            return this;
        }

        /** Asks for a cropped image (the callers crop with uCrop after the pick). */
        public Builder setCrop(boolean crop) {
            config.isCrop = crop;
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            config.maxSelectCount = maxSelectCount;
            return this;
        }

        public RequestConfig build() {
            return config;
        }
    }

    /** What the picker is asked for. */
    public static class RequestConfig implements Serializable {
        private static final long serialVersionUID = 1L;

        public boolean useCamera = true;
        public boolean isSingle;
        public boolean isCrop;
        /** 0 or less: no limit. */
        public int maxSelectCount;
    }
}
