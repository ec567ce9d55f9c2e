/*
 * Static bitmap and image-file helpers: cropping, dp-to-pixel conversion, Drawable rasterizing,
 * size probing, decoding and thumbnailing. On API 28 and later, decoding uses ImageDecoder; on
 * older systems it uses BitmapFactory. saveImage copies a local image into the device gallery.
 * Below Android Q it first obtains the write-storage permission and then calls saveImageToGallery.
 * That method runs on an xUtils background task. Below Q it copies the file under Pictures or DCIM
 * and then media-scans it. From Q on it streams the bytes into a pending MediaStore entry. Either
 * way, the result is reported through SaveCallback with a content Uri.
 */
package cn.melrenia.qjm.common;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.melrenia.qjm.ui.base.BaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

import permission.PermissionHelper;

import org.xutils.common.task.AbsTask;
import org.xutils.common.util.LogUtil;
import org.xutils.x;

/**
 * All members are static; the class keeps no state.
 */
public class ImageUtils {
    /**
     * Save result callback; onSuccess receives the final uri, onFailure an error message.
     */
    public interface SaveCallback<T>{
        /**
         * 操作结束
         * @param uri 文件资源路径,如果保存出现异常，则该参数为null
         */
        void onSuccess(@Nullable T uri);

        /**
         * 发生错误
         */
        void onFailure(@Nullable String errMsg);
    }

    /**
     * 将bitmap裁剪
     * @param srcBitmap    源bitmap
     * @param cropWidth    裁剪的图片宽度
     * @param cropHeight   裁剪的图片高度
     * @param cropDegreesX 开始裁剪的X轴坐标
     * @param cropDegreesY 开始裁剪的Y轴坐标
     * @return 裁剪后的Bitmap
     */
    public static Bitmap cropBitmap(Bitmap srcBitmap, int cropWidth, int cropHeight, int cropDegreesX, int cropDegreesY) {
        // A null matrix and filter=false copy the region pixel for pixel. The region must lie
        // inside srcBitmap, or Bitmap.createBitmap throws IllegalArgumentException. Note that the
        // argument order here is width and height first, then x and y.
        return Bitmap.createBitmap(srcBitmap, cropDegreesX, cropDegreesY, cropWidth, cropHeight, null, false);
    }

    /**
     * 将dp转为px
     */
    public static int dpToPx(Context context, float dp){
        // Get the screen's density scale
        final float scale = getDisplayMetrics(context).densityDpi / ((float)DisplayMetrics.DENSITY_DEFAULT);
        // scale is densityDpi divided by 160. For example, 16 dp at 480 dpi gives scale 3, so
        // Math.round(48.0) returns 48.
        return Math.round(dp * scale);
    }
    /**
     * Drawable转Bitmap
     *
     * @param drawable 需要转换的Drawable
     * @return 返回转换成的Bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        // Only drawables that report OPAQUE get the 2-byte RGB_565 config; translucent or unknown
        // opacity keeps alpha with ARGB_8888.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // Drawables without an intrinsic size report -1, which makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), config);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must match the bitmap before drawing, or the drawable paints at its old
        // bounds.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取屏幕度量对象
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    /**
     * 从图片路径中获取图片的尺寸
     * @param imagePath 图片文件路径
     * @return 返回-1的宽高表示获取失败。
     */
    public static Size getImageSize(String imagePath) {
        // A one-element array lets the anonymous header listener write the result. The (-1, -1)
        // default is returned when decoding throws.
        final android.util.Size[] size = {new android.util.Size(-1, -1)};
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            ImageDecoder.Source source = ImageDecoder.createSource(new File(imagePath));
            try {
                // decodeDrawable decodes the whole image; the size is captured from the header
                // callback.
                ImageDecoder.decodeDrawable(source, new ImageDecoder.OnHeaderDecodedListener() {
                    @Override
                    public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo info, @NonNull ImageDecoder.Source source) {
                        size[0] = info.getSize();
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }else{//通过BitmapFactory获取图片宽高
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds, BitmapFactory fills only outWidth and outHeight. On a
            // decode error, these are set to -1, matching the failure convention.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            size[0] = new Size(options.outWidth, options.outHeight);
        }
        return size[0];
    }

    /**
     * 加载图片文件的Bitmap
     * @param imagePath 图片文件路径
     * @param isUseSoftware 是否使用软件ALLOCATOR分配器分配
     * @return 失败返回null
     */
    @Nullable
    public static Bitmap decodeBitmap(String imagePath, boolean isUseSoftware){
        Bitmap bitmap=null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            ImageDecoder.Source source = ImageDecoder.createSource(new File(imagePath));
            try {
                bitmap = ImageDecoder.decodeBitmap(source, new ImageDecoder.OnHeaderDecodedListener() {
                    @Override
                    public void onHeaderDecoded(@NonNull ImageDecoder imageDecoder, @NonNull ImageDecoder.ImageInfo imageInfo, @NonNull ImageDecoder.Source source) {
                        if(isUseSoftware) {
                            // A software allocator yields a bitmap whose pixels the CPU can read
                            // and draw, unlike the default, which may be hardware-backed.
                            imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                        }
                    }
                });
            } catch (IOException e) {
                LogUtil.e("错误：" + e.getMessage());
                e.printStackTrace();
            }
        }else{
            // Below API 28, isUseSoftware is ignored, and a null from BitmapFactory is returned as
            // is.
            bitmap = BitmapFactory.decodeFile(imagePath);
        }
        return bitmap;
    }

    /**
     * 保存Bitmap到file文件中
     * @param file 保存的文件路径
     * @param mBitmap 源Bitmap,如果Bitmap为null,则不执行保存
     * @param quality 图质量，0~100.
     * @throws IOException
     */
    public static void saveBitmap(String file, Bitmap mBitmap, int quality) throws IOException {
        // A null bitmap creates no file. Otherwise the file is always written as JPEG, whatever
        // its name says, replacing any existing file.
        if (mBitmap != null) {
            FileOutputStream out = new FileOutputStream(file);
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // The image is compressed into memory first, and the whole byte array is written in
            // one call.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, os);
            byte[] bytes = os.toByteArray();
            out.write(bytes);
            out.close();
        }
    }

    /**
     * The bitmap as JPEG bytes (quality 100).
     */
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        return os.toByteArray();
    }

    /**
     * 将bitmap解析成响应尺寸的缓冲图
     * @param imagePath 图片文件路径
     * @param targetWidth 缓冲图的宽
     * @param targetHeight 缓冲图的高
     * @param isUseSoftware 是否使用软件渲染
     * @return 异常时，返回null.
     */
    public static Bitmap decodeThumbnail(String imagePath, int targetWidth, int targetHeight, boolean isUseSoftware){
        // Only the width is checked; a width of 0 or less returns null without decoding.
        if(targetWidth <= 0){
            return null;
        }
        Bitmap tmp = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            ImageDecoder.Source memorySource = ImageDecoder.createSource(new File(imagePath));
            try {
                tmp = ImageDecoder.decodeBitmap(memorySource, new ImageDecoder.OnHeaderDecodedListener() {
                    @Override
                    public void onHeaderDecoded(@NonNull ImageDecoder decoder, @NonNull ImageDecoder.ImageInfo imageInfo, @NonNull ImageDecoder.Source source) {
                        // setTargetSize scales to exactly targetWidth by targetHeight, so the
                        // aspect ratio may change. The pre-P branch instead center-crops with
                        // ThumbnailUtils, keeping the ratio.
                        decoder.setTargetSize(targetWidth, targetHeight);
                        if(isUseSoftware) {
                            decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                        }
                    }
                });
            } catch (IOException e) {
                LogUtil.e("错误：" + e.getMessage());
                e.printStackTrace();
            }
        }else{
            tmp = decodeBitmap(imagePath, false);//加载图片
            // extractThumbnail returns null when the decode above produced null.
            tmp = ThumbnailUtils.extractThumbnail(tmp, targetWidth, targetHeight);
        }
        return tmp;
    }

    /**
     * 调用系统相应将图片保存到相册中
     * @param activity
     * @param saveSubDir 相册的子文件夹名
     * @param srcFile 图片源文件路径
     * @param callback 回调，注意：是否成功保存图片是根据捕获的异常和返回的文件路径来确认的!!!
     */
    public static void saveImage(BaseActivity activity, String saveSubDir, String srcFile, final ImageUtils.SaveCallback<Uri> callback) {
        try {
            // A missing source file returns without calling either callback method.
            if (!new File(srcFile).exists()) {
                //不存在文件
                return;
            }
            // Below Android Q, saving writes a real file into public storage and needs
            // WRITE_EXTERNAL_STORAGE. From Q on, MediaStore's RELATIVE_PATH is used, so no
            // permission is requested.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                if(PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //已经获得了必要的权限
                    saveImageToGallery(activity, saveSubDir, srcFile, callback);
                }else{
                    PermissionHelper.requestPermission(activity, new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            //权限获取成功.
                            saveImageToGallery(activity, saveSubDir, srcFile, callback);
                        }

                        @Override
                        public void onDenied() {
                            //权限获取失败
                            callback.onFailure("未获取到必要权限.");
                        }
                    }, "获取写入相册权限说明：提供您将图片保存到相册的功能.",  true, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }else{
                //Android Q以上版本
                saveImageToGallery(activity, saveSubDir, srcFile, callback);
            }
        } catch (Exception e) {
            // Catches only exceptions thrown synchronously here; failures inside the background
            // task reach onError instead.
            LogUtil.e("保存图片出错了：" + e.getMessage());
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }

    /**
     * 通过MediaStore将图片保存到相册中
     * @param activity BaseActivity
     * @param saveSubDir 保存到相册的子目录名
     * @param srcFile 源图片文件完整路径
     */
    private static void saveImageToGallery(final BaseActivity activity, final String saveSubDir, final String srcFile, final SaveCallback<Uri> callback) {
        try {
            // doBackground runs as an xUtils task. Its return value goes to onSuccess, and any
            // Throwable it throws goes to onError.
            x.task().start(new AbsTask<String>() {
                // Set only on the Android Q and later path. A non-null value makes onSuccess skip
                // the media scan and report this Uri directly.
                private Uri galleryUri;

                @Override
                protected String doBackground() throws Throwable {
                    // The name follows fy_yyyyMMdd_kkmmss, for example fy_20240101_235959.jpg; two
                    // saves within the same second start from the same name.
                    long captureTime = System.currentTimeMillis();//拍照时间
                    String fileExt = FileUtils.getFileExtension(srcFile);
                    CharSequence title = "fy_" + DateFormat.format("yyyyMMdd_kkmmss", captureTime);
                    String fileName = title + "." + fileExt;
                    // Guessed from the extension alone, so it may be null for an unrecognised
                    // extension.
                    String mimeType = URLConnection.guessContentTypeFromName(fileName);
                    String finalFileUrl = srcFile;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {//小于Andorid Q,通过File的方式保存
                        // This is rechecked because permission may have been revoked between the
                        // request and this background run.
                        if (!PermissionHelper.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            throw new RuntimeException("未获取到写入权限，请检查.");
                        }
                        File saveDir;
                        // saveSubDir is used only when Pictures exists; otherwise the file goes
                        // straight into DCIM/Camera, or into DCIM if Camera is missing.
                        if (!Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile().exists()) {
                            //默认获取preDir不存在
                            saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/Camera");
                            if (saveDir == null || !saveDir.exists()) {
                                //Camera文件夹不存在
                                saveDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                            }
                        } else {//默认获取preDir存在
                            saveDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile() + "/" + saveSubDir);
                        }
                        if (!saveDir.exists()) {
                            // mkdir creates only the last path level, and its result is not
                            // checked; a failure surfaces later as a copy error.
                            saveDir.mkdir();
                        }
                        String pathImage = saveDir.getAbsolutePath() + "/";
                        String savePath = pathImage + fileName;//图片保存路径
                        // An existing file with the same name is not overwritten; a numbered name
                        // is used instead.
                        int index = 1;
                        // The index grows until a free name is found. For example, if
                        // fy_20240101_235959.jpg exists, fy_20240101_235959_1.jpg is tried next,
                        // then _2.
                        while (new File(savePath).exists()) {
                            fileName = title + "_" + index++ + "." + fileExt;
                            savePath = pathImage + fileName;
                        }
                        // After the loop the path is free, so the copy runs except when another
                        // writer creates the file in between.
                        if (!new File(savePath).exists()) {//目标文件不存在就需要保存
                            //首先将图片文件复制到指定路径
                            FileUtils.copyFile(srcFile, savePath);
                            //再将图片插入到媒体库中,失败时忽略
                            ContentValues values = new ContentValues(4);
                            values.put(MediaStore.Images.Media.TITLE, fileName);
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                            values.put(MediaStore.Images.Media.DATE_TAKEN, captureTime);
                            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                            ContentResolver contentResolver = activity.getContentResolver();
                            // The returned Uri is not kept; onSuccess obtains one by scanning the
                            // copied path.
                            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            // The copied path replaces the source path, so onSuccess scans the
                            // gallery copy.
                            finalFileUrl = savePath;
                        }
                    } else {//使用流的方式保存.
                        Uri insertUrl;
                        //默认保存的根目录
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
                        values.put(MediaStore.Images.Media.DATE_TAKEN, captureTime);
                        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
                        //如果将该标志设置为true以外的任何内容，则其他应用程序可以在您写入项目但尚不支持时查看该项目。
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + saveSubDir);
                        // While IS_PENDING is 1, the entry is hidden from other apps; the finally
                        // block sets it back to 0.
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                        ContentResolver contentResolver = activity.getContentResolver();
                        insertUrl = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        galleryUri = insertUrl;
                        try {
                            File srcImage = new File(srcFile);
                            if (srcImage.exists()) {
                                //源文件处理
                                InputStream imageIn = Files.newInputStream(srcImage.toPath());
                                OutputStream outputStream = contentResolver.openOutputStream(insertUrl, "w");
                                FileUtils.copyStream(imageIn, outputStream);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrowing makes the task report the error through onError, after
                            // the finally block below has run.
                            throw new RuntimeException(e.getMessage());
                        } finally {
                            // Clears the pending flag.
                            values.clear();
                            values.put(MediaStore.Images.Media.IS_PENDING, 0);
                            // The pending flag is cleared whether or not the copy succeeded.
                            contentResolver.update(insertUrl, values, null, null);
                        }
                    }//end-if-else
                    // On Q and later this is still the source path; the MediaStore entry uri is
                    // kept in galleryUri and passed to the callback instead.
                    return finalFileUrl;
                }

                @Override
                protected void onError(Throwable error, boolean isCallbackError) {
                    error.printStackTrace();
                    callback.onFailure(error.getMessage());
                }

                @Override
                protected void onSuccess(final String imageFileAbsPath) {
                    // Android Q and later: the MediaStore Uri from the insert is reported, and no
                    // scan is needed.
                    if (galleryUri != null) {
                        callback.onSuccess(galleryUri);
                        return;
                    }
                    // Below Q, scanning indexes the copied file. The scanner passes a content Uri,
                    // which is null if the scan fails.
                    MediaScannerConnection.scanFile(activity, new String[]{imageFileAbsPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(final String path, final Uri uri) {
                            // The scan callback is not tied to the UI thread, so onSuccess is
                            // posted back to the activity's UI thread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(uri);
                                }
                            });
                        }
                    });//end-scanFile
                }
            });
        } catch (Exception e) {
            // Reached only if starting the task itself throws.
            LogUtil.e("保存图片出错了：" + e.getMessage());
            e.printStackTrace();
            callback.onFailure(e.getMessage());
        }
    }
}
