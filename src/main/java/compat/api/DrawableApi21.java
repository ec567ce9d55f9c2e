/*
 * Static pass-throughs to Drawable and TypedArray methods that exist from API 21 onward. Each
 * method is marked @DoNotInline so the newer platform call stays inside this class, and the class
 * may only be reached on devices running API 21 or higher.
 */
package compat.api;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.DoNotInline;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@RequiresApi(21 /* android.os.Build.VERSION_CODES.LOLLIPOP */)
public class DrawableApi21 {

    @DoNotInline
    @NonNull
    public static Drawable createFromXmlInner(@NonNull Resources r,
                                              @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                                              @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        // The theme may be null and is handed to the platform inflater unchanged; parse failures
        // reach the caller as IOException or XmlPullParserException.
        return Drawable.createFromXmlInner(r, parser, attrs, theme);
    }

    @DoNotInline
    public static int getChangingConfigurations(@NonNull TypedArray t) {
        // Returns the mask of configuration changes that the typed array's attribute values depend
        // on.
        return t.getChangingConfigurations();
    }

    @DoNotInline
    public static void inflate(@NonNull Drawable drawable, @NonNull Resources r,
                               @NonNull XmlPullParser parser, @NonNull AttributeSet attrs,
                               @Nullable Resources.Theme theme) throws IOException, XmlPullParserException {
        // Fills the given drawable in place from the XML and applies the optional theme; nothing
        // is returned.
        drawable.inflate(r, parser, attrs, theme);
    }
}
