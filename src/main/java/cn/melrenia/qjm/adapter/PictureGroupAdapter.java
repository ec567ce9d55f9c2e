/*
 * Pages through a picture group in a ViewPager using page views the caller supplies. Page n shows
 * the caller's view n with picture n of the group, so the group needs at least as many pictures as
 * there are views. Views are added to and removed from the pager's container as pages come and go.
 */
package cn.melrenia.qjm.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.model.content.PictureGroup;

/**
 * The pages of a picture group: one page view (an ImageView) per picture, its picture loaded when
 * the page is added.
 */
public class PictureGroupAdapter extends PagerAdapter {
    private final AppContext appContext;
    private final PictureGroup pictureGroup;
    private final List<View> pageViews;

    public PictureGroupAdapter(AppContext appContext, PictureGroup pictureGroup, List<View> pageViews) {
        this.appContext = appContext;
        this.pictureGroup = pictureGroup;
        this.pageViews = pageViews;
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the page's key, so an identity check is
        // enough.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView page = (ImageView) pageViews.get(position);
        Glide.with(appContext).load(pictureGroup.getPictures().get(position).getUrl()).into(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
