package cn.melrenia.qjm.clipheadphoto.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads pictures for the avatar clip screen at about the size it needs.
 */
public class BitmapUtils {

    /**
     * The picture at the path, sampled down by powers of two while both sides stay at least
     * reqWidth x reqHeight, in the given config; null when it can't be read.
     */
    public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the picture's size; no pixels are decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // For example, a 4000x3000 picture asked at 1000x1000 gives sample size 2 and about
        // 2000x1500, because halving again would leave 750 rows.
        while (options.outWidth / (sampleSize * 2) >= reqWidth && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = config;
        return BitmapFactory.decodeFile(path, options);
    }
}
