/*
 * Wraps the Tencent SDK for QQ login, QQ and QZone sharing, and picture posts to Tencent Weibo,
 * through one lazily created instance tied to the main activity. init must run first, because
 * every path uses the tencent object. Login results arrive in LoginUiListener, which copies them
 * into the shared qqToken. When isShare is true, it then resumes doShare; otherwise it fetches the
 * user profile, and UserInfoUiListener posts that profile to the app's QQ login URL. doShare first
 * writes the picture to a local cache file and sends that file's path.
 */
package com.zalneto.fashweky.common.other.tencent;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;
import com.zalneto.fashweky.common.BaseManager;
import com.zalneto.fashweky.common.LoadManager;
import com.zalneto.fashweky.common.MyDataHandler;
import com.zalneto.fashweky.common.MyDevice;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.open.t.Weibo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 腾讯管理类
 */
public class TencentAPI {
	// 单例
	private static TencentAPI tencentAPI;
	/**
	 * Matches only dotted identifiers: "app.onLogin" matches, while "f();x" does not. Only a
	 * matching loginCB is placed into the javascript: URL.
	 */
	private static final Pattern CALLBACK_NAME = Pattern
			.compile("^[A-Za-z_$][\\w$]*(\\.[A-Za-z_$][\\w$]*)*$");
	/**
	 * Shared by login and sharing; it is created on the first successful login and updated on each
	 * later one.
	 */
	private QQToken qqToken;
	public static TencentAPI getInstance(MainActivity mainActivity) {
		if (tencentAPI == null) {
			tencentAPI = new TencentAPI(mainActivity);
		}
		return tencentAPI;
	}

	// attributes
	private MainActivity mainActivity;
	private Tencent tencent = null;
	private String loginCB = null;
	private String text = null;
	private String imageUrl = null;
	/**
	 * Tells LoginUiListener what to do after login: true resumes doShare, false fetches user info.
	 */
	private boolean isShare;

	private TencentAPI(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	public void init() {
		tencent = Tencent.createInstance(
				mainActivity.getString(R.string.tencent_appid), mainActivity);
	}

	/**
	 * 发起登录请求
	 * 
	 * @param callback
	 */
	public void login(String callback) {
		isShare = false;
		loginCB = callback;
		// The plain login asks only for this scope; doShare asks for "add_pic_t" instead.
		String scope = "get_simple_userinfo";
		tencent.login(mainActivity, scope, new LoginUiListener());
	}

	public void shareToQQ(String title, String content, String imageUrl,
			String pageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", pageUrl);
		params.putString("imageUrl", imageUrl);
		params.putString("appName",
				mainActivity.getString(R.string.app_name));
		// Passing a null listener means no result of this share is reported back.
		tencent.shareToQQ(mainActivity, params, null);
	}

	public void shareToQZone(String title, String content, String imageUrl,
			String pageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", pageUrl);
		// QZone takes image URLs as a list, and here it holds exactly the one given URL.
		ArrayList<String> imgUrlList = new ArrayList<String>();
		imgUrlList.add(imageUrl);
		params.putStringArrayList("imageUrl", imgUrlList);
		tencent.shareToQzone(mainActivity, params, null);
	}

	/**
	 * 分享到QQ微博-最终入口
	 * 
	 * @param text
	 * @param imageUrl
	 */
	public void shareToQQWeibo(String text, String imageUrl) {
		this.isShare = true;
		this.text = text;
		this.imageUrl = imageUrl;
		// isShare is set first, so a login started inside doShare returns to doShare.
		doShare();
	}

	/**
	 * 真正的分享方法
	 */
	private void doShare() {
		// Without a valid token, control goes to login; the listener then calls doShare again with
		// the stored text and image URL.
		if (qqToken != null && qqToken.isSessionValid()) {
			mainActivity.showLoad("正在分享");
			// 先保存图片
			String localPath = BaseManager.getInstance(mainActivity).getPath("cache/img/");
			new File(localPath).mkdirs();
			String localName;
			boolean isDown;
			// A non-empty URL gets a new timestamp-based file name. A null or empty URL uses a
			// fixed icon.png copied from the app assets.
			if (imageUrl != null && !imageUrl.equals("")) {
				localName = String.valueOf(new Date().getTime()) + ".png";
				isDown = true;
			} else {
				localName = "icon.png";
				isDown = false;
			}
			localPath += localName;
			InputStream is = null;
			FileOutputStream fos = null;
			try {
				File pic = new File(localPath);
				// An existing file is reused, so icon.png is copied only once and later shares
				// send the cached copy.
				if (!pic.exists()) {
					fos = new FileOutputStream(pic);
					if (!isDown) {
						is = mainActivity.getAssets().open("icon.png");
						byte[] buff = new byte[1024];
						int len;
						while ((len = is.read(buff, 0, buff.length)) > -1) {
							fos.write(buff, 0, len);
						}
					} else {
						Bitmap bitmap = LoadManager.loadNetBitMap(imageUrl);
						// The downloaded bitmap is compressed as JPEG at full quality into the
						// open stream.
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					}
				}
			} catch (Exception e) {
				// no picture to send: the broken file is not kept
				new File(localPath).delete();
				// The loading indicator is hidden and nothing is sent.
				mainActivity.hideLoad();
				mainActivity.showToast("分享失败");
				return;
			} finally {
				// Both streams are closed whether or not copying failed, and errors on close are
				// ignored.
				if (is != null) {
					try {
						is.close();
					} catch (Exception e) {
					}
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
			// 分享
			Weibo weibo = new Weibo(mainActivity, qqToken);
			weibo.sendPicText(text, localPath, new IUiListener() {
				@Override
				public void onError(UiError error) {
					mainActivity.hideLoad();
					mainActivity.showToast("分享失败："+error.errorMessage);
				}
				@Override
				public void onComplete(Object response) {
					mainActivity.hideLoad();
					String rspStr = String.valueOf(response);
					// Success is reported only when the text begins with ret 0:
					// {"ret":0,"msg":"ok"} succeeds, but {"msg":"ok","ret":0} is reported as
					// failure.
					if (rspStr != null && rspStr.startsWith("{\"ret\":0,")) {
						mainActivity.showToast("分享成功");
					} else {
						mainActivity.showToast("分享失败");
					}
				}
				@Override
				public void onCancel() {
					mainActivity.hideLoad();
					mainActivity.showToast("用户取消分享");
				}
			});
		} else {
			// This login asks for the picture-post scope; since isShare is true, the listener
			// comes back to doShare.
			tencent.login(mainActivity, "add_pic_t", new LoginUiListener());
		}
	}

	/**
	 * 授权回调
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The SDK receives login results through this call before LoginUiListener runs.
		tencent.onActivityResult(requestCode, resultCode, data);
	}

	private class LoginUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			try {
				// Missing fields become empty strings through optString, and any exception is
				// dropped without a message.
				JSONObject jobj = new JSONObject(String.valueOf(response));
				if (qqToken == null) {
					qqToken = new QQToken("");
				}
				String openId = jobj.optString("openid");
				qqToken.setOpenId(openId);
				qqToken.setAccessToken(
						jobj.optString("access_token"),
						jobj.optString("expires_in")
				);
				qqToken.setAppId(mainActivity.getString(R.string.tencent_appid));
				// In the share flow, the stored text and image URL are sent. In the login flow,
				// the profile is fetched and sent to the app server.
				if (isShare) {
					doShare();
				} else {
					UserInfo userInfo = new UserInfo(mainActivity, qqToken);
					userInfo.getUserInfo(new UserInfoUiListener(openId));
				}
			} catch (Exception e) {
			}
		}
		@Override
		public void onError(UiError e) {
			mainActivity.showToast("授权错误");
		}
		@Override
		public void onCancel() {
			mainActivity.showToast("用户取消");
		}
	}
	
	private class UserInfoUiListener implements IUiListener {
		
		private String openId;
		
		public UserInfoUiListener(String openId) {
			this.openId = openId;
		}
		
		@Override
		public void onError(UiError error) {
			mainActivity.showToast("授权错误");
		}
		@Override
		public void onComplete(Object response) {
			try {
				JSONObject jobj2 = new JSONObject(String.valueOf(response));
				
				String responseMyApp;
				// These fields form the form body posted to the app's QQ login URL.
				Map<String, String> data = new HashMap<String, String>();
				data.put("openId", openId);
				data.put("nickName", jobj2.optString("nickname"));
				data.put("headUrl", jobj2.optString("figureurl_qq_2"));
				data.put("sex", jobj2.optString("gender"));
				data.put("imei", MyDevice.getImei(mainActivity));
				data.put("systemName", "android");
				
				String myUrl = mainActivity.getString(R.string.url_login_qq);
				
				responseMyApp = LoadManager.httpPost(myUrl, data);
				responseMyApp = MyDataHandler.filterCallback(responseMyApp);
				JSONObject dataMyApp = new JSONObject(responseMyApp);
				// Success needs "success" to be true and "result" to be "1" or absent, since the
				// default is "1". For example, {"success":true} passes, but
				// {"success":true,"result":"0"} fails.
				if (dataMyApp.optBoolean("success",false) && "1".equals(dataMyApp.optString("result","1"))) {
					// loginCB "onLogin" loads javascript:onLogin(true). A null or non-matching
					// name calls nothing.
					if (loginCB != null && CALLBACK_NAME.matcher(loginCB).matches()) {
						mainActivity.loadUrl("javascript:"+loginCB+"(true)");
					}
				} else {
					// Errors come from a "result" object's "errors" string. If "result" isn't an
					// object, the generic message stays; if "errors" is missing, the toast is
					// empty.
					JSONObject result = dataMyApp.optJSONObject("result");
					String errorInfo = "系统错误";
					if (result != null) {
						errorInfo = result.optString("errors");
					}
					mainActivity.showToast(errorInfo);
				}
			} catch (Exception e) {
				// Network, filtering or JSON failures all end in the same generic message.
				mainActivity.showToast("系统错误");
			}
		}
		@Override
		public void onCancel() {
			mainActivity.showToast("用户取消");
		}
	}
	
}
