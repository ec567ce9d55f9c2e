/*
 * Exposes native actions to the page's JavaScript through @JavascriptInterface methods on an
 * object built around one WebViewFragment and its hosting activity. WebView invokes these methods
 * off the UI thread, so most post their UI work through runOnUiThread. Value getters answer
 * directly and turn failures into fallback values. Several actions act only when the activity is a
 * BaseWebViewActivity and otherwise do nothing. The confirm-dialog helpers run page-supplied
 * JavaScript back in the fragment's WebView, so a choice made in a native dialog reaches the page
 * as script.
 */
package app.webview;

import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import app.config.FragmentConfig;
import app.model.BaseModel;
import cn.qjm.fym.R;
import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.common.CommonTextUtils;
import cn.melrenia.qjm.common.DialogUtils;
import cn.melrenia.qjm.common.IdentityUtils;
import cn.melrenia.qjm.common.NavigationHelper;
import cn.melrenia.qjm.ui.base.BaseActivity;
import cn.melrenia.qjm.ui.base.BaseWebViewActivity;
import cn.melrenia.qjm.ui.base.WebViewFragment;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

import org.xutils.common.util.LogUtil;

public class JsBridge {

	private BaseActivity activity;
	private WebViewFragment fragment;

	public JsBridge(@NonNull WebViewFragment fragment) {
		this.fragment = fragment;
		// Captured once at construction, so the fragment must already be attached to a
		// BaseActivity; any other activity type fails the cast.
		this.activity = (BaseActivity) fragment.getActivity();
	}

	private void refreshActivity() {
		this.activity.disableSwipe();
	}

	/**
	 * Runs the snippet only when the WebView still exists and the code is not blank, ignores its
	 * result, and always dismisses the dialog.
	 */
	private void evaluateJsOnConfirm(String jsCode, AwesomeAlertDialog dialog) {
		WebView webView = this.fragment.getWebView();
		if (webView != null && !CommonTextUtils.isBlank(jsCode)) {
			webView.evaluateJavascript(jsCode, null);
		}

		dialog.dismissWithAnimation();
	}

	/**
	 * Same steps as the confirm path, using the cancel snippet.
	 */
	private void evaluateJsOnCancel(String jsCode, AwesomeAlertDialog dialog) {
		WebView webView = this.fragment.getWebView();
		if (webView != null && !CommonTextUtils.isBlank(jsCode)) {
			webView.evaluateJavascript(jsCode, null);
		}

		dialog.dismissWithAnimation();
	}

	private void showNativeConfirmDialog(String title, String content, final String jsCodeOnConfirm, final String jsCodeOnCancel, String confirmBtnText, String cancelBtnText) {

		// The content is parsed as HTML, and the given button labels are set before the dialog is
		// shown.
		AwesomeAlertDialog dialog = DialogUtils.showConfirmCancelDialog(
			this.activity,
			title,
			Html.fromHtml(content),
			new AwesomeAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(AwesomeAlertDialog d) {
					evaluateJsOnConfirm(jsCodeOnConfirm, d);
				}
			},
			new AwesomeAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(AwesomeAlertDialog d) {
					evaluateJsOnCancel(jsCodeOnCancel, d);
				}
			}
		);
		dialog.setConfirmText(confirmBtnText);
		dialog.setCancelText(cancelBtnText);
		dialog.show();
	}

	@JavascriptInterface
	public void backPress() {
		// The type check happens on the calling thread; the back press itself runs on the UI
		// thread.
		if (this.activity instanceof BaseWebViewActivity) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onBackPressed();
				}
			});
		}
	}

	/**
	 * 供JS调用,清除缓存
	 */
	@JavascriptInterface
	public void clearAppCache() {
		// Any failure is swallowed, so the page gets no signal either way.
		try {
			NavigationHelper.clearImageCache();
		} catch (Exception e) {
			// 清除失败时忽略
		}
	}

	@JavascriptInterface
	public void closeCurrentWindow() {
		if (this.activity instanceof BaseWebViewActivity) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.finish();
				}
			});
		}
	}

	@JavascriptInterface
	public void closeTopNestedWindow() {
		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						FragmentManager fragmentManager = activity.fragmentManager;
						// With two or more back-stack entries the top nested window is popped,
						// e.g. 3 entries become 2; with one or none the activity handles a back
						// press instead.
						if (fragmentManager.getBackStackEntryCount() > 1) {
							fragmentManager.popBackStack();
						} else {
							activity.onBackPressed();
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("关闭弹出窗口发生错误：" + e.getMessage());
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void disableCurrentWindowSwipeBack() {
		this.activity.runOnUiThread(() -> refreshActivity());
	}

	@JavascriptInterface
	public String getAppVersion() {
		try {
			// Joins name and code with an underscore, e.g. name 2.1 and code 21 give "2.1_21"; any
			// exception returns "-1".
			return AppContext.getInstance().getPackageInfo().versionName + "_" + AppContext.getInstance().getPackageInfo().versionCode;
		} catch (Exception e) {
			return "-1";
		}
	}

	@JavascriptInterface
	public String getLoginAccountToken() {
		try {
			String token = AppContext.getInstance().getUserToken();
			return token;
		} catch (Exception e) {
			LogUtil.e("获取当前登录用户token出错:" + e.getMessage());
			e.printStackTrace();
		}

		// Reached only when reading the token throws.
		return "";
	}

	@JavascriptInterface
	public String getNormalBackgroundColor() {
		// Alpha is dropped and each channel becomes two lowercase hex digits: red, green and blue
		// of 245 give "#f5f5f5".
		int colorBack = this.fragment.getResources().getColor(R.color.normal_background);
		int red = Color.red(colorBack); // 获取RGB中的红
		int green = Color.green(colorBack); // 获取RGB中的绿
		int blue = Color.blue(colorBack); // 获取RGB中的蓝

		String hexColor = String.format("#%02x%02x%02x", red, green, blue);

		return hexColor;
	}

	@JavascriptInterface
	public String getPushID() {
		try {
			return IdentityUtils.getPushId();
		} catch (Exception e) {
			// A failure reaches the page as null rather than an error.
			return null;
		}
	}

	@JavascriptInterface
	public boolean isDarkModeOpen() {
		return AppContext.getInstance().isDarkMode();
	}

	@JavascriptInterface
	public void jsShare(String[] params) {
		final BaseModel shareModel = new BaseModel();

		// The array must hold exactly four entries in the order title, description, image URL,
		// page URL; any other length shows a failure dialog through showDelayedDialog with 2000
		// instead of sharing.
		if (params == null || params.length != 4) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					AwesomeAlertDialog dialog = DialogUtils.showDelayedDialog(activity, "分享失败", "没有获取到正确的信息", 2000);
					dialog.show();
				}
			});
			return;
		}

		shareModel.setTitle(params[0]);
		shareModel.setDescription(params[1]);
		shareModel.setImageUrl(params[2]);
		shareModel.setUrl(params[3]);

		this.activity.runOnUiThread(new Runnable() {
			public void run() {
				NavigationHelper.shareContent(shareModel);
			}
		});
	}

	@JavascriptInterface
	public void logout() {
		try {
			LogUtil.e("用户注销了");
			// Cookies are cleared on the calling thread, while the app-wide logout is posted to
			// the UI thread.
			CookieManager.getInstance().removeAllCookie();
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AppContext.getInstance().logout();
				}
			});

		} catch (Exception e) {
			LogUtil.e("用户注销出错了" + e.getMessage());
			e.printStackTrace();
		}

	}

	@JavascriptInterface
	public boolean openActivityByURI(String url) {
		try {
			// Runs on the calling thread; true only means dispatchTarget returned without
			// throwing.
			FragmentConfig navigationResult = FragmentConfig.fromUrl(0, url, false);
			NavigationHelper.dispatchTarget(this.activity, navigationResult.getLaunchTarget(), null);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@JavascriptInterface
	public void openImage(String title, String thumbUrl, String source, String coverSource, String desc) {

		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				NavigationHelper.openNewsImage(activity, title, thumbUrl, source, coverSource, desc);
			}
		});
	}

	@JavascriptInterface
	public void openLoginDialog() {

		try {
			LogUtil.e("从js打开用户登录");
			// Called directly rather than posted; exceptions are logged and not reported to the
			// page.
			NavigationHelper.showUserLoginDialog(this.activity, this.activity.fragmentManager);
		} catch (Exception e) {
			LogUtil.e("从js打开用户登录出错了" + e.getMessage());
			e.printStackTrace();
		}
	}

	@JavascriptInterface
	public void openMediaCast(String contentTitle, String videoUrl, long streamDuration, long mimeType) {

		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Arguments go out in a different order than received, with the video URL moved
				// last.
				NavigationHelper.showCastingUnavailable(activity, contentTitle, streamDuration, mimeType, videoUrl);
			}
		});
	}

	@JavascriptInterface
	public void openNativeConfirmDialog(final String title, final String content, final String confirmBtnText, final String cancelBtnText, final String jsCodeOnCancel, final String jsCodeOnConfirm) {
		// A blank title or content drops the request with no feedback to the page.
		if (this.activity == null || CommonTextUtils.isBlank(content) || CommonTextUtils.isBlank(title)) {
			return;
		}

		// The page passes the cancel snippet before the confirm snippet; they are swapped here
		// into showNativeConfirmDialog's order.
		this.activity.runOnUiThread(() -> showNativeConfirmDialog(title, content, jsCodeOnConfirm, jsCodeOnCancel, confirmBtnText, cancelBtnText));
	}

	@JavascriptInterface
	public void openNestedWebWindow(final String url, String windowTitle) {
		if (CommonTextUtils.isBlank(url)) {
			return;
		}

		if (this.activity != null) {
			this.activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Any other activity type ignores the request.
						if (activity instanceof BaseWebViewActivity) {
							((BaseWebViewActivity) activity).openUrl(url, windowTitle, true);
						}
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.e("弹出窗口发生错误：" + e.getMessage());
					}

				}
			});
		}
	}

	@JavascriptInterface
	public void toggleHeadMoreMenu() {

		if (this.activity instanceof BaseWebViewActivity) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					View moreBtn = ((BaseWebViewActivity) activity).moreMenuButton;
					// Only VISIBLE turns into GONE; GONE or INVISIBLE both become VISIBLE.
					if (moreBtn.getVisibility() == View.VISIBLE) {
						moreBtn.setVisibility(View.GONE);
					} else {
						moreBtn.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	@JavascriptInterface
	public void toggleNativeGesture(boolean enableSwipeBack) {

		if (this.activity instanceof BaseWebViewActivity) {
			this.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// The flag is inverted: enableSwipeBack true calls setEnabled(false); any
						// exception is ignored.
						fragment.setEnabled(!enableSwipeBack);
					} catch (Exception e) {

					}
				}
			});
		}
	}

}
