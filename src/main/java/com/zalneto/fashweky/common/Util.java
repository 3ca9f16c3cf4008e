/*
 * Encodes a bitmap as PNG bytes in memory; PNG is lossless, so the quality value 100 has no
 * effect.
 */
package com.zalneto.fashweky.common;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class Util {

	/**
	 * 图片压缩为字节数组
	 */
	public static byte[] bmpToByteArray(Bitmap bmp) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		return output.toByteArray();
	}
}
