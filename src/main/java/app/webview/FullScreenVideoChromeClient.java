/*
 * Gives a WebViewFragment's WebView full-screen video, app-styled JavaScript dialogs, progress,
 * title and file-chooser handling. For full-screen video, the video is wrapped in a holder laid
 * over the activity's decor view, and the window switches to full screen and landscape. The
 * WebView's callback is kept until onHideCustomView removes the holder and restores portrait; a
 * non-null customView marks that state. Alert and confirm are shown as dialogs that settle the
 * JsResult on click. Progress below 100 drives the fragment's loading bar, and a file chooser
 * request goes to the fragment while filePathCallback holds the WebView's callback.
 */
package app.webview;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.qjm.fym.R;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.compotent.webview.widget.WebViewVideoFullScreenHolder;
import cn.melrenia.qjm.ui.base.WebViewFragment;

import java.io.IOException;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import org.xutils.common.util.LogUtil;

public class FullScreenVideoChromeClient extends WebChromeClient {
	/**
	 * Shared by the holder and the decor view so the video fills the whole window.
	 */
	protected static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	private WebViewFragment fragment;
	protected CustomViewCallback customViewCallback;
	protected View customView;
	protected FrameLayout customViewContainer;
	/**
	 * Only onShowFileChooser assigns it in this class; while it is non-null, later chooser
	 * requests return true without opening anything.
	 */
	public ValueCallback<Uri[]> filePathCallback;

	public FullScreenVideoChromeClient(@NonNull WebViewFragment fragment) {
		this.fragment = fragment;
	}

	public void hideCustomView() {
		if (customView == null) {
			return;
		}
		// Clears the window flag, detaches the holder and resets the fields before notifying the
		// WebView through the saved callback.
		setWindowFullScreen(true);
		ViewGroup viewGroup = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
		viewGroup.removeView(customViewContainer);
		customViewContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		fragment.getWebView().setVisibility(View.VISIBLE);
	}

	// disable为true时清除全屏标记,否则设为全屏
	private void setWindowFullScreen(boolean disable) {
		// setFlags changes only the bit in FULL: flag 0 clears it, flag FULL sets it.
		final int FULL = 1024;
		int flag = disable ? 0 : FULL;
		fragment.getActivity().getWindow().setFlags(flag, FULL);
	}

	@SuppressLint("SourceLockedOrientationActivity")
	public void setLandscape(boolean fullScreen) {
		if (fullScreen) {
			fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			fragment.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {

		// A second request while one video is full screen is refused at once by reporting its own
		// view as hidden.
		if (customView != null) {
			callback.onCustomViewHidden();
			return;
		}

		FrameLayout decor = (FrameLayout) fragment.getActivity().getWindow().getDecorView();
		// The holder, not the video view, is what hideCustomView later removes from the decor.
		customViewContainer = new WebViewVideoFullScreenHolder(fragment.getContext());
		customViewContainer.addView(view, fullScreenParams);
		decor.addView(customViewContainer, fullScreenParams);
		customView = view;
		setWindowFullScreen(false);
		customViewCallback = callback;

	}

	@Nullable
	@Override
	public Bitmap getDefaultVideoPoster() {
		try {
			Bitmap videoBmp;

			//默认视频预览图采用APP内置图
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				// An IOException here yields null, and that null is returned as is rather than
				// falling back to super.
				ImageDecoder.Source source = ImageDecoder.createSource(this.fragment.getResources(), R.drawable.default_placeholder_pic);
				try {
					videoBmp = ImageDecoder.decodeBitmap(source);
				} catch (IOException e) {
					LogUtil.e("错误：" + e.getMessage());
					e.printStackTrace();
					videoBmp = null;
				}
			} else {
				videoBmp = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.default_placeholder_pic);
			}

			return videoBmp;
		} catch (Exception e) {
			// Only exceptions other than the inner IOException reach here, and then the platform
			// default poster is used.
			LogUtil.e("设置Html5视频预览图失败,可能会引起oppo低版本系统点击视频内容页崩溃:" + e.getMessage());
			e.printStackTrace();
		}
		return super.getDefaultVideoPoster();
	}

	@Override
	public View getVideoLoadingProgressView() {

		// An empty full-size frame is shown while video buffers, so no loading indicator is drawn.
		ViewGroup.LayoutParams frameLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frameLayout = new FrameLayout(fragment.getActivity());
		frameLayout.setLayoutParams(frameLayoutParams);

		return frameLayout;
	}

	@Override
	public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
		return super.onConsoleMessage(consoleMessage);
	}

	@Override
	public void onHideCustomView() {
		// Leaves full screen before forcing portrait; onShowCustomView goes the other way,
		// landscape first.
		hideCustomView();
		setLandscape(false);
		super.onHideCustomView();
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
		DialogUtils.showDialogWithListener(
			fragment.getActivity(),
			"提示",
			message,
			new AwesomeAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(AwesomeAlertDialog d) {
					result.confirm();
					d.dismiss();
				}
			}
		).show();
		// Returning true tells the WebView the app shows the dialog; the page's script waits until
		// result.confirm runs on click.
		return true;
	}

	@Override
	public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
		DialogUtils.showConfirmCancelDialog(
			fragment.getActivity(),
			"提示",
			message,
			new AwesomeAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(AwesomeAlertDialog d) {
					// Confirm resolves the page's confirm() to true, cancel to false.
					result.confirm();
					d.dismiss();
				}
			}, new AwesomeAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(AwesomeAlertDialog d) {
					result.cancel();
					d.dismiss();
				}
			}
		).show();
		return true;
	}

	@Override
	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
		return super.onJsPrompt(view, url, message, defaultValue, result);
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// For example 60 moves the loading bar, while 100 reports complete and leaves the bar
		// untouched.
		if (newProgress == 100) {
			fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_COMPLETE);
		} else {
			fragment.loadingBar.setProgress(newProgress);
		}
		super.onProgressChanged(view, newProgress);
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
		super.onReceivedTitle(view, title);
		// Titles are dropped when the fragment has no listener.
		if (fragment.titleListener != null) {
			fragment.titleListener.onTitleChanged(title);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		setLandscape(true);
		showCustomView(view, callback);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> callback, FileChooserParams params) {
		final String[] acceptTypes = params.getAcceptTypes();
		if (this.filePathCallback != null) {
			return true;  // we can only handle one open file dialog at a time
		}

		this.filePathCallback = callback;

		if (acceptTypes != null && acceptTypes.length > 0 && !CommonTextUtils.isBlank(acceptTypes[0])) {
			this.fragment.openFileChooser(acceptTypes[0], 4);
		} else {
			this.fragment.openFileChooser("*/*", 4);
		}

		return true;
	}

}
