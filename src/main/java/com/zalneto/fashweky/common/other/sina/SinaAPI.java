/*
 * Shares text with an image URL to Sina Weibo through one lazily created instance bound to the
 * main activity. share only stores the content and posts a message to the activity's handler.
 * doShare uploads when the saved access token is valid; otherwise it starts SSO authorization,
 * whose listener saves the new token and calls doShare again. init must run before authorization
 * is needed, and activity results must reach authorizeCallBack.
 */
package com.zalneto.fashweky.common.other.sina;

import android.content.Intent;
import android.os.Bundle;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;

import org.json.JSONObject;

/**
 * 新浪微博管理类
 */
public class SinaAPI {
	// 单例
	private static SinaAPI sinaAPI;

	/**
	 * The first call fixes the activity; later calls return the same instance and ignore their
	 * argument.
	 */
	public static SinaAPI getInstance(MainActivity mainActivity) {
		if (sinaAPI == null) {
			sinaAPI = new SinaAPI(mainActivity);
		}
		return sinaAPI;
	}

	// attributes
	private MainActivity mainActivity;
	private WeiboAuth mWeiboAuth;
	private SsoHandler mSsoHandler;

	private SinaAPI(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	// 初始化
	public void init() {
		// doShare builds its SsoHandler from mWeiboAuth, so this must run before any share needs
		// authorization.
		mWeiboAuth = new WeiboAuth(mainActivity,
				mainActivity.getString(R.string.sina_appkey),
				mainActivity.getString(R.string.sina_redirecturl),
				mainActivity.getString(R.string.sina_scope));
	}

	/**
	 * Content from the latest share call, kept until doShare reads it; a later share call
	 * overwrites it.
	 */
	private String text;
	private String imageUrl;

	/**
	 * 分享
	 * 
	 * @param text
	 * @param imageUrl
	 */
	public void share(String text, String imageUrl) {
		this.text = text;
		this.imageUrl = imageUrl;
		// No upload happens here; only a message is posted to the activity handler.
		mainActivity.mainHandler.sendEmptyMessage(MainActivity.MSG_SHARE_SINA);
	}

	/**
	 * 真正的分享方法
	 */
	public void doShare() {
		// 1检测有效
		Oauth2AccessToken accessToken = AccessTokenKeeper
				.readAccessToken(mainActivity);
		// A missing or expired token leads to the authorization branch, which ends by calling
		// doShare again.
		if (accessToken.isSessionValid()) {
			// 分享
			StatusesAPI statusesAPI = new StatusesAPI(accessToken);
			mainActivity.showLoad("正在分享");
			statusesAPI.uploadUrlText(text, imageUrl, null, "0.0", "0.0", new RequestListener() {
				@Override
				public void onComplete(String response) {
					mainActivity.hideLoad();
					mainActivity.showToast("分享成功");
				}
				@Override
				public void onWeiboException(WeiboException exception) {
					mainActivity.hideLoad();
					String errorAll = exception.getMessage();
					String error_out = "分享失败";
					try {
						// The exception message is read as JSON: {"error":"x"} gives the failure
						// text followed by ":x", while an unparsable message leaves only the base
						// text.
						String error = new JSONObject(errorAll).optString("error");
						if (error != null && !"".equals(error)) {
							error_out += "："+error;
						}
					} catch (Exception e) {
					}
					mainActivity.showToast(error_out);
				}
			});
		} else {
			// 2授权
			mSsoHandler = new SsoHandler(mainActivity, mWeiboAuth);
			mSsoHandler.authorize(new MyWeiboAuthListener());
		}
	}

	class MyWeiboAuthListener implements WeiboAuthListener {
		
		private Oauth2AccessToken accessToken;
		
		@Override
		public void onComplete(Bundle values) {
			// The token is saved before the retry; if it still isn't valid, doShare starts
			// authorization again.
			accessToken = Oauth2AccessToken.parseAccessToken(values);
			// 1保存
			AccessTokenKeeper.writeAccessToken(mainActivity, accessToken);
			// 再分享
			doShare();
		}

		@Override
		public void onCancel() {
			mainActivity.showToast("授权取消");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			mainActivity.showToast("授权异常"+e.getMessage());
		}
	}

	/**
	 * 授权回调-activity
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		// Null until doShare has started authorization once, so any result that arrives earlier is
		// dropped.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
