/*
 * Turns a WebViewFragment's page events into load-state changes on that fragment and decides which
 * navigations leave the WebView. Both shouldOverrideUrlLoading overloads go through handleUrl.
 * handleUrl either passes the URL to NavigationHelper and returns true, or returns false so the
 * WebView loads it itself. Page start, finish and error callbacks report loading, complete or fail
 * to the same fragment. SSL errors are answered through a dialog that cannot be dismissed.
 */
package app.webview;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import app.config.FragmentConfig;
import app.storage.AppException;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.WebViewFragment;

import org.xutils.common.util.LogUtil;

public class FragmentWebViewClient extends WebViewClient {
    private WebViewFragment fragment;
	private int sdkVersion = Build.VERSION.SDK_INT;

	public FragmentWebViewClient(@NonNull WebViewFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		// A request without a URL becomes an empty string, which handleUrl rejects, so the WebView
		// keeps loading normally.
		return handleUrl(request.getUrl() == null ? "" : request.getUrl().toString());
	}

	@Override
	public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
		if (this.sdkVersion >= Build.VERSION_CODES.M) {
			LogUtil.e("error->" + error.getErrorCode() + ",msg->" + error.getDescription() + ",url->" + request.getUrl().getPath());
		}else{
			LogUtil.e("error->" + error.toString() + ",url->" + request.getUrl().getPath());
		}

		// Only a failure of the main document marks the page failed; a broken subresource leaves
		// the current state alone.
		if (request.isForMainFrame()) {
			this.fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_FAIL);
		}

		super.onReceivedError(view, request, error);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return handleUrl(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// The chrome client's progress callback also reports complete at 100, so the fragment can
		// receive it twice for one load.
		this.fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_COMPLETE);
		super.onPageFinished(view, url);
	}

	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		this.fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_ING);
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This overload carries no frame information, so every error it receives is reported as a
		// page failure.
		this.fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_FAIL);
		LogUtil.e("error->" + errorCode + ",msg->" + description + ",url->" + failingUrl);
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
		if (request.isForMainFrame()) {
			this.fragment.onLoadStateChanged(WebViewFragment.DataLoadState.DATA_LOAD_FAIL);
		}
		super.onReceivedHttpError(view, request, errorResponse);
	}

	@Override
	public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
		if (this.fragment != null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this.fragment.requireContext());
			builder.setMessage("网页SSL证书错误,为了确保内容安全,请反馈错误给内容提供方.");
			// Back and outside touches cannot close the dialog, so only the button, which cancels
			// the handler, settles it; super is skipped because the click resolves the handler.
			builder.setCancelable(false);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
					dialog.dismiss();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.show();
			return;
		} else {
			super.onReceivedSslError(view, handler, error);
		}
	}

	/**
	 * True means the URL went to another screen or app and the WebView will not load it; false,
	 * including after fromUrl throws AppException, lets the WebView load it.
	 */
	private boolean handleUrl(String url) {

		if (CommonTextUtils.isBlank(url)) {
			return false;
		}

		try {
			Context context = this.fragment.getContext();

			// 如果链接中带有#newactivity,则在新页面中打开
			if (url.toLowerCase().indexOf("#newactivity") > 0) {
				// The marker is matched case-insensitively and only after the first character; for
				// "a/b#newactivity" the page "a/b" opens in a new page.
				NavigationHelper.openWebPage(context, url.replace("#newactivity", ""));
				return true;
			}

			// System schemes (phone, mail, browser) and app schemes leave the WebView; every other
			// type stays in it.
			FragmentConfig navigationResult = FragmentConfig.fromUrl(0, url, false);

			switch (navigationResult.getType()) {

				case SYS_TEL:
					NavigationHelper.dialPhone(context, url);
					return true;
				case SYS_MAIL:
					NavigationHelper.sendEmail(context, "", "", url);
					return true;
				case SYS_BROWSER:
					NavigationHelper.openBrowser(context, url);
					return true;
				case URL_SCHEMA:
					NavigationHelper.openTarget(context, navigationResult, null);
					return true;
				default:
					return false;
			}
		} catch (AppException e) {
			e.printStackTrace();
		}
		return false;
	}
}
