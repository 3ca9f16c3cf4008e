/*
 * Asks the user to confirm leaving the app. Confirming closes the dialog, runs
 * MyOnlineHandler.offline on a new thread so the UI thread is not blocked, and only once that call
 * returns finishes the activity, back on the UI thread; cancelling just closes the dialog.
 */
package com.zalneto.fashweky.common;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;

/**
 * 退出确认框
 */
public class MyExitDialog {

	public static void alert(final MainActivity mainActivity) {
		AlertDialog.Builder b = new AlertDialog.Builder(mainActivity);
		b.setMessage(R.string.exit);
		b.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new Thread() {
					public void run() {
						MyOnlineHandler.offline(mainActivity);
						mainActivity.runOnUiThread(new Runnable() {
							public void run() {
								mainActivity.finish();
							}
						});
					}
				}.start();
			}
		});
		b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		b.show();
	}
}
