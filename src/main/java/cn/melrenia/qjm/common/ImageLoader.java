/*
 * Wraps a Glide RequestManager bound to one Context so that URL images can be loaded into
 * ImageViews or set as View backgrounds. The constructor reads the app's dark-mode flag and theme
 * settings and may install a colour-filter transformation, a grayscale transformation or both,
 * plus a decode format, as the manager's default request options, so every later load through this
 * instance inherits them. loadImage sends URLs containing ".9.png" to loadBackground, which
 * decodes a bitmap and turns it into a NinePatchDrawable background. Every other URL goes into the
 * ImageView, with a default placeholder added when none was given. loadImage, clear and
 * showPlaceholder skip Glide work once the Context's activity is gone.
 */
package cn.melrenia.qjm.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;
import config.ThemeSettings;

import org.xutils.common.util.LogUtil;

/**
 * 封装的图片加载类
 * 本类依赖Glide
 */
public class ImageLoader {
    protected com.bumptech.glide.RequestManager requestManager;//Glide的实例.
    /**
     * The Context passed to Glide.with; it is also used for lifecycle checks, resources and the
     * default placeholder drawable.
     */
    protected Context context;

    /**
     * Stays null when neither a dark-mode colour filter nor a grayscale transformation applies.
     * loadImage merges it into caller options only when it is non-null.
     */
    protected RequestOptions requestOptions;

    /**
     * 加载模式，默认为Normal。高质量模式，每像素使用4字节，更加细腻
     */
    public enum LoadMode {
        /**
         * Decoded with DecodeFormat.PREFER_RGB_565 by the constructor.
         */
        Normal,
        /**
         * Decoded with DecodeFormat.PREFER_ARGB_8888 by the constructor.
         */
        High
    }

    /**
     * 构造函数(默认LoadMode为Normal模式)
     * @param context 上下文
     */
    public ImageLoader(@NonNull Context context){
        this(context, LoadMode.Normal);
    }

    /**
     * 是否是9·图的png格式图片url
     * @param url GLide资源路径
     * @return 是否是9·图
     */
    private boolean isNinePatch(String url){
        // The match is case-insensitive and may fall anywhere in the string, so "a.9.PNG?x=1"
        // counts. Blank URLs never count.
        return !CommonTextUtils.isBlank(url) && url.toLowerCase().contains(".9.png");
    }

    protected boolean isContextAlive(Context context) {
        if(context == null) return false;
        if (context instanceof AppCompatActivity) {
            // For AppCompat activities only the DESTROYED lifecycle state makes the context dead;
            // every other state, including CREATED, counts as alive.
            return (((AppCompatActivity)context).getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED);
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() || !activity.isDestroyed();
        }else{
            // Non-activity contexts, such as the application context, are always treated as alive.
            return true;
        }
    }

    /**
     * 清除加载，一般用于图片控件加载图片的时候回收资源
     */
    public void clear(View view){
        if (isContextAlive(context) && view != null) {
            requestManager.clear(view);
        }
    }

    /**
     * 显示占位图
     */
    public void showPlaceholder(View view, @DrawableRes int plcResId){
        // Any running Glide request is cleared first so that a late result cannot overwrite the
        // placeholder set below.
        if (isContextAlive(context) && view != null) {
            requestManager.clear(view);
        }
        // The placeholder is set even when the context is no longer alive; only the Glide clear is
        // skipped.
        if(view instanceof ImageView){
            ((ImageView)view).setImageDrawable(AppCompatResources.getDrawable(view.getContext(), plcResId));
        }
    }

    /**
     * 加载图片到某个控件里面
     * @param imageView 目标控件
     * @param plcResId 占位图id
     * @param url 图片url
     */
    public void loadWithPlaceholder(ImageView imageView, @DrawableRes int plcResId, @NonNull String url){
        RequestOptions options = RequestOptions.placeholderOf(plcResId);
        loadImage(imageView, options, url);
    }

    /**
     * 加载图片到某个控件里面
     * @param imageView 目标控件
     * @param url 图片url
     */
    public void load(ImageView imageView, @NonNull String url){
        loadImage(imageView, null, url);
    }

    /**
     * ImageView默认加载
     * @param imageView 目标控件
     * @param options Glide加载的高级参数
     * @param url 图片url
     */
    public void loadImage(ImageView imageView, @Nullable RequestOptions options, @NonNull String url){
        if (!isContextAlive(context)){
            return;
        }
        // Nine-patch URLs ignore the given options and are set as the view's background, not its
        // image source.
        if(isNinePatch(url)){
            loadBackground(imageView, url, null);
        }else{
            if(options != null){
                if(this.requestOptions != null){
                    // The instance-wide transformation and format options are layered onto the
                    // caller's options, so they win where both set the same thing.
                    options = options.apply(requestOptions);
                }
                if(options.getPlaceholderDrawable() == null && options.getPlaceholderId() == 0) {//不存在占位图，则加上默认的占位图
                    options = options.placeholder(ContextCompat.getDrawable(context, R.drawable.default_placeholder_pic));
                }
                requestManager.load(url).apply(options).into(imageView);
            }else {//未指定options
                // With no caller options, the defaults installed by the constructor through
                // applyDefaultRequestOptions still apply.
                requestManager.load(url).placeholder(R.drawable.default_placeholder_pic).into(imageView);
            }
        }
    }

    /**
     * 加载背景控件的图片，特别用于九图片，
     * @param destView 目标View
     * @param url 目标图片文件
     * @param cropRect 目标图片裁剪尺寸,如果为null,则不裁剪
     */
    public void loadBackground(View destView, String url, Rect cropRect){
        // Unlike loadImage, this does not check whether the context is alive before starting the
        // request.
        requestManager.asBitmap()
                .load(url)
                .into(new CustomViewTarget<View, Bitmap>(destView) {
                    // A failed load leaves the view's current background untouched.
                    @Override
                    public void onLoadFailed(@Nullable Drawable placeholder) {

                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable errorDrawable) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            // For a nine-patch URL, cropRect is never used.
                            boolean isP9PNG = isNinePatch(url);
                            Bitmap tmpBitmap;
                            if(isP9PNG){
                                NinePatchDrawable ninePatchDrawable = ninepatch.NinePatchUtils.createDrawable(context, resource, null);
                                // view is the target View held by CustomViewTarget, which is the
                                // destView passed in.
                                view.setBackground(ninePatchDrawable);
                            }else{
                                tmpBitmap = resource;
                                if(cropRect != null){
                                    int desWidth = cropRect.width();
                                    int desHeight = cropRect.height();
                                    // Cropping happens only for a positive width and height; for
                                    // example, a Rect of (10, 20, 110, 70) crops 100 by 50 pixels
                                    // starting at x 10, y 20.
                                    if(cropRect.width()>0&&cropRect.height()>0){
                                        //需要裁剪图片
                                        tmpBitmap = ImageUtils.cropBitmap(resource, desWidth, desHeight, cropRect.left, cropRect.top);
                                    }
                                }
                                BitmapDrawable backgroundDrawable = new BitmapDrawable(context.getResources(), tmpBitmap);
                                view.setBackground(backgroundDrawable);
                            }
                        } catch (Exception e) {
                            // Any exception during conversion is logged, and the background stays
                            // as it was.
                            e.printStackTrace();
                            LogUtil.e("设置view背景图片处理出错了.");
                        }
                    }
                });
    }

    /**
     * 构造函数
     * @param context 上下文
     * @param loadMode 加载模式，决定了最终加载的图片质量。High模式下，每像素为4个字节，Normal模式为2个字节。
     */
    public ImageLoader(@NonNull Context context, @NonNull LoadMode loadMode) {
        this.context = context;
        requestManager = Glide.with(context);
        boolean darkModeOn = AppContext.getInstance().isDarkMode();
        ColorFilterTransformation colorFilter = null;
        if(darkModeOn){
            // The mask colour is read from app resources only when dark mode is on.
            colorFilter = new ColorFilterTransformation(context.getResources().getColor(R.color.darkmode_picture_mask_color));
        }
        GrayscaleTransformation darkModeBehave = null;
        ThemeSettings themeSettings = AppContext.getInstance().getThemeOrDefault();
        // Grayscale is added only when the theme both enables and allows dark-mode inversion.
        if(themeSettings != null &&
                themeSettings.isDarkModeInvertEnabled() && themeSettings.isDarkModeInvertAllowed()){//进行黑暗模式反向处理
            darkModeBehave = new GrayscaleTransformation();
        }
        if(colorFilter != null && darkModeBehave != null) {
            // With both transformations, MultiTransformation runs the colour filter first and the
            // grayscale pass second.
            requestOptions = RequestOptions.bitmapTransform(new MultiTransformation<>(colorFilter, darkModeBehave));
        }else if(colorFilter != null){
            requestOptions = RequestOptions.bitmapTransform(colorFilter);
        }else if(darkModeBehave != null){
            requestOptions = RequestOptions.bitmapTransform(darkModeBehave);
        }

        if(requestOptions != null){
            // Hardware bitmaps are disallowed here. The format is set only when a transformation
            // was chosen, so with neither transformation, loadMode has no effect.
            requestOptions = requestOptions.disallowHardwareConfig().format(loadMode == LoadMode.Normal ? DecodeFormat.PREFER_RGB_565 : DecodeFormat.PREFER_ARGB_8888);
            requestManager.applyDefaultRequestOptions(requestOptions);
        }
    }
}
