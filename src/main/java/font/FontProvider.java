/*
 * Resolves Typefaces for font descriptions and caches them by family and style. getTypeface first
 * checks the (family, style) cache. On a miss, loadTypeface takes a per-family cached face, the
 * font's own typeface or the asset fonts/<family><extension>, and applyStyle derives the bold or
 * italic variant. The asset manager comes from the callback when it is a View and is null
 * otherwise.
 */
package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

import typography.FontInfo;
import typography.KeyPair;

import logging.LogHelper;

public class FontProvider {

  private final AssetManager assets;

  // This is used on a per request basis and reused so we don't need to re-allocate every time.
  private final KeyPair<String> fontKey = new KeyPair<>();
  /**
   * Keyed by family and style, and holds the styled result that getTypeface returns.
   */
  private final Map<KeyPair<String>, Typeface> typefaceCache = new HashMap<>();
  /**
   * Keyed by family name only, and holds unstyled faces loaded from assets.
   */
  private final Map<String, Typeface> typefaceByName = new HashMap<>();
  private String fontExtension = ".ttf";

  public FontProvider(Drawable.Callback callback, @Nullable com.airbnb.lottie.b_2 textDelegate) {
    if (callback instanceof View) {
      assets = ((View) callback).getContext().getAssets();
    } else {
      LogHelper.warn("LottieDrawable must be inside of a view for images to work.");
      assets = null;
    }
  }

  private Typeface loadTypeface(FontInfo font) {
    String name = font.getFamily();
    Typeface cached = typefaceByName.get(name);
    if (cached != null) {
      return cached;
    }
    font.getStyle();
    font.getName();

    // A typeface carried by the font itself is returned without being stored in typefaceByName.
    if (font.getTypeface() != null) {
      return font.getTypeface();
    }
    String typefacePath = "fonts/" + name + fontExtension;
    Typeface typeface = Typeface.createFromAsset(assets, typefacePath);
    typefaceByName.put(name, typeface);
    return typeface;
  }

  private Typeface applyStyle(Typeface typeface, String style) {
    // Both checks are case-sensitive substring matches, so "Bold Italic" gives BOLD_ITALIC while
    // "bold" stays NORMAL.
    boolean italic = style.contains("Italic");
    boolean bold = style.contains("Bold");
    int styleInt = Typeface.NORMAL;
    if (italic && bold) {
      styleInt = Typeface.BOLD_ITALIC;
    } else if (italic) {
      styleInt = Typeface.ITALIC;
    } else if (bold) {
      styleInt = Typeface.BOLD;
    }

    // Reuses the loaded face when it already has the wanted style, so no new Typeface is created.
    if (typeface.getStyle() == styleInt) {
      return typeface;
    }

    Typeface newTypeface = Typeface.create(typeface, styleInt);
    return newTypeface;
  }

  public Typeface getTypeface(FontInfo font) {
    fontKey.set(font.getFamily(), font.getStyle());
    Typeface typeface = typefaceCache.get(fontKey);
    if (typeface != null) {
      return typeface;
    }

    Typeface loadedTypeface = loadTypeface(font);
    typeface = applyStyle(loadedTypeface, font.getStyle());
    typefaceCache.put(fontKey, typeface);
    return typeface;
  }

  /**
   * Only affects families not yet loaded, since loaded families are served from typefaceByName.
   */
  public void setFontExtension(String fontExtension) {
    this.fontExtension = fontExtension;
  }

  public void setTextDelegate(@Nullable com.airbnb.lottie.b_2 textDelegate) {
  }
}
