package ui.elevation;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * This class provides utility methods for the elevation overlay functionality. This is used to
 * determine the appropriate surface color for a component with a surface background when it's
 * placed at a non-zero elevation. The color, the accent color and the overlay functionality
 * itself are read from the R.attr.elevationOverlay* theme attributes.
 */
public class ElevationOverlayProvider {

  // 强调色叠加时使用的透明度（约 2%）
  private static final int OVERLAY_ALPHA = (int) Math.round(255 * 0.02);

  private final boolean enabled;
  private final int overlayColor; // Color of normal overlay
  private final int accentColor; // Color of accent overlay
  private final int surfaceColor; // Surface color
  private final float displayDensity;

  /**
   * Missing theme attributes give disabled and 0 for each color.
   */
  public ElevationOverlayProvider(@NonNull Context context) {
    this(
        MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
        MaterialColors.getColor(context, R.attr.elevationOverlayColor, 0),
        MaterialColors.getColor(context, R.attr.elevationOverlayAccentColor, 0),
        MaterialColors.getColor(context, R.attr.colorSurface, 0),
        context.getResources().getDisplayMetrics().density);
  }

  public ElevationOverlayProvider(
      boolean enabled,
      @ColorInt int overlayColor,
      @ColorInt int accentColor,
      @ColorInt int surfaceColor,
      float displayDensity) {
    this.enabled = enabled;
    this.overlayColor = overlayColor;
    this.accentColor = accentColor;
    this.surfaceColor = surfaceColor;
    this.displayDensity = displayDensity;
  }

  /** 判断是否是 Surface Color */

  private boolean isSurfaceColor(@ColorInt int color) {
    // Input alpha is ignored, but surfaceColor is compared with its own alpha, so a translucent
    // surface color never matches.
    return ColorUtils.setAlphaComponent(color, 255) == surfaceColor;
  }


  /**
   * Elevation is in pixels and converted to dp. Example: density 2 and 8 px gives 4 dp,
   * ln(5)*4.5+2 ≈ 9.24, so about 0.092. The result is capped at 1, and is 0 for non-positive
   * input.
   */
  public float calculateOverlayAlpha(float elevation) {
    if (displayDensity <= 0f || elevation <= 0f) {
      return 0f;
    } else {
      float elevationDp = elevation / displayDensity;
      return Math.min(((float) Math.log1p(elevationDp) * 4.5f + 2f) / 100f, 1f);
    }
  }


  @ColorInt
  public int compositeOverlay(@ColorInt int backgroundColor, float elevation) {
    float overlayAlphaFraction = calculateOverlayAlpha(elevation);
    int backgroundAlpha = Color.alpha(backgroundColor);
    // Blending happens on the opaque color; the original alpha is put back at the end.
    backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);

    @ColorInt int colorWithOverlay =
        MaterialColors.layer(backgroundColor, overlayColor, overlayAlphaFraction);
    // An accent of 0 is treated as no accent. It is layered at alpha round(255*0.02) = 5.
    if (overlayAlphaFraction > 0.0f && accentColor != 0) {
      int transparentAccent = ColorUtils.setAlphaComponent(accentColor, OVERLAY_ALPHA);
      colorWithOverlay = MaterialColors.layer(colorWithOverlay, transparentAccent);
    }
    return ColorUtils.setAlphaComponent(colorWithOverlay, backgroundAlpha);
  }

  /**
   * 获取高度的主题色
   *
   * @param originalColor 原始颜色
   * @param elevation     高度
   */
  @ColorInt
  public int overlayForElevation(@ColorInt int originalColor, float elevation) {
    // Only surface colors get an overlay, and only when the theme enables it.
    if (enabled && isSurfaceColor(originalColor)) {
      return compositeOverlay(originalColor, elevation);
    }
    return originalColor;
  }

  @ColorInt
  public int overlayForElevation(float elevation) {
    return overlayForElevation(surfaceColor, elevation);
  }


  /**
   * 解析器是否开启 overlay
   * <pre>{@code
   * <item name="elevationOverlayEnabled">true</item>
   * }</pre>
   */
  public boolean isEnabled() {
    return enabled;
  }


}
