/*
 * Static store of the package name, version name and a combined identifier. All three stay null
 * until init is called with a context.
 */
package com.zalneto.fashweky.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SoftParameter {

	private static String pkgName;//包名
	private static String version;//版本
	private static String ttid;//包名_版本号
	
	public static String getPkgName() {
		return pkgName;
	}

	public static String getVersion() {
		return version;
	}

	public static String getTtid() {
		return ttid;
	}

	public static void init(Context context) {
		pkgName = context.getPackageName();
		
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(pkgName, 0);
			version = pi.versionName;
		} catch (Exception e) {
			// If the package lookup fails, the version falls back to "1.0.0", so ttid becomes
			// pkgName_1.0.0.
			version = "1.0.0";
		}
		
		ttid = pkgName+"_"+version;
	}
}
