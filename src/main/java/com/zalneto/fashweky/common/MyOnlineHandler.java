/*
 * Sends online and offline notices to server URLs read from string resources. Each notice posts
 * the device ID under the key "imei". The class also offers a connectivity check, which, unlike
 * the two static notices, is an instance method.
 */
package com.zalneto.fashweky.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 应用打开或关闭时向服务器通知
 */
public class MyOnlineHandler {
	
	/**
	 * 上线通知
	 */
	public static void online(MainActivity mainActivity) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("imei", MyDevice.getImei(mainActivity));
		// The server's reply is discarded. If the post fails, nothing is reported.
		LoadManager.httpPost(mainActivity.getString(R.string.url_online), params);
	}
	
	/**
	 * 下线通知
	 */
	public static void offline(MainActivity mainActivity) {
		Map<String,String> params = new HashMap<String, String>();
		params.put("imei", MyDevice.getImei(mainActivity));
		LoadManager.httpPost(mainActivity.getString(R.string.url_offline), params);
	}
	
	/**
	 * 判断当前的网络是否可用
	 */
    public boolean isNetworkAvailable(Context context) {  
        // A missing connectivity service counts as no network.
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        if (connectivity == null) {  
            return false;  
        }  
        else {  
            NetworkInfo info = connectivity.getActiveNetworkInfo();  
            // Only the CONNECTED state counts. A network that is still connecting, or absent
            // network info, gives false.
            if (info!=null&&info.getState()==NetworkInfo.State.CONNECTED) {  
                return true;  
            }  
        }  
        return false;  
    }  
}
