package ninepatch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for NinePatchChunk (not served here): builds a NinePatchDrawable from a bitmap at run
 * time. A bitmap that carries a compiled nine-patch chunk uses it; a raw .9.png (with its 1-pixel
 * black border of stretch and padding marks) gets a chunk computed from that border and loses the
 * border; any other bitmap gets a chunk that stretches the whole image, so it draws as a plain
 * scaled bitmap.
 */
public final class NinePatchUtils {

    /** Res_png_9patch's "no colour" hint for a region. */
    private static final int NO_COLOR = 0x00000001;

    private NinePatchUtils() {
    }

    public static NinePatchDrawable createDrawable(Context context, Bitmap bitmap, String srcName) {
        byte[] chunk = bitmap.getNinePatchChunk();
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, readPadding(chunk), srcName);
        }
        if (hasNinePatchBorder(bitmap)) {
            return fromBorder(context, bitmap, srcName);
        }
        int[] xDivs = {0, bitmap.getWidth()};
        int[] yDivs = {0, bitmap.getHeight()};
        Rect padding = new Rect();
        return new NinePatchDrawable(context.getResources(), bitmap, buildChunk(xDivs, yDivs, padding), padding, srcName);
    }

    private static NinePatchDrawable fromBorder(Context context, Bitmap bitmap, String srcName) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] top = new int[w];
        int[] left = new int[h];
        int[] bottom = new int[w];
        int[] right = new int[h];
        bitmap.getPixels(top, 0, w, 0, 0, w, 1);
        bitmap.getPixels(bottom, 0, w, 0, h - 1, w, 1);
        bitmap.getPixels(left, 0, 1, 0, 0, 1, h);
        bitmap.getPixels(right, 0, 1, w - 1, 0, 1, h);

        int[] xDivs = blackRuns(top);
        int[] yDivs = blackRuns(left);
        if (xDivs.length == 0) {
            xDivs = new int[]{0, w - 2};
        }
        if (yDivs.length == 0) {
            yDivs = new int[]{0, h - 2};
        }
        // The content area is marked on the bottom and right borders; without marks it is the image
        int[] xPad = blackRuns(bottom);
        int[] yPad = blackRuns(right);
        Rect padding = new Rect(
                xPad.length == 0 ? 0 : xPad[0],
                yPad.length == 0 ? 0 : yPad[0],
                xPad.length == 0 ? 0 : (w - 2) - xPad[xPad.length - 1],
                yPad.length == 0 ? 0 : (h - 2) - yPad[yPad.length - 1]);
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w - 2, h - 2);
        return new NinePatchDrawable(context.getResources(), content, buildChunk(xDivs, yDivs, padding), padding, srcName);
    }

    /**
     * Start/end pairs (end exclusive) of the black runs of a border line, in the coordinates of
     * the image inside the border.
     */
    private static int[] blackRuns(int[] line) {
        List<Integer> divs = new ArrayList<>();
        boolean inRun = false;
        for (int i = 1; i < line.length - 1; i++) {
            boolean black = line[i] == Color.BLACK;
            if (black != inRun) {
                divs.add(i - 1);
                inRun = black;
            }
        }
        if (inRun) {
            divs.add(line.length - 2);
        }
        int[] result = new int[divs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = divs.get(i);
        }
        return result;
    }

    /** A 1-pixel border of only black and transparent pixels, with some black on top and left. */
    private static boolean hasNinePatchBorder(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (w < 3 || h < 3) {
            return false;
        }
        boolean topBlack = false;
        boolean leftBlack = false;
        for (int x = 0; x < w; x++) {
            int t = bitmap.getPixel(x, 0);
            int b = bitmap.getPixel(x, h - 1);
            if (!isMark(t) || !isMark(b)) {
                return false;
            }
            topBlack |= t == Color.BLACK;
        }
        for (int y = 0; y < h; y++) {
            int l = bitmap.getPixel(0, y);
            int r = bitmap.getPixel(w - 1, y);
            if (!isMark(l) || !isMark(r)) {
                return false;
            }
            leftBlack |= l == Color.BLACK;
        }
        return topBlack && leftBlack;
    }

    private static boolean isMark(int pixel) {
        return pixel == Color.BLACK || Color.alpha(pixel) == 0;
    }

    /** The serialized Res_png_9patch chunk that NinePatch reads. */
    private static byte[] buildChunk(int[] xDivs, int[] yDivs, Rect padding) {
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors))
                .order(ByteOrder.nativeOrder());
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.length);
        buffer.put((byte) yDivs.length);
        buffer.put((byte) colors);
        buffer.putInt(0); // xDivs offset
        buffer.putInt(0); // yDivs offset
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        buffer.putInt(0); // colours offset
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }

    private static Rect readPadding(byte[] chunk) {
        ByteBuffer buffer = ByteBuffer.wrap(chunk).order(ByteOrder.nativeOrder());
        Rect padding = new Rect();
        padding.left = buffer.getInt(12);
        padding.right = buffer.getInt(16);
        padding.top = buffer.getInt(20);
        padding.bottom = buffer.getInt(24);
        return padding;
    }
}
