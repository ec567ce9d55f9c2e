package cn.melrenia.qjm.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

import np.com.bsubash.awesomedialoglibrary.a_2;

public class DialogUtils {

	/**
	 * 显示确认框。
	 * @param ctx
	 * @param title
	 * @param content
	 * @param onOkButtonClickListener
	 */
	public static a_2 showConfirmDialog(Context ctx, String title, CharSequence content,
											   a_2.e_2 onOkButtonClickListener) {
		// Type 3 is shared by the confirm dialogs. Back and outside touches are both disabled, so
		// only the buttons can dismiss it.
		final a_2 dialog = createDialog(ctx, 3);
		dialog.p(content);
		dialog.s(title);
		dialog.setCancelable(false);

		dialog.o("确定");
		if (onOkButtonClickListener != null) {
			dialog.n(onOkButtonClickListener);
		}

		dialog.m("取消");
		return dialog;
	}

	public static a_2 showConfirmCancelDialog(Context ctx, String title, CharSequence content,
											   a_2.e_2 onOkButtonClickListener, a_2.e_2 onCancelButtonClickListener) {
		final a_2 dialog = createDialog(ctx, 3);
		dialog.s(title);
		dialog.p(content);
		dialog.o("确定");
		dialog.setCancelable(false);
		if (onOkButtonClickListener != null) {
			dialog.n(onOkButtonClickListener);
		}
			// The cancel button is always shown, and a listener is attached only when one is
			// given.
			dialog.m("取消");
		if (onCancelButtonClickListener != null) {
			dialog.l(onCancelButtonClickListener);
		}
		return dialog;
	}

	/**
	 * Every dialog built here ignores touches outside its bounds; the callers decide whether back
	 * may cancel it.
	 */
	public static a_2 createDialog(Context ctx, int type) {
		final a_2 dialog = new a_2(ctx, type);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	
	public static a_2 showNotCancelableDialog(Context context,
			String title, CharSequence message, final a_2.e_2 onOkButtonClickListener)  {
		final a_2 dialog = createDialog(context, 1);
		dialog.s(title);
		dialog.p(message);
		dialog.o("确定");
		dialog.setCancelable(false);
		if (onOkButtonClickListener != null) {
			dialog.n(onOkButtonClickListener);
		}
		// The value passed to t is false for the non-cancelable dialogs and true only for the
		// cancelable one.
		dialog.t(false);

		return dialog;
	}

	public static a_2 showCancelableDialog(final Context context, String title, CharSequence message,
										   final a_2.e_2 onOkButtonClickListener, a_2.e_2 onCancelButtonClickListener) {
		final a_2 dialog = createDialog(context, 0);
		dialog.p(message);
		dialog.s(title);
		dialog.o("确定");
		dialog.t(true);
		dialog.m("取消");
		if (onOkButtonClickListener != null) {
			dialog.n(onOkButtonClickListener);
		}

		if (onCancelButtonClickListener != null) {
			dialog.l(onCancelButtonClickListener);
		}

		return dialog;
	}


	public static a_2 showDialogWithListener(final Context context,
											 String title, CharSequence message,
											 final a_2.e_2 onOkButtonClickListener)  {
		final a_2 dialog = createDialog(context, 3);
		dialog.s(title);
		dialog.p(message);
		dialog.o("确定");
		dialog.setCancelable(false);
		// The listener is set even when it is null, unlike the other builders.
		dialog.n(onOkButtonClickListener);
		dialog.t(false);
		return dialog;
	}
	
	public static a_2 showDelayedDialog(final Context context, String title, String message,
									   int delay) {
		// The delayed dialog is returned right away; the caller shows it, and the handler calls g
		// on it after delay milliseconds.
		final a_2 dialog = createLoadingDialog(context, title);
		dialog.t(false);
		dialog.setCancelable(false);
		// The Handler binds to the calling thread's looper, so this must be called from a thread
		// that has one, such as the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					// Any exception on the delayed call is ignored, for example when the dialog
					// was already gone.
					if (dialog != null) {
						dialog.g();
					}
				} catch (Exception ignored) {
				}
			}
		}, delay);
		return dialog;
	}
	
	public static a_2 createLoadingDialog(Context ctx, String message) {
		a_2 dialog = createDialog(ctx, 5);
		if (!TextUtils.isEmpty(message)) {
			dialog.s(message);
			// The theme color is applied only when a message is given, with the accent color
			// passed in as the fallback.
			dialog.i().a(AppContext.getInstance().getThemeColor(ctx.getResources().getColor(R.color.colorAccent)));
		}
		dialog.setCancelable(true);
		return dialog;
	}
}
