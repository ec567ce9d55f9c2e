/*
 * Shows an item's text as a subtitle and hides the view when the text is blank.
 */
package app.adapter;

import android.content.Context;
import android.view.View;

import cn.melrenia.qjm.common.CommonTextUtils;

import app.holder.SubtitleViewHolder;

import app.binder.BaseItemBinder;

import app.model.BaseModel;

public class SubtitleBinder extends BaseItemBinder<SubtitleViewHolder, BaseModel> {

    public SubtitleBinder(Context context) {
        super(context);
    }

    @Override
    public void bindHolder(SubtitleViewHolder holder, BaseModel item) {
        String subtitle = item.getText();
        // Both branches set visibility because holders are reused. GONE also removes the view's
        // space, so a row without a subtitle collapses.
        if (!CommonTextUtils.isBlank(subtitle)) {
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setText(subtitle);
        } else {
            holder.subtitleView.setVisibility(View.GONE);
        }
    }

}
