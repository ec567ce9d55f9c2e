/*
 * A ScrollView that reports its vertical offset to one listener from two sources: onScrollChanged,
 * and a handler loop started by touch moves that keeps polling getScrollY() every 5 ms until the
 * value stops changing.
 */
package cn.melrenia.qjm.clipheadphoto;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView{

	private OnScrollListener onScrollListener;
	
	private int lastScrollY;

	public MyScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	// Polls the scroll position until it stops changing, reporting each step to the listener
	private Handler handler = new Handler()
	{

		// The listener is called on every poll, so a settling scroll such as 120, then 130, then
		// 130 reports 130 twice before the loop stops.
		public void handleMessage(android.os.Message msg)
		{
			int scrollY = MyScrollView.this.getScrollY();

			if(lastScrollY != scrollY){
				lastScrollY = scrollY;
				handler.sendMessageDelayed(handler.obtainMessage(), 5);
			}
			if(onScrollListener != null){
				
				onScrollListener.onScroll(lastScrollY);
				
			}
			
		};
	};
	
	
	/**
	 * Each ACTION_MOVE queues another poll 5 ms later; normal touch handling is unchanged.
	 */
	public boolean onTouchEvent(MotionEvent ev)
	{
		if(ev.getAction() == ev.ACTION_MOVE){
			handler.sendMessageDelayed(handler.obtainMessage(), 5);
		}
		
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// This path reports the new top offset directly, so the listener can receive the same
		// value from both paths.
		super.onScrollChanged(l, t, oldl, oldt);
		if(onScrollListener != null){
			onScrollListener.onScroll(t);
		}
	}

	public void setOnScrollListener(OnScrollListener onScrollListener)
	{
		this.onScrollListener = onScrollListener;
	}
	
	public interface OnScrollListener{
		void onScroll(int scrollY);
	}

}
