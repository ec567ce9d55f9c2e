/*
 * Shared binding logic for news rows: each row switches between a header-style and a footer-style
 * block and gets its title, cover, author, read count and publish time filled in. bindHolder is
 * the single entry point and calls the protected steps in a fixed order, so subclasses change a
 * row by overriding single steps, such as emptying bindCover or taking over the title. Author,
 * read count and date are written into both the header and footer views, so whichever block is
 * visible shows them. Pixel sizes come from resources in the constructor, while compactMaxLines is
 * filled lazily from the first compact row.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.menu.model.MenuNode;
import app.model.ContentModel;
import app.model.ListItem;
import app.model.TopLabel;
import search.Keyword;
import search.PostSummary;
import app.viewholder.NewsItemViewHolder;
import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.ImageUrlBuilder;
import cn.melrenia.qjm.common.NavigationHelper;
import image.ImageRequestOptions;

import recycler.BaseRecyclerAdapter;
import app.model.BaseModel;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class BaseNewsAdapter<Holder extends NewsItemViewHolder, Entity extends BaseModel> extends BaseRecyclerAdapter<Holder, Entity> {
    protected int dateColor;
    protected int imageWidth;
    protected int imageHeight;
    protected int avatarSize;
    protected int compactMaxLines; // 紧凑样式标题最大行数

    public BaseNewsAdapter(Context context) {
        super(context);
        this.imageWidth = context.getResources().getDimensionPixelSize(
                R.dimen.news_list_image_width);
        this.imageHeight = context.getResources().getDimensionPixelSize(
                R.dimen.news_list_image_height);
        this.avatarSize = context.getResources().getDimensionPixelSize(
                R.dimen.main_list_author_avator_width_height);
        this.dateColor = ContextCompat.getColor(context,
                R.color.news_date_color);
    }

    @Override
    public void bindHolder(Holder holder, Entity item) {
        // The two layout flags are checked independently. An item with neither flag leaves header
        // and footer visibility as the recycled holder had them. An item with both ends in the
        // alternate layout, because that check runs second.
        if (item.isNormalLayout()) {
            showNormalLayout(holder, item);
            bindAvatar(holder, item);
        }

        if (item.isAlternateLayout()) {
            showAlternateLayout(holder, item);
            bindTagLabel(holder, item);
        }

        // These steps run for every item whatever its layout. bindCover runs after bindTitle,
        // which matters to subclasses that load newsPic while binding the title.
        bindTitle(holder, item);
        bindCover(holder, item);
        bindAuthor(holder, item);
        bindReadCount(holder, item);

        bindTime(holder, item);
    }

    protected void bindAvatar(Holder holder, Entity item) {
        if (item.getAuthor() != null) {
            String avatarUrl = item.getAuthor().getImageUrl();
            // The avatar is clickable only when a URL exists. Every other path falls through to
            // clearing the image and the listener, so a reused holder does not keep a stale click
            // target.
            if (!CommonTextUtils.isBlank(avatarUrl)) {
                ImageUrlBuilder imageUrlBuilder = BaseRecyclerAdapter.urlBuilder;
                String path = imageUrlBuilder.thumbnailUrl(avatarUrl,
                        avatarSize, avatarSize);
                ImageRequestOptions options = ImageRequestOptions.withPlaceholder(
                        R.drawable.defalut_circle_normal).errorImage(R.drawable.ic_account_circle_33).transform();
                imageLoader.loadImage(holder.headerPic, options, path);

                // 设置点击事件
                bindItemClick(holder.headerPic, item);
                return;
            }
        }
        imageLoader.clear(holder.headerPic);
        holder.headerPic.setOnClickListener(null);
    }

    protected void bindAuthor(Holder holder, Entity item) {
        ListItem author = item.getAuthor();
        // Only the header name gets a click listener; the footer name is plain text. Empty strings
        // replace old text because holders are reused.
        if (author != null && !CommonTextUtils.isBlank(author.getText())) {
            holder.headerTitle.setText(author.getText());
            holder.footerAuthor.setText(author.getText());
            bindItemClick(holder.headerTitle, item);
        } else {
            holder.headerTitle.setText("");
            holder.headerTitle.setOnClickListener(null);
            holder.footerAuthor.setText("");
        }
    }

    /**
     * 显示备选布局：隐藏头部，显示底部
     * @param holder
     * @param item
     */
    protected void showAlternateLayout(Holder holder, Entity item) {
        holder.headerView.setVisibility(View.GONE);
        holder.footerView.setVisibility(View.VISIBLE);
    }

    protected void bindTagLabel(Holder viewHolder, Entity item) {
        TopLabel tag = item.getBadge();
        if (tag != null && tag.isVisible()) {
            viewHolder.footerTag.setVisibility(View.VISIBLE);
            viewHolder.footerTag.setText(tag.getText());
            // Color.parseColor throws IllegalArgumentException on an unrecognized string. The
            // catch leaves the current color in place, and a blank background value keeps the
            // current background the same way.
            if (!CommonTextUtils.isBlank(tag.getForeground())) {
                try {
                    viewHolder.footerTag.setTextColor(Color.parseColor(tag
                            .getForeground()));
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (!CommonTextUtils.isBlank(tag.getBackground())) {
                try {
                    viewHolder.footerTag.setBackgroundColor(Color.parseColor(tag.getBackground()));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } else {
            viewHolder.footerTag.setVisibility(View.GONE);
        }
    }

    /**
     * 显示普通布局：显示头部，隐藏底部
     * @param holder
     * @param item
     */
    protected void showNormalLayout(Holder holder, Entity item) {
        holder.headerView.setVisibility(View.VISIBLE);
        holder.footerView.setVisibility(View.GONE);
    }

    protected void bindReadCount(Holder viewHolder, Entity viewModel) {
        // A hit count of 42 yields "42 阅读", shown in both header and footer.
        String tip = viewModel.getHitCount() + " 阅读";
        viewHolder.headerHitCount.setText(tip);
        viewHolder.footerHitCount.setText(tip);
    }

    protected void bindCover(Holder holder, Entity item) {
        String imagePath = null;

        if (!CommonTextUtils.isBlank(item.getImageUrl())) {
            imagePath = item.getImageUrl();
            // The raw URL becomes a thumbnail URL sized imageWidth by imageHeight, and that sized
            // URL is also appended to imageUrls.
            imagePath = urlBuilder.thumbnailUrl(imagePath,
                    imageWidth, imageHeight);
            holder.newsPic.setVisibility(View.VISIBLE);

            imageLoader.load(holder.newsPic, imagePath);
            imageUrls.add(imagePath);
        } else {
            imageLoader.clear(holder.newsPic);
            holder.newsPic.setVisibility(View.GONE);
        }
    }

    protected void bindTime(Holder holder, Entity item) {
        if (CommonTextUtils.isBlank(item.getFormattedTime())) {
            holder.headerDate.setText("");
            holder.footerDate.setText("");
            return;
        }

        // 优先显示相对时间，如果发表日期大于一周，显示实际日期
        String time = item.getFormattedTime();
        // Math.abs makes the age non-negative, so a future timestamp is measured the same way as a
        // past one.
        long minutes = Math.abs(CommonTextUtils.minutesBetween(
                item.getFormattedTime(),
                CommonTextUtils.formatNow(CommonTextUtils.DATE_TIME_FORMAT)));

        // 24 * 60 * 7 = 10080 minutes. An item aged 10080 minutes or more shows its date in
        // DATE_TIME_FORMAT, while one aged 30 minutes goes through getFriendlyTime.
        if (minutes >= 24 * 60 * 7) {
            Date d = CommonTextUtils.parseDate(item.getFormattedTime());
            // When parsing fails, both date labels are left as the recycled holder had them.
            if (d != null) {
                time = CommonTextUtils.DATE_TIME_FORMAT.format(d);

                holder.headerDate.setText(time);
                holder.footerDate.setText(time);
            }
        } else {
            holder.headerDate.setText(CommonTextUtils.getFriendlyTime(item.getFormattedTime()));
            holder.footerDate.setText(CommonTextUtils.getFriendlyTime(item.getFormattedTime()));
        }
    }

    // 绑定标题
    protected void bindTitle(Holder viewHolder, Entity viewModel) {
        String title = viewModel.getText();
        if (!CommonTextUtils.isBlank(title)) {
            // 如果是搜索或关键字列表，则对关键字高亮并显示样式
            if (viewModel instanceof PostSummary) {
                // Search results get per-keyword highlighting and skip the compact max-lines
                // handling below.
                SpannableString spanString = buildHighlight(
                        title,
                        ((PostSummary) viewModel)
                                .getKeywords());
                viewHolder.newsTitle.setVisibility(View.VISIBLE);
                viewHolder.newsTitle.setText(spanString);
            } else {
                // Only compact-text rows touch maxLines; other rows leave the TextView's current
                // limit.
                if (viewModel.getItemConfig() == ContentModel.ItemType.TYPE_COMPACT_TEXT) {
                    // The limit is read once, and a cached positive value is reused for every
                    // later compact row. A missing node or config leaves it at zero, so the next
                    // compact row tries again.
                    if (compactMaxLines <= 0) {
                        MenuNode h = viewModel.getNode();
                        if (h != null && h.getDynamicConfig() != null) {
                            compactMaxLines = h.getDynamicConfig().getCompactLineCount();
                        }
                    }
                    if (compactMaxLines > 0
                            && compactMaxLines != viewHolder.newsTitle.getMaxLines()) {
                        viewHolder.newsTitle.setMaxLines(compactMaxLines);
                    }
                }

                viewHolder.newsTitle.setVisibility(View.VISIBLE);
                viewHolder.newsTitle.setText(title);
            }

        } else {
            viewHolder.newsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 创建一个字符串，高亮匹配的部分字符串
     * @param text
     * @param keywords
     * @return
     */
    protected SpannableString buildHighlight(String text,
                                             List<Keyword> keywords) {
        if (!CommonTextUtils.isBlank(text)) {
            SpannableString spanString = new SpannableString(text);
            ForegroundColorSpan span = null;
            // keywords must not be null; an empty list returns the text with no spans.
            for (Keyword key : keywords) {
                // Each map entry is used as a start index (key) and an end index (value) into
                // text. An entry of 0 to 2 colors characters 0 and 1.
                Map<Integer, Integer> indexs = CommonTextUtils.findAllMatches(
                        text, key.getText());
                for (int index : indexs.keySet()) {
                    // A fresh span is made per match, because setting an already attached span
                    // object again moves it rather than adding a second highlight.
                    span = new ForegroundColorSpan(context
                            .getColor(R.color.listitem_highlight));
                    spanString.setSpan(span, index, indexs.get(index),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }

            return spanString;
        } else {
            // Blank text returns null; bindTitle only calls this with a non-blank title.
            return null;
        }
    }

    /**
     * 点击事件，图片、标题、作者等内容都有可能点击响应事件
     */
    protected void bindItemClick(final View target, final Entity item) {
        // A hidden or gone target has its listener removed instead, and a null target is ignored.
        if (target != null && target.getVisibility() == View.VISIBLE) {
            target.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click opens the item's author, not the item itself, whichever view was
                    // tapped.
                    NavigationHelper.openLinkTarget(target.getContext(), item.getAuthor());
                }
            });
        } else if (target != null) {
            target.setOnClickListener(null);
        }
    }
}
