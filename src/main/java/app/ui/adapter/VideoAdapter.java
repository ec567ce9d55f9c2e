/*
 * Binds video rows whose player shows a cover spanning the screen width minus padding at 16:9, and
 * sets the player up for playback inside the list through the view holder.
 */
package app.ui.adapter;

import android.content.Context;

import app.viewholder.VideoNewsViewHolder;
import cn.qjm.fym.R;
import cn.melrenia.qjm.compotent.gsyvideoplayer.CustomCoverVideoPlayer;
import vod.VideoItem;

import recycler.BaseRecyclerAdapter;

/**
 * 列表中直接播放视频的适配器
 */
public class VideoAdapter extends BaseNewsAdapter<VideoNewsViewHolder, VideoItem> {

    public VideoAdapter(Context context) {
        super(context);
        int padding = this.context.getResources().getDimensionPixelSize(
                R.dimen.main_list_item_paddingleft)
                + this.context.getResources().getDimensionPixelSize(
                R.dimen.main_list_item_paddingright);
        // Example: a 1080 screen minus 60 of padding gives 1020 wide, and 1020 * 9 / 16 = 573 high
        // after integer division.
        imageWidth = BaseRecyclerAdapter.screenWidth - padding;
        imageHeight = imageWidth * 9 / 16;
    }

    @Override
    protected void bindCover(VideoNewsViewHolder viewHolder, VideoItem item) {
        int position = viewHolder.getBindingAdapterPosition();
        // 视频封面图片
        String coverImg = item.getImageUrl();
        String url = item.getVodId();

        // The player is reset first, then tagged with the class name and the adapter position
        // before the cover and the video are loaded.
        viewHolder.videoPlayer.reset();
        viewHolder.videoPlayer.setPlayTag(CustomCoverVideoPlayer.class.getName());
        viewHolder.videoPlayer.setPlayPosition(viewHolder.getBindingAdapterPosition());
        viewHolder.videoPlayer.setTitle(item.getText());

        String coverUrl = urlBuilder.thumbnailUrl(coverImg,
                imageWidth, imageHeight);
        viewHolder.videoPlayer.loadCoverImage(coverUrl, R.drawable.default_placeholder_pic);

        // The item's VOD id is passed as the video URL, together with the position read at the
        // start of the bind.
        viewHolder.loadVideo(url, position, item);
    }
}
