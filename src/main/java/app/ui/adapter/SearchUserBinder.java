/*
 * Binds a UserProfile into a search result row: an avatar, the nickname, fan and post counts, and
 * a follow button whose label and colors show the follow state. Tapping the button checks for a
 * network connection and a logged-in user, then sends a UserFollowRequest. On success the returned
 * state is stored on the same UserProfile and the adapter is asked to redraw that row, which runs
 * bindHolder again and refreshes the button.
 */
package app.ui.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import cn.qjm.fym.R;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;

import app.viewholder.AuthorViewHolder;

import binder.ItemBinder;

import callback.ResponseCallback;

import follow.UserFollowRequest;

import image.ImageRequestOptions;

import adapter.ListAdapter;

import profile.UserProfile;

public class SearchUserBinder extends ItemBinder<AuthorViewHolder, UserProfile> {

    // 头像大缩略图尺寸
    private final int avatarSize;

    /**
     * The avatar size is read once here and used for every row this binder binds.
     */
    public SearchUserBinder(Context context) {
        super(context);
        this.avatarSize = context.getResources()
                .getDimensionPixelSize(R.dimen.search_user_avator_width_height);
    }

    /**
     * 处理 item 数据绑定
     *
     * @param holder 视图持有器
     * @param user   数据
     */
    @Override
    public void bindHolder(AuthorViewHolder holder, UserProfile user) {

        // A blank avatar shows the circle placeholder at once; otherwise a square thumbnail of
        // avatarSize pixels loads, with a placeholder while loading and the circle icon on error.
        if(CommonTextUtils.isBlank(user.getAvatar())){
            imageLoader.showPlaceholder(holder.picView,R.drawable.ic_account_circle_33);
        }
        else{
            String picUrl = user.getAvatar();
            if (!CommonTextUtils.isBlank(picUrl)) {
                String url = ItemBinder.urlBuilder.thumbnailUrl(picUrl,
                        avatarSize, avatarSize);
                ImageRequestOptions options = ImageRequestOptions
                        .withPlaceholder(R.drawable.defalut_circle_normal)
                        .errorImage(R.drawable.ic_account_circle_33)
                        .transform();
                imageLoader.loadImage(holder.picView, options, url);
            }
        }
        holder.titleView.setText(user.getNickname());
        // Counts are joined as they are, so 12 fans gives "12 位粉丝".
        holder.fansCountView.setText(user.getFansCount() + " 位粉丝");
        holder.postCountView.setText(user.getPostCount() + " 件作品");
        // Both branches set the text, stroke and text color, so a reused row never keeps the other
        // state's look.
        if(user.isFollowed()){
            holder.followButton.setText("已关注");
            holder.followButton.setStrokeColor(
                    ColorStateList.valueOf(
                            context.getResources().getColor(R.color.news_date_color)));
            holder.followButton.setTextColor(
                    ColorStateList.valueOf(
                            context.getResources().getColor(R.color.news_date_color)));
        }
        else{
            holder.followButton.setText("关注");
            holder.followButton.setStrokeColor(
                    ColorStateList.valueOf(
                            context.getResources().getColor(R.color.listitem_red)));
            holder.followButton.setTextColor(
                    ColorStateList.valueOf(
                            context.getResources().getColor(R.color.listitem_red)));
        }
        // The lambda captures this holder and user, and a new one replaces the old on every bind.
        holder.followButton.setOnClickListener(view -> onFollowClick(holder,user,view));
    }

    private void onFollowClick(AuthorViewHolder holder, UserProfile user, View view) {
        // The callback looks up the clicked user in the adapter again, so it updates the right row
        // even if the holder is rebound or the list changes before the response arrives.
        if(!AppContext.getInstance().isNetworkConnected()){
            // With no network the tap only shows a toast, and no request is sent.
            NavigationHelper.showToast(AppContext.getInstance(), "请检查网络连接后重新操作.");
            return;
        }
        if(!AppContext.getInstance().hasLoginUser()){
            // The cast requires the binder to have been built with an AppCompatActivity as its
            // context; any other Context throws ClassCastException here.
            NavigationHelper.showUserLoginDialog(context, ((AppCompatActivity)context).getSupportFragmentManager());
            NavigationHelper.showToast(AppContext.getInstance(),"请先登录");
            return;
        }
        // Each tap sends a request for this user's id, and the Boolean passed to onSuccess becomes
        // the new follow state.
        UserFollowRequest request = new UserFollowRequest(user.getId());
        request.execute(new ResponseCallback<Boolean>() {
            @Override
            public void onSuccess(boolean cache, Boolean followed) {
                // getBindingAdapter() returns null once the holder is detached from an adapter,
                // and in that case the user object is not updated either.
                ListAdapter adapter = (ListAdapter) holder.getBindingAdapter();
                if (adapter != null) {
                    user.setFollowed(followed);
                    // indexOf compares with UserProfile.equals; -1 means the user is no longer in
                    // the list, so no row is redrawn.
                    int index = adapter.getItems().indexOf(user);
                    if (index >= 0) {
                        adapter.notifyItemChanged(index);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // 可以显示错误提示。
                NavigationHelper.showToast(AppContext.getInstance(),error);
            }
        });
    }
}
