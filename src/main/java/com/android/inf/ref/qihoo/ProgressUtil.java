/*
 * Static helpers that create, show, retitle and dismiss a ProgressDialog. Exceptions from
 * creating, showing or dismissing are caught and printed rather than thrown. Every show overload
 * returns null when any step fails, and setText and dismiss return early on null. A caller can
 * therefore pass the result of show straight to setText and dismiss without checking it first.
 */
package com.android.inf.ref.qihoo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

public class ProgressUtil {

	/**
	 * Non-cancelable dialog built from string resource ids; back cannot close it, so the caller
	 * must dismiss it.
	 */
	public static ProgressDialog show(Context context, int titleId, int msgId) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(titleId);
			progress.setMessage(context.getText(msgId));
			progress.setCancelable(false);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
			progress = null;
		}
		return progress;
	}

	public static ProgressDialog show(Context context, String title, String msg) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(title);
			progress.setMessage(msg);
			progress.setCancelable(false);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
			progress = null;
		}
		return progress;
	}

	/**
	 * Cancelable variant: the back key cancels it and fires onCancelListener, but touching outside
	 * the dialog does not.
	 */
	public static ProgressDialog show(Context context, int titleId, int msgId,
			DialogInterface.OnCancelListener onCancelListener) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(titleId);
			progress.setMessage(context.getText(msgId));
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnCancelListener(onCancelListener);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
			progress = null;
		}
		return progress;
	}

	public static ProgressDialog show(Context context, String title,
			String msg, DialogInterface.OnCancelListener onCancelListener) {
		ProgressDialog progress = null;
		try {
			progress = new ProgressDialog(context);
			progress.setTitle(title);
			progress.setMessage(msg);
			progress.setCancelable(true);
			progress.setCanceledOnTouchOutside(false);
			progress.setOnCancelListener(onCancelListener);
			progress.show();
		} catch (Exception e) {
			e.printStackTrace();
			progress = null;
		}
		return progress;
	}

	/**
	 * A null title, message or listener leaves the current one in place instead of clearing it.
	 */
	public static void setText(ProgressDialog progress, String title,
			String msg, DialogInterface.OnCancelListener onCancelListener) {
		if (progress == null)
			return;

		if (onCancelListener != null) {
			progress.setOnCancelListener(onCancelListener);
		}
		if (title != null) {
			progress.setTitle(title);
		}
		if (msg != null) {
			progress.setMessage(msg);
		}
	}

	public static void setText(ProgressDialog progress, String title, String msg) {
		if (progress == null)
			return;

		if (title != null) {
			progress.setTitle(title);
		}
		if (msg != null) {
			progress.setMessage(msg);
		}
	}

	/**
	 * Returns without calling dismiss when the dialog is already hidden or has no window, so
	 * calling it twice is harmless.
	 */
	public static void dismiss(ProgressDialog progress) {
		if (progress == null || !progress.isShowing()
				|| progress.getWindow() == null) {
			return;
		}
		try {
			progress.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
