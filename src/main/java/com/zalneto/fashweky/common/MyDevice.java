/*
 * Caches the device ID from TelephonyManager in a static field, and queries the system again only
 * while the cached value is null or empty.
 */
package com.zalneto.fashweky.common;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MyDevice {

    private static String imei;//收集到的设备imei(唯一标示)

    /**
     * 获取设备的唯一标示
     */
    public static String getImei(Context context) {
        if(imei == null || "".equals(imei))
            imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        return imei;
    }
}
