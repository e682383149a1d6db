/*
 * Shows a loading dialog from any thread: the constructor and dismiss both go through runOnMain,
 * which runs the step at once on the main thread and otherwise posts it to a main-looper Handler,
 * so the steps keep their order. The dismissed flag covers the one case where that order breaks: a
 * dismiss on the main thread before a posted show has run.
 */
package com.jalvenex.tool;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.jalvenex.R;

/**
 * A "加载中..." progress dialog, shown as soon as it is made. It may be made and dismissed on any
 * thread: the dialog itself always lives on the main thread (MainFragment makes one on a worker
 * thread), so off the main thread both steps are posted there, in order.
 */
public class ProgersssDialog {
	private Handler handler = new Handler(Looper.getMainLooper());
	private Dialog dialog;
	/**
	 * Written and read only inside runnables on the main thread, so it needs no locking.
	 */
	private boolean dismissed = false;

	public ProgersssDialog(final Context context) {
		runOnMain(new Runnable() {
			public void run() {
				show(context);
			}
		});
	}

	public void dismiss() {
		runOnMain(new Runnable() {
			public void run() {
				dismissed = true;
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
	}

	private void show(Context context) {
		// dismissed before the posted show ran
		if (dismissed) {
			return;
		}
		dialog = new Dialog(context, R.style.progress_dialog);
		dialog.setContentView(R.layout.progress_dialog);
		ImageView img = (ImageView) dialog.findViewById(R.id.progress_dialog_img);
		// The spinner is this animated image, and its animation starts before the dialog is shown.
		img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_dialog_progressbar));
		dialog.show();
	}

	private void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}
}
