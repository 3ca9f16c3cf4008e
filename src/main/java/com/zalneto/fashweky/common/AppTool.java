/*
 * Builds and fires the system intents the app needs for two jobs: cropping a picture and
 * installing a downloaded APK. Both start from the given activity; the crop result comes back to
 * it under MainActivity.REQ_CROP, while installation is started without waiting for a result.
 */
package com.zalneto.fashweky.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalneto.fashweky.app.activity.MainActivity;

import java.io.File;

/**
 * 应用工具类：裁剪图片、安装应用
 */
public class AppTool {

	/**
	 * 打开系统裁剪，结果写回同一个uri
	 */
	public static void openCropActivity(Activity activity, Uri uri, int aspectX, int aspectY, int outputX, int outputY) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", aspectX);
		intent.putExtra("aspectY", aspectY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		// With return-data false no bitmap is put in the result intent; the cropped picture is
		// read from the uri instead.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, MainActivity.REQ_CROP);
	}

	/**
	 * 安装下载的应用
	 */
	public static void installApk(Activity activity, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		activity.startActivity(intent);
	}
}
