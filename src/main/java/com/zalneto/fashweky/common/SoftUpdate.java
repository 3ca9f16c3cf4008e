/*
 * Checks the server for a newer app version, asks the user whether to update, downloads the APK
 * while showing a progress notification, and then opens the installer. update and startDown do
 * their network work on new threads and report back only by sending Messages to handler. handler
 * shows the dialogs, toasts and notification changes. The check result travels as unwrapped JSON
 * text in msg.obj, and download progress travels as a percent in arg1. Reaching 100 starts
 * installation of the file at newSoftPath.
 */
package com.zalneto.fashweky.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件更新模块
 */
public class SoftUpdate {
	/**
	 * The three message codes are handled by handleMessage; their numeric values only need to
	 * differ.
	 */
	private final int MSG_CHECK_UPDATE = 1;
	private final int MSG_UPDATE_PROGRESS = 2;
	private final int MSG_DOWNLOAD_EXCEPTION = 3;
	private MainActivity mainActivity;
	private static SoftUpdate softUpdate;
	private NotificationManager nm;
	private Notification n;
	private String appName;
	/**
	 * Written by the download thread before any progress message is sent, and read by the handler
	 * when progress reaches 100.
	 */
	private String newSoftPath;//更新的软件路径
	
	/**
	 * 私有构造方法,禁止外界随意new
	 */
	private SoftUpdate(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	/**
	 * 返回单例
	 * @return SoftUpdate的对象
	 */
	public static SoftUpdate getInstance(MainActivity mainActivity) {
		if(softUpdate == null) {
			// The handler field is built together with this object, so it binds to the looper of
			// the thread that first calls getInstance.
			softUpdate = new SoftUpdate(mainActivity);
			softUpdate.appName = mainActivity.getString(R.string.app_name);
		}
		return softUpdate;
	}
	
	/**
	 * 开启一个线程，通知服务器检查更新
	 * @param isInit 是否是初始化更新
	 */
	public void update(final boolean isInit) {
		// Only a user-triggered check shows the waiting dialog; the check made at startup runs
		// silently.
		if(!isInit) {
			MyLoadDialog mld = MyLoadDialog.getInstance(mainActivity);
			mld.showLoad("正在检测更新...");
		}
		
		new Thread() {
			@Override
			public void run() {
				Map<String,String> params = new HashMap<String, String>();
				params.put("version", SoftParameter.getVersion());
				params.put("mobileos.systemName", "android");
				String json = LoadManager.httpPost(mainActivity.getString(R.string.url_checkupdate), params);
				
				boolean isNew = false;//是否是新版本
				String result = "";
				if(json != null && !"".equals(json)) {
					int i1 = json.indexOf("(");
					int i2 = json.lastIndexOf(")");
					if(i1 > -1 && i2 > i1) {
						// Strips a callback wrapper, e.g. cb({...}) gives {...}; the inner text is
						// parsed below.
						json = json.substring(i1+1, i2);
						try {
							JSONObject jo = new JSONObject(json);
							if(jo.has("success") && jo.getBoolean("success")) {
								String r = jo.getString("result");
								if(r != null && !"".equals(r)) {
									isNew = true;
									// The whole unwrapped object is passed on, not just its result
									// field, because handleMessage reads result from it again.
									result = json;
								}
							}
						} catch (Exception e) {}
					}
				}
				
				Message m = new Message();
				m.what = MSG_CHECK_UPDATE;
				if(isNew) {
					// arg1 = 1 means a new version exists, and arg2 = 1 means a manual check. Both
					// default to 0.
					m.arg1 = 1;
					m.obj = result;
				}
				if(!isInit) {
					m.arg2 = 1;
				}
				handler.sendMessage(m);
			}
		}.start();
	}
	
	/**
	 * 开启下载程序
	 * @param durl 远程新版本路径
	 */
	public void startDown(final String durl) {
		// The notification is shown at 0 percent on the calling thread before the download thread
		// starts.
		updateProgress(0);
		
		new Thread() {
			@SuppressLint("WorldReadableFiles")
			@Override
			public void run() {
				InputStream is = null;//用来获取远程文件流的
				FileOutputStream fileOS = null;//保存到本地的文件流
				try {
					URL url = new URL(durl);
					URLConnection con = url.openConnection();
					int total = con.getContentLength();//文件的总尺寸大小
	                // A length of -1 means the server gave no size. The percentage cannot be
	                // computed then, so this case is reported as a download exception.
	                if(total > -1) {
	                	is = con.getInputStream();
	                	BaseManager bm = BaseManager.getInstance(mainActivity);
	                	String basePath = bm.getPath("cache/software/");
	                	// With an SD card the APK goes under cache/software/download/. Otherwise
	                	// it goes to the app's private files directory as <appName>.apk.
	                	if(bm.existSDcard()) {
	                		File file = new File(basePath+"download");
		                	if(!file.exists()) {
		                		file.mkdirs();
		                	}
		                	newSoftPath = basePath+"download/"+appName+".apk";
		                	fileOS = new FileOutputStream(newSoftPath);
	                	} else {
	                		newSoftPath = mainActivity.getFileStreamPath(appName+".apk").getPath();
	                		fileOS = mainActivity.openFileOutput(appName+".apk", Context.MODE_PRIVATE);
	                	}
	                	
	                	int buff_size = 1024;//设置读取文件流的数据容量速度
	                	byte buffer[] = new byte[buff_size];
	                	int len = 0;
	                	int downLen = 0;//已下载的尺寸
	                	int progress = 0;//下载的进度，0~100
	                	while((len = is.read(buffer, 0, buff_size)) > -1) {
	                		fileOS.write(buffer, 0, len);//开始写文件
							
	                		downLen += len;
	                		// Example: 512000 of 1024000 bytes gives 50. The float division keeps
	                		// the value from truncating to 0 before the multiply.
	                		int nowP = (int)((float)downLen/total*100f);
	                		// A message is sent only when the whole percent rises, so at most one
	                		// message per percent is sent. The first chunk that reaches the full
	                		// size sends 100.
	                		if(progress < nowP) {//进度有变化，发出通知，这样做的目的是减少通知次数
	                			progress = nowP;
	                			Message m = new Message();
	                			m.what = MSG_UPDATE_PROGRESS;
	                			m.arg1 = progress;
	                			handler.sendMessage(m);
	                		}
	                	}
	                } else {
	                	handler.sendEmptyMessage(MSG_DOWNLOAD_EXCEPTION);
	                }
				} catch (Exception e) {
					// Any failure, including a bad URL or a write error, ends in the same toast
					// and clears the notifications.
					handler.sendEmptyMessage(MSG_DOWNLOAD_EXCEPTION);
				} finally {
					if(is != null) {
						try { is.close();
						} catch (Exception e) {}
					}
					if(fileOS != null) {
						try { fileOS.close();
						} catch (Exception e) {}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 更新下载进度通知
	 * @param p 下载的百分比
	 */
	private void updateProgress(int p) {
		// The notification is built once and reused. FLAG_NO_CLEAR stops the user from swiping it
		// away during the download.
		if(n == null) {
			nm = (NotificationManager)mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			String label = "开始下载"+appName+"新版本";
			n = new Notification();
			n.icon = R.drawable.notification;
			n.tickerText = label;
			n.flags |= Notification.FLAG_NO_CLEAR;
			n.when = System.currentTimeMillis();
		}
		
		String content;//正文内容
		if(p == 0)
			content = "开始下载";
		else if(p == 100)
			content = "下载完成";
		else 
			content = "已下载："+p+" / 100";
		
		n.setLatestEventInfo(mainActivity, appName + "新版本", content, null);
		// The fixed id 0 makes each call replace the previous notification instead of adding a new
		// one.
		nm.notify(0, n);//更新通知列表
	}
	
	/**
	 * 用来处理消息的handler
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DOWNLOAD_EXCEPTION:
				Toast.makeText(mainActivity, "下载异常", Toast.LENGTH_SHORT).show();
				nm.cancelAll();//清除通知列表
				break;
			case MSG_UPDATE_PROGRESS:
				int p = msg.arg1;
				// Values 0 to 99 refresh the notification, and 100 removes it and opens the
				// downloaded file in the installer.
				if(p >= 0 && p < 100) {
					updateProgress(p);
				} else if(p == 100) {
					nm.cancelAll();
					AppTool.installApk(mainActivity, new File(newSoftPath));
				}
				break;
			case MSG_CHECK_UPDATE:
				// arg2 is 1 only for manual checks, which opened the waiting dialog that must now
				// close.
				if(msg.arg2 == 1) {//非初始化检测
					MyLoadDialog mld = MyLoadDialog.getInstance(mainActivity);
					mld.hideLoad();
				}
				if(msg.arg1 == 1) {
					String json = (String)msg.obj;
					String downUrl = null,version = null,updateContent = null;
					try {
						JSONObject jo = new JSONObject(json);
						// getJSONObject throws if result is not an object, leaving all three
						// fields null.
						jo = jo.getJSONObject("result");
						if(jo != null) {
							downUrl = jo.optString("downUrl");
							version = jo.optString("version");
							updateContent = jo.optString("updateContent");
						}
					} catch (JSONException e) {}
					// The listener below needs an effectively final copy of the download URL.
					final String url = downUrl;
					AlertDialog.Builder b = new AlertDialog.Builder(mainActivity);
					b.setTitle("软件更新");
					b.setMessage("发现新版本"+version+"，是否更新？"
			                + "\n本次更新内容：\n" + updateContent);
					b.setPositiveButton("立即更新", new DialogInterface.OnClickListener(){
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                        startDown(url);
	                    }
	                });
					b.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.cancel();
	                    }
	                });
					b.show();
				} else {
					// Startup checks stay silent when no update exists; only manual checks confirm
					// the current version.
					if(msg.arg2 == 1) {//非初始化检测
						Toast.makeText(mainActivity, "当前版本"+SoftParameter.getVersion()+"已是最新版本", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	
	
	
}
