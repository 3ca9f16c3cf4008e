/*
 * Starts the camera or gallery for an image. The crop sizes and callback name are stored in public
 * fields of one shared instance, which still hold them after the activity is launched. take
 * directs the photo into a fresh UUID-named file under cache/img/ and keeps that path in imgFile.
 * getSDPath separately asks the server for a poster URL, downloads the image and caches it under
 * the poster directory, clearing older files first. getSDPath needs setBaseManager to have been
 * called.
 */
package com.zalneto.fashweky.common;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalneto.fashweky.R;
import com.zalneto.fashweky.app.activity.MainActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 手机拍摄或选择图片
 */
public class MyImgUpload {
	
	private MainActivity mainActivity;
	private BaseManager bm;
	/**
	 * Shared instance created by getInstance; it keeps the first MainActivity ever passed in.
	 */
	private static MyImgUpload mu; //单例引用
	public String callback; //回调名称
	public int aspectX,aspectY,outputX,outputY;
	public String imgFile; //待上传的图片文件路径
	
	/**
	 * 设置参数
	 */
	private void setParam(int aspectX,int aspectY,int outputX,int outputY,String callback) {
		this.aspectX = aspectX;
		this.aspectY = aspectY;
		this.outputX = outputX;
		this.outputY = outputY;
		this.callback = callback;
	}
	/**
	 * 注入 BaseManager
	 */
	public void setBaseManager(BaseManager bm) {
		this.bm = bm;
	}
	
	/**
	 * 私有构造方法,禁止外界随意new
	 */
	private MyImgUpload(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	/**
	 * 单例模式引用
	 */
	public static MyImgUpload getInstance(MainActivity mainActivity) {
		// Later calls ignore their argument and return the instance bound to the first activity.
		if(mu == null) {
			mu = new MyImgUpload(mainActivity);
		}
		return mu;
	}
	
	/**
	 * 调用手机拍照功能
	 */
	public void take(int aspectX,int aspectY,int outputX,int outputY,String callback) {
		setParam(aspectX, aspectY, outputX, outputY, callback);
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// A random UUID name gives every capture its own file, e.g. cache/img/<uuid>.jpg under the
		// base path.
		imgFile = BaseManager.getInstance(mainActivity).getPath("cache/img/")+UUID.randomUUID().toString()+".jpg";
		// The camera app writes to this path, so the directory must exist before the intent is
		// sent.
		new File(imgFile).getParentFile().mkdirs();
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(imgFile)));
    	// The captured image arrives through the activity result for REQ_TAKEPHOTO, and the file
    	// path remains in imgFile.
    	mainActivity.startActivityForResult(intent, MainActivity.REQ_TAKEPHOTO);
	}
	
	/**
	 * 调用手机图库功能
	 */
	public void choose(int aspectX,int aspectY,int outputX,int outputY,String callback) {
		setParam(aspectX, aspectY, outputX, outputY, callback);
		
		// 调用系统的图库功能，得到相应图片
		Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Unlike take, no file is prepared here; the picked image comes back as a content URI in
		// the result for REQ_CHOOSEPHOTO.
		mainActivity.startActivityForResult(pickPhoto, MainActivity.REQ_CHOOSEPHOTO);
	}
	
	/**
	 * 保存到SD卡
	 */
	public String getSDPath() {
		// 取默认的海报图片是否存在
		String json = LoadManager.httpPost(mainActivity.getString(R.string.url_checkupdate), null);
		String url = "";
		if(json != null && !"".equals(json)) {
			// The payload lies between the first "(" and the last ")". For example,
			// cb({"success":true,"result":"u"}) yields the inner object.
			int i1 = json.indexOf("(");
			int i2 = json.lastIndexOf(")");
			if(i1 > -1 && i2 > i1) {
				json = json.substring(i1+1, i2);
				try {
					JSONObject jo = new JSONObject(json);
					if(jo.has("success") && jo.getBoolean("success")) {
						// The poster URL is read only when success is true; otherwise url stays
						// empty and nothing is downloaded.
						url = jo.getString("result");
					}
				} catch (Exception e) {}
			}
		}
		if(url != null && !url.equals("")) {
			Bitmap bmp = LoadManager.loadNetBitMap(url);
			if(bmp == null) {
				return "";
			}
			int num = url.lastIndexOf("/");
			// The name keeps its leading slash, e.g. "/a.png" from ".../x/a.png", so the path
			// joined below contains a doubled separator.
			String imgName = url.substring(num);
			
			// bm is set only through setBaseManager; calling this method first leaves bm null.
			String path = bm.getPath("poster");
			File sd = new File(path);
	        if(!sd.exists()) {    
	        	sd.mkdir();    
	       }
	       File file = new File(path+"/"+imgName);    
	       // A file already present under this name means the poster is cached, so nothing is
	       // written. Otherwise the whole directory is emptied so that only the newest poster
	       // remains.
	       if(!file.exists()) {    
	           for (File old : sd.listFiles()) {
	               old.delete();
	           }
	           file = new File(path, imgName);
	           try {
	               FileOutputStream out = new FileOutputStream(file);
	               // The image is saved as PNG whatever the URL's extension is. The quality value
	               // 90 has no effect for PNG.
	               bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
	               out.flush();
	               out.close();
	           }
	           
	           catch (FileNotFoundException e) {
	              e.printStackTrace();
	          } catch (IOException e) {
	              e.printStackTrace();
	          }    
	       } 
		}
		// Every path returns an empty string; the useful result is the cached file on disk.
		return "";
	}
}
