/*
 * Shared base for news row holders, declaring a title view and a picture view plus header and
 * footer blocks. The header holds a picture, title, date and hit count, and the footer holds a
 * tag, author, date and hit count. Each block sits in its own ViewGroup so it can be shown or
 * hidden as a whole. Subclasses add their own views and rely on the base xUtils injection.
 */
package app.viewholder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.qjm.fym.R;

import org.xutils.view.annotation.ViewInject;

public class NewsItemViewHolder extends ClickableViewHolder {
    /**标题或单图布局*/
    @ViewInject(R.id.main_news_listitem_title)
    public TextView newsTitle;
    @ViewInject(R.id.main_news_listitem_pic)
    public ImageView newsPic;

    /**头部布局*/
    @ViewInject(R.id.header)
    public ViewGroup headerView;
    @ViewInject(R.id.header_pic)
    public ImageView headerPic;
    @ViewInject(R.id.header_title)
    public TextView headerTitle;
    @ViewInject(R.id.header_date)
    public TextView headerDate;
    @ViewInject(R.id.header_hitCount)
    public TextView headerHitCount;

    /**尾部布局*/
    @ViewInject(R.id.footer)
    public ViewGroup footerView;
    @ViewInject(R.id.footer_tag)
    public TextView footerTag;
    @ViewInject(R.id.footer_author)
    public TextView footerAuthor;
    @ViewInject(R.id.footer_date)
    public TextView footerDate;
    @ViewInject(R.id.footer_hitCount)
    public TextView footerHitCount;

    public NewsItemViewHolder(View view) {
        super(view);
    }
}
