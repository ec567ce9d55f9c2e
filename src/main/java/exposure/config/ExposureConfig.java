package exposure.config;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * What {@link exposure.ExposureHelper} does when a watched view comes into sight: the handler gets
 * the row's view and its adapter position.
 */
public class ExposureConfig {
    /**
     * Null until setExposureHandler is called; the handler gets the row's view and its adapter
     * position.
     */
    private Function2<View, Integer, Unit> exposureHandler;

    public void setExposureHandler(Function2<View, Integer, Unit> exposureHandler) {
        this.exposureHandler = exposureHandler;
    }

    public Function2<View, Integer, Unit> getExposureHandler() {
        return exposureHandler;
    }
}
