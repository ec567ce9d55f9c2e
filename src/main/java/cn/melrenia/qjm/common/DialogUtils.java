/*
 * Builds and configures AwesomeAlertDialog instances and returns them without ever calling show,
 * so the caller must show each dialog. Every helper goes through createDialog, so no dialog closes
 * on an outside tap. The helpers differ in the library's dialog type code, in which buttons are
 * shown, and in whether the back key may close the dialog. showDelayedDialog also schedules its
 * own dismissal.
 */
package cn.melrenia.qjm.common;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import cn.melrenia.qjm.AppContext;
import cn.melrenia.qjm.R;

import np.com.bsubash.awesomedialoglibrary.AwesomeAlertDialog;

public class DialogUtils {

	/**
	 * 显示确认框。
	 * @param ctx
	 * @param title
	 * @param content
	 * @param onOkButtonClickListener
	 */
	public static AwesomeAlertDialog showConfirmDialog(Context ctx, String title, CharSequence content,
											   AwesomeAlertDialog.OnSweetClickListener onOkButtonClickListener) {
		// Back-key and outside-tap closing are both off. The cancel button gets its text but no
		// listener, so clicking it does whatever the library does by default.
		final AwesomeAlertDialog dialog = createDialog(ctx, 3);
		dialog.setContentText(content);
		dialog.setTitleText(title);
		dialog.setCancelable(false);

		dialog.setConfirmText("确定");
		// A null listener leaves the library's default confirm behaviour in place.
		if (onOkButtonClickListener != null) {
			dialog.setConfirmClickListener(onOkButtonClickListener);
		}

		dialog.setCancelText("取消");
		return dialog;
	}

	/**
	 * This is the same as showConfirmDialog, except that a cancel listener is also attached when
	 * one is given.
	 */
	public static AwesomeAlertDialog showConfirmCancelDialog(Context ctx, String title, CharSequence content,
											   AwesomeAlertDialog.OnSweetClickListener onOkButtonClickListener, AwesomeAlertDialog.OnSweetClickListener onCancelButtonClickListener) {
		final AwesomeAlertDialog dialog = createDialog(ctx, 3);
		dialog.setTitleText(title);
		dialog.setContentText(content);
		dialog.setConfirmText("确定");
		dialog.setCancelable(false);
		if (onOkButtonClickListener != null) {
			dialog.setConfirmClickListener(onOkButtonClickListener);
		}
			dialog.setCancelText("取消");
		if (onCancelButtonClickListener != null) {
			dialog.setCancelClickListener(onCancelButtonClickListener);
		}
		return dialog;
	}

	/**
	 * The type code is passed to the library unchanged. Outside-tap closing is turned off here for
	 * every helper that builds on this.
	 */
	public static AwesomeAlertDialog createDialog(Context ctx, int type) {
		final AwesomeAlertDialog dialog = new AwesomeAlertDialog(ctx, type);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	
	/**
	 * Uses type 1 with a single confirm button, and neither the back key nor an outside tap closes
	 * it.
	 */
	public static AwesomeAlertDialog showNotCancelableDialog(Context context,
			String title, CharSequence message, final AwesomeAlertDialog.OnSweetClickListener onOkButtonClickListener)  {
		final AwesomeAlertDialog dialog = createDialog(context, 1);
		dialog.setTitleText(title);
		dialog.setContentText(message);
		dialog.setConfirmText("确定");
		dialog.setCancelable(false);
		if (onOkButtonClickListener != null) {
			dialog.setConfirmClickListener(onOkButtonClickListener);
		}
		// The value passed to showCancelButton is false for the non-cancelable dialogs and true only for the
		// cancelable one.
		dialog.showCancelButton(false);

		return dialog;
	}

	public static AwesomeAlertDialog showCancelableDialog(final Context context, String title, CharSequence message,
										   final AwesomeAlertDialog.OnSweetClickListener onOkButtonClickListener, AwesomeAlertDialog.OnSweetClickListener onCancelButtonClickListener) {
		// This is the only helper besides the loading ones that never calls setCancelable(false),
		// so the back key closes it under Android's Dialog default, while outside taps still do
		// not.
		final AwesomeAlertDialog dialog = createDialog(context, 0);
		dialog.setContentText(message);
		dialog.setTitleText(title);
		dialog.setConfirmText("确定");
		dialog.showCancelButton(true);
		dialog.setCancelText("取消");
		if (onOkButtonClickListener != null) {
			dialog.setConfirmClickListener(onOkButtonClickListener);
		}

		if (onCancelButtonClickListener != null) {
			dialog.setCancelClickListener(onCancelButtonClickListener);
		}

		return dialog;
	}


	public static AwesomeAlertDialog showDialogWithListener(final Context context,
											 String title, CharSequence message,
											 final AwesomeAlertDialog.OnSweetClickListener onOkButtonClickListener)  {
		final AwesomeAlertDialog dialog = createDialog(context, 3);
		dialog.setTitleText(title);
		dialog.setContentText(message);
		dialog.setConfirmText("确定");
		dialog.setCancelable(false);
		// The listener is set even when it is null, unlike the null checks in the other helpers.
		dialog.setConfirmClickListener(onOkButtonClickListener);
		dialog.showCancelButton(false);
		return dialog;
	}
	
	public static AwesomeAlertDialog showDelayedDialog(final Context context, String title, String message,
									   int delay) {
		// The delayed dialog is returned right away; the caller shows it, and the handler calls
		// dismissWithAnimation on it after delay milliseconds.
		final AwesomeAlertDialog dialog = createLoadingDialog(context, title);
		dialog.showCancelButton(false);
		// This overrides the setCancelable(true) from createLoadingDialog; the later call wins.
		dialog.setCancelable(false);
		// new Handler() binds to the calling thread's Looper, so this method must be called on a
		// thread that has one, such as the main thread. The delay is in milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (dialog != null) {
						dialog.dismissWithAnimation();
					}
				} catch (Exception ignored) {
				}
			}
		}, delay);
		return dialog;
	}
	
	/**
	 * Uses type 5. The title and the progress bar colour are set only for a non-empty message; an
	 * empty one leaves the library defaults. The back key may close this dialog.
	 */
	public static AwesomeAlertDialog createLoadingDialog(Context ctx, String message) {
		AwesomeAlertDialog dialog = createDialog(ctx, 5);
		if (!TextUtils.isEmpty(message)) {
			dialog.setTitleText(message);
			dialog.getProgressHelper().setBarColor(AppContext.getInstance().getThemeColor(ctx.getResources().getColor(R.color.colorAccent)));
		}
		dialog.setCancelable(true);
		return dialog;
	}
}
