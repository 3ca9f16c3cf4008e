/*
 * Hosts a single WebView that shows the app's web pages, with a welcome image on top for about two
 * seconds before the first page is revealed and an update check starts. Work that starts on other
 * threads (timers, uploads, the JavaScript bridge) reaches the UI only by posting a message to
 * mainHandler, which does the view work on the main thread. Pages reach native jobs through an
 * "android" bridge, which forwards to JsTool only while the shown page is on page_main's origin. A
 * taken or chosen photo is cropped, read back, uploaded, and the resulting URL is passed to a page
 * JavaScript callback. Beside this, one background thread caches a poster image on external
 * storage, and a repeating task reports the online state while the activity is resumed.
 */
package com.zalneto.fashweky.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.zalneto.fashweky.R;
import com.zalneto.fashweky.common.AppTool;
import com.zalneto.fashweky.common.JsTool;
import com.zalneto.fashweky.common.LoadManager;
import com.zalneto.fashweky.common.MyExitDialog;
import com.zalneto.fashweky.common.MyImgUpload;
import com.zalneto.fashweky.common.MyLoadDialog;
import com.zalneto.fashweky.common.MyOnlineHandler;
import com.zalneto.fashweky.common.MyWebChromeClient;
import com.zalneto.fashweky.common.ScreenParameter;
import com.zalneto.fashweky.common.SoftParameter;
import com.zalneto.fashweky.common.SoftUpdate;
import com.zalneto.fashweky.common.other.sina.SinaAPI;
import com.zalneto.fashweky.common.other.tencent.TencentAPI;
import com.zalneto.fashweky.common.other.wx.WxAPI;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class MainActivity extends Activity{
    
    /**
     * Values for Message.what that mainHandler's switch matches; loadUrl, showToast, showLoad and
     * hideLoad send them so that other threads never touch views directly.
     */
    public static final int MSG_HIDE_WELCOME = 1;
    public static final int MSG_SOFT_UPDATE = 3;
    public static final int MSG_LOADURL = 5;
    public static final int MSG_SHOWLOAD = 7;
    public static final int MSG_HIDELOAD = 8;
    public static final int MSG_TOAST = 10;
    public static final int MSG_SHOWMENU = 11;
    public static final int MSG_HIDEMENU = 12;
    public static final int MSG_SHOWUPLOAD = 14;
    public static final int MSG_HIDEUPLOAD = 15;
    public static final int MSG_SHARE_SINA = 17;
    
    /**
     * Request codes that onActivityResult matches: a taken or chosen photo goes on to cropping,
     * and a crop result is read back and uploaded.
     */
    public static final int REQ_TAKEPHOTO = 1;
    public static final int REQ_CHOOSEPHOTO = 2;
    public static final int REQ_CROP = 3;
    
    private ImageView welcomeIV;
    private WebView webView;
    private JsTool jsTool;
    /**
     * Set when a taken or chosen photo comes back and read again when the crop result arrives, so
     * it links those two results.
     */
    private Uri imgUri;
    /**
     * Stays false until the welcome image is hidden; it blocks a second hide, and onPageStarted
     * checks it so the loading dialog never shows over the welcome image.
     */
    private boolean welcomeIsHide = false;
    /**
     * Volatile because onPageStarted writes it on the main thread while the bridge method reads it
     * on the thread WebView uses for JavaScript calls.
     */
    private volatile String pageUrl; // the page the WebView shows
    
    public String city=null;
    /**
     * Main-looper handler used only for the online-report task, so removeCallbacks(task) affects
     * nothing else.
     */
    private Handler handler = new Handler();
    
    @SuppressLint("HandlerLeak")
    public Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_WELCOME:
                    if (!welcomeIsHide) {
                        hideWelcome();
                        welcomeIsHide = true;
                    }
                    break;
                case MainActivity.MSG_SOFT_UPDATE:
                    // An arg1 of 1 passes true to update; any other value, including the default
                    // 0, passes false.
                    if(msg.arg1 == 1){
                        SoftUpdate.getInstance(MainActivity.this).update(true);
                    }else{
                        SoftUpdate.getInstance(MainActivity.this).update(false);
                    }
                    break;
                case MainActivity.MSG_LOADURL:
                    String url = (String)msg.obj;
                    // A null or empty URL is dropped, so the WebView never gets a blank load.
                    if(url!=null && !"".equals(url)){
                        webView.loadUrl(url);
                    }
                    break;
                case MainActivity.MSG_SHOWLOAD:
                    // obj is null when showLoad was called with no text, and that null is passed
                    // on as it is.
                    String loadMsg = (String)msg.obj;
                    MyLoadDialog.getInstance(MainActivity.this).showLoad(loadMsg);
                	break;
                case MainActivity.MSG_HIDELOAD:
                	MyLoadDialog.getInstance(MainActivity.this).hideLoad();
                    break;
                case MainActivity.MSG_TOAST:
                    String content_toast = (String) msg.obj;
                    if(content_toast!=null && !"".equals(content_toast)){
                        Toast.makeText(MainActivity.this, content_toast, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MainActivity.MSG_SHARE_SINA:
                	SinaAPI.getInstance(MainActivity.this).doShare();
                    break;
            }
        }
    };
    
    // Reports the online state every five minutes while the activity is active
    private Runnable task = new Runnable() {
        public void run() {
        	// The next run is scheduled before the report is sent, so the 300000 ms chain goes on
        	// until removeCallbacks(task) in onPause or onDestroy breaks it.
        	handler.postDelayed(this, 300000);
            MyOnlineHandler.online(MainActivity.this);
        }
    };
    
    public String callback;
	public String imgFile;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // onResume removes the task and posts it again, so only one copy stays queued.
        handler.post(task);
        // Network and file work runs off the main thread; any failure is only printed.
        new Thread(){
            @Override
            public void run() {
                try {
                    getSDPath();
                } catch (Exception e) {
                	e.printStackTrace();
                }
            }
        }.start();
        
        // All three wrappers are set up before the main page loads and can call them through the
        // bridge.
        TencentAPI.getInstance(this).init();
        WxAPI.getInstance(this).init();
        SinaAPI.getInstance(this).init();
        imgFile = null;
        
        ScreenParameter.init(MainActivity.this);
        SoftParameter.init(MainActivity.this);
        welcomeIV = (ImageView)findViewById(R.id.welcomeIV);
        // Height over width picks the welcome image: 600x400 gives 1.5 and the 400_600 image,
        // 800x480 gives 1.667 and the 480_800 image, 1280x720 gives 1.778 and the 560_1000 image.
        float scale = (float)ScreenParameter.getHeight()/ScreenParameter.getWidth();
        if(scale < 1.6){
            welcomeIV.setImageResource(R.drawable.welcome_400_600);
        }else if(scale > 1.75){
            welcomeIV.setImageResource(R.drawable.welcome_560_1000);
        }else{
            welcomeIV.setImageResource(R.drawable.welcome_480_800);
        }
        
        webView = (WebView)findViewById(R.id.webView);
        initWebView();
        webView.loadUrl(getString(R.string.page_main));
        if(welcomeIsHide){
            this.hideWelcome();
        }else{
            // The timer fires on its own thread, so it only posts MSG_HIDE_WELCOME and the hide
            // runs on the main thread.
            new Timer().schedule(new TimerTask() {
                public void run() {
                	MainActivity.this.mainHandler.sendEmptyMessage(MSG_HIDE_WELCOME);
                }
            }, 2000);
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
    	// Removing the task before posting it keeps a resume right after onCreate from queuing a
    	// second copy.
    	handler.removeCallbacks(task);
    	handler.post(task);
        StatService.onResume(this);
        WxAPI.getInstance(this).loginCB();
    }
    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(task);
        StatService.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // The report chain is stopped and the loading dialog closed before System.exit ends the
        // process.
        handler.removeCallbacks(task);
        MyLoadDialog.getInstance(this).hideLoad();
        System.exit(0);
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Every result goes first to both SDK wrappers, whatever its request code, and is only
    	// then checked against the photo codes.
    	TencentAPI.getInstance(this).onActivityResult(requestCode, resultCode, data);
    	SinaAPI.getInstance(this).authorizeCallBack(requestCode, resultCode, data);
    	if (resultCode == RESULT_OK) {
    		if (requestCode == REQ_TAKEPHOTO) {
    			MyImgUpload myImgUpload = MyImgUpload.getInstance(this);
    			// The camera wrote to myImgUpload.imgFile, and that file becomes the crop source
    			// with the upload's aspect and output sizes.
    			imgUri = Uri.fromFile(new File(myImgUpload.imgFile));
    			AppTool.openCropActivity(this, imgUri, myImgUpload.aspectX,myImgUpload.aspectY, myImgUpload.outputX,myImgUpload.outputY);
    		} else if (data != null && requestCode == REQ_CHOOSEPHOTO) {
				MyImgUpload myImgUpload = MyImgUpload.getInstance(this);
    			// For a chosen photo the picker's own URI is cropped.
    			imgUri = data.getData();
    			AppTool.openCropActivity(this, imgUri, myImgUpload.aspectX,myImgUpload.aspectY, myImgUpload.outputX,myImgUpload.outputY);
    		} else if (data != null && requestCode == REQ_CROP) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
				    final MyImgUpload myImgUpload = MyImgUpload.getInstance(this);
				    Bitmap bitmap = null;
					try {
						// The picture is read back from imgUri, the URI given to the crop step;
						// the extras bundle is only tested for null.
						bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imgUri);
					} catch (Exception e) {
						e.printStackTrace();
					}
					final Bitmap tempBitmap = bitmap;
					if(bitmap!=null){
					    // Upload and parsing run on a new thread; showLoad, hideLoad and loadUrl
					    // go through mainHandler, which is why they can be called from here.
					    new Thread() {
	    					public void run() {
	    						showLoad("正在上传...");
	    						String response = LoadManager.uploadImg(getString(R.string.url_uploadimage), tempBitmap);
	    						// Stays empty unless the reply parses and has success true with a
	    						// result, so the page callback gets "" on any failure; for
	    						// example, {"success":true,"result":"u.jpg"} yields "u.jpg".
	    						String imgUrl = "";
	    						try {
	    							JSONObject jo = new JSONObject(response);
	    							boolean success = jo.getBoolean("success");
	    							if(success && jo.has("result")){
	    								imgUrl = jo.getString("result");
	    							}
	    						} catch (Exception e) {}
	    						hideLoad();
	    						// A JS string literal; % is escaped too, as a javascript: url is percent-decoded
	    						loadUrl("javascript:" + myImgUpload.callback + "(" + JSONObject.quote(imgUrl).replace("%", "\\u0025") + ")");
	    					};
					    }.start();
					}
				}
    		}
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    @Override
    public void onBackPressed() {
        // On a main-page URL, back is passed to the page's own handler; on any other URL the main
        // page is reloaded; with no WebView or no URL the exit dialog is shown.
        if (webView != null) {
            String url = webView.getUrl();
            if (url != null) {
                if (url.startsWith(getString(R.string.page_main))) {
                    webView.loadUrl("javascript:$PageHandler.pageBack()");
                } else {
                    webView.loadUrl(getString(R.string.page_main));
                }
            } else {
                MyExitDialog.alert(this);
            }
        } else {
            MyExitDialog.alert(this);
        }
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        
        webView.requestFocus();
        // Cached resources are used even when stale, and the network is used only for what is
        // missing.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(false);
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        
        jsTool = new JsTool(this);
        // only pages of page_main's origin may call native jobs
        Uri main = Uri.parse(getString(R.string.page_main));
        final String origin = main.getScheme() + "://" + main.getEncodedAuthority() + "/";
        webView.addJavascriptInterface(new Object () {
          public String invokeMethod(String methodName, String arguments) {
              // Reads the volatile field once, so the null test and the prefix test see the same
              // value.
              String url = pageUrl;
              if (url == null || !url.startsWith(origin)) {
                  // Pages from any other origin, or a call before any page has started, get an
                  // empty string and no job runs.
                  return "";
              }
              return jsTool.invokeMethod(methodName, arguments);
          }
        }, "android");
        
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded when loading starts, before the new page's scripts can call the bridge,
                // so the origin check applies to the new URL.
                pageUrl = url;
                // Local file pages and loads during the welcome image show no dialog;
                // onPageFinished hides it in every case.
                if(welcomeIsHide && !url.startsWith("file://")){
                    MyLoadDialog.getInstance(MainActivity.this).showLoad();
                }
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                MyLoadDialog.getInstance(MainActivity.this).hideLoad();
            }
        });

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches are forwarded to the activity; returning true would keep the event from
                // the WebView.
                return MainActivity.this.onTouchEvent(event);
            }
        });
    }

    private void hideWelcome(){
        welcomeIV.setVisibility(View.GONE);
        welcomeIV.destroyDrawingCache();
        // Leaving full screen and starting the update check both wait until the welcome image is
        // gone.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        SoftUpdate.getInstance(this).update(true);
    }
    
    public void moveToPage(String pageName){
        if(pageName!=null && !"".equals(pageName)){
            // Goes through loadUrl, so it can be called from any thread.
            loadUrl("javascript:$PageHandler.moveToPage(\"" + pageName + "\");");
        }
    }
    
    /**
     * Callable from any thread: the URL is posted to mainHandler, which does the load; null or
     * empty input is ignored.
     */
    public void loadUrl(String url) {
        if(url!=null && !"".equals(url)){
            Message m = new Message();
            m.what = MainActivity.MSG_LOADURL;
            m.obj = url;
            mainHandler.sendMessage(m);
        }
    }
    
    public void showToast(String text) {
        if(text!=null && !"".equals(text)){
            Message m = new Message();
            m.what = MainActivity.MSG_TOAST;
            m.obj = text;
            mainHandler.sendMessage(m);
        }
    }
    
    /**
     * Null or empty text sends a message with no obj, so the dialog is shown without a custom
     * message.
     */
    public void showLoad(String msg) {
        if(msg!=null && !"".equals(msg)){
            Message m = new Message();
            m.what = MainActivity.MSG_SHOWLOAD;
            m.obj = msg;
            mainHandler.sendMessage(m);
        }else{
        	mainHandler.sendEmptyMessage(MSG_SHOWLOAD);
        }
    }
    
    
    public void hideLoad() {
    	mainHandler.sendEmptyMessage(MSG_HIDELOAD);
    }

    public void keyUp(){
        InputMethodManager iMM  = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Toggles the keyboard; HIDE_NOT_ALWAYS means a keyboard opened explicitly by the user is
        // not hidden by this call.
        iMM.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    public void keyDown(){
        // peekDecorView returns null while the window has no decor view yet, and then there is no
        // token to hide the keyboard with.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    
    // Fetches the current poster image and caches it in /poster on external storage,
    // replacing any previously cached poster
    public String getSDPath() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(getString(R.string.url_posterimage));
        HttpResponse responseContent = client.execute(get);
        HttpEntity entity = responseContent.getEntity();
        String response = EntityUtils.toString(entity, "UTF-8");
        String imgUrl = "";
        if(response!=null && !"".equals(response)){
            int i1 = response.indexOf("(");
            int i2 = response.lastIndexOf(")");
            if(i1>-1 && i2>i1){
                String result = response.substring(i1+1,i2);
                try{
                    JSONObject jo = new JSONObject(result);
                    if(jo.has("success") && jo.getBoolean("success")){
                        result = jo.getString("result");
                        JSONObject json = new JSONObject(result);
                        imgUrl = json.getString("imgUrl");
                    }
                }catch (Exception e) {}
            }
        }
        // Any parse failure or missing field leaves imgUrl empty, and nothing is fetched or
        // written.
        if(imgUrl!=null && !imgUrl.equals("")){
            Bitmap bitmap = LoadManager.loadNetBitMap(imgUrl);
            if (bitmap == null) {
                return "";
            }
            int last = imgUrl.lastIndexOf("/");
            String picName = imgUrl.substring(last+1);
            
            File sdcardDir = Environment.getExternalStorageDirectory();  
            String path = sdcardDir.getPath()+"/poster";
            File file = new File(path);

            if (!file.exists())  
                file.mkdir();  
            File file1 = new File(path+"/"+picName);
            // If a file of that name is already cached the method stops; otherwise every file in
            // the folder is deleted first, so only the newest poster is kept.
            if(!file1.exists()){
                File[] files = file.listFiles();  
                for (File f : files) {
                	f.delete();
                }
            }else{
            	return "";
            }
            
            File newFile = new File(path, picName);  
            FileOutputStream out;
            try {
                out = new FileOutputStream(newFile);
                // The poster is stored as JPEG at quality 90, whatever its format on the server.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);  
                out.flush();
                out.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
        }
        return "";
    }

}
