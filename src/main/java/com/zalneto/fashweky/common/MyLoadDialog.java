/*
 * Wraps one ProgressDialog behind a lazily created shared instance. Showing a new dialog first
 * dismisses a visible earlier one, so this class shows at most one at a time.
 */
package com.zalneto.fashweky.common;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载等待提示框
 */
public class MyLoadDialog {

	private static MyLoadDialog mld;
	private ProgressDialog loadDialog;
	private Context context;
	
	/**
	 * The first context passed in is kept for every later call.
	 */
	public static MyLoadDialog getInstance(Context context) {
		if(mld == null) {
			mld = new MyLoadDialog(context);
		}
		return mld;
	}
	
	private MyLoadDialog(Context context) {
		this.context = context;
	}
	
	/**
	 * 显示默认的加载提示框
	 */
	public void showLoad() {
		showLoad(null);
	}
	/**
	 * 显示指定内容的加载提示框
	 * @param loadMsg 指定的内容
	 */
	public void showLoad(String loadMsg) {
		if(loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
		
		String str = "加载中...";
		if(loadMsg != null && !"".equals(loadMsg)) {
			str = loadMsg;
		}
		// The dialog is indeterminate and can be cancelled; a null or empty message falls back to
		// the default text.
		loadDialog = ProgressDialog.show(context, null, str, true, true);
	}
	/**
	 * 关闭加载提示框
	 */
	public void hideLoad() {
		if(loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
	}
}
