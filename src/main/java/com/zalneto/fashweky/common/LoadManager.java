/*
 * Static helpers that load data: a local file as UTF-8 text, a bitmap over HttpURLConnection, GET
 * and multipart POST requests through Apache HttpClient, and two XmlPullParser readers that turn
 * server XML into a message list or a SoftInit. The string-returning HTTP methods return the body
 * only for status 200 and null for any other status; their exceptions are caught, so a failure
 * shows up as null rather than as a thrown error. None of them change threads, so on Android the
 * network ones must be called off the main thread.
 */
package com.zalneto.fashweky.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 数据加载类
 *
 */
public class LoadManager {

    /**
     * 取得本地文件
     *
     * @param filePath
     * @return
     */
    public static String loadLocalFile(String filePath) {
        // A missing file, or any read error, gives an empty string.
        String data = "";

        File file = new File(filePath);
        if (file.exists()) {
            FileInputStream fileIS = null;
            try {
                fileIS = new FileInputStream(file);
                // The buffer is sized from available(), which for a local file is the remaining
                // length, and is filled by a single read.
                int length = fileIS.available();
                byte[] buff = new byte[length];
                fileIS.read(buff);
                data = new String(buff, 0, length, "utf8");
                fileIS.close();
            } catch (Exception e) {
                data = "";
            } finally {
                if (fileIS != null) {
                    try {
                        fileIS.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return data;
    }

    /**
     * 获取网络数据
     *
     * @param url
     * @return
     */
    public static Bitmap loadNetBitMap(String url) {
        Bitmap bmp = null;
        InputStream is = null;
        try {
            URL myFileUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) myFileUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            is = conn.getInputStream();
            // decodeStream returns null when the bytes are not an image, and any connection error
            // also leaves bmp null; LoadImage checks for neither and relies on the exception from
            // using the null bitmap.
            bmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        return bmp;
    }

    /**
     * 获取网络上xml数据
     *
     * @param urlpath
     * @return
     */
    public static String loadNetXml(String urlpath) {
        try {
            HttpParams hp = new BasicHttpParams();
            // Read timeout 2 s and connect timeout 5 s apply only to this request; the other
            // methods use a client with default settings.
            HttpConnectionParams.setSoTimeout(hp, 2000);// 读取超时
            HttpConnectionParams.setConnectionTimeout(hp, 5000);// 连接超时
            HttpClient httpClient = new DefaultHttpClient(hp);
            HttpGet request = new HttpGet(urlpath);

            HttpResponse response = httpClient.execute(request);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * 上传图片
     *
     * @param url
     * @param img
     * @return
     */
    public static String uploadImg(String url, Bitmap img) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpContext localContext = new BasicHttpContext();

            HttpPost httpPost = new HttpPost(url);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The bitmap is re-encoded as JPEG at quality 100 and sent as the only part, named
            // "file" with file name temp.jpg.
            img.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            byte[] data = bos.toByteArray();

            entity.addPart("file", new ByteArrayBody(data, "temp.jpg"));

            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost, localContext);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Http请求
     *
     * @param url
     * @param parm
     * @return
     */
    public static String httpPost(String url, Map<String, String> parm) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(url);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            // Each map entry becomes a UTF-8 text part, e.g. {"uid":"7"} sends one form field
            // uid=7; a null map throws inside the try, so the method returns null.
            Set<String> parmKey = parm.keySet();
            Iterator<String> it = parmKey.iterator();
            String key = null;
            while (it.hasNext()) {
                key = it.next();
                entity.addPart(key, new StringBody(parm.get(key), Charset.forName("utf8")));
            }
            httpPost.setEntity(entity);

            HttpResponse response = httpClient.execute(httpPost);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * Http请求
     *
     * @param url
     * @return
     */
    public static String httpGet(String url) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpGet httpGet = new HttpGet(url);
            // No timeouts are set here, unlike loadNetXml.
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                return EntityUtils.toString(response.getEntity());
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * 解析消息
     *
     * @param xmlStr
     * @return
     */
    public static Map<String, Object> parseMsg(String xmlStr) {
        if (xmlStr == null) {
            return null;
        }
        // The result is a map with the single key "msg" holding the list, e.g. two complete <msg>
        // blocks give a list of two.
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            List<MyMsg> msgL = new ArrayList<MyMsg>();
            MyMsg myMsg = null;
            int tType = 0;
            // Single pass over the events: a <messageId> start creates a new MyMsg and takes its
            // text as the id, <content> fills that message once any messageId has been seen, and
            // the </msg> end tag adds it to the list.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("msg".equals(xmlPullParser.getName())) {
                            // Reset so that a <msg> with no messageId adds nothing at its end tag.
                            myMsg = null;
                        } else if ("messageId".equals(xmlPullParser.getName())) {
                            myMsg = new MyMsg();
                            myMsg.setMessageId(xmlPullParser.nextText().trim());
                            // tType stays 1 for the rest of the parse, so a later <msg> with
                            // content but no messageId reaches setContent with myMsg null; that
                            // exception is caught and the whole result becomes null.
                            tType = 1;
                        } else if ("content".equals(xmlPullParser.getName())
                                && tType == 1) {
                            myMsg.setContent(xmlPullParser.nextText().trim());
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if ("msg".equals(xmlPullParser.getName())) {
                            if (myMsg != null) {
                                msgL.add(myMsg);
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
            map.put("msg", msgL);
            return map;
        } catch (Exception e) {}
        return null;
    }

    /**
     * 解析init
     *
     * @param xmlStr
     * @return
     */
    public static SoftInit parseSoftInit(String xmlStr) {
        // Null or empty input gives null, and so does any parse or decode error.
        if (xmlStr == null || xmlStr.equals("")) {
            return null;
        }
        SoftInit softInit = new SoftInit();
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(new StringReader(xmlStr));
            int eventType = xmlPullParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        String tagName = xmlPullParser.getName();
                        if (tagName != null) {
                            if (tagName.equals("img")) {
                                // The text of <img> and <upd> is trimmed and URL-decoded as GBK,
                                // e.g. "a%20b" becomes "a b"; other tags are ignored, and if a tag
                                // repeats, the last one wins.
                                softInit.setImg(URLDecoder.decode(
                                        xmlPullParser.nextText().trim(), "gbk"));
                            } else if (tagName.equals("upd")) {
                                softInit.setUpd(URLDecoder.decode(
                                        xmlPullParser.nextText().trim(), "gbk"));
                            }
                        }
                        break;
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            softInit = null;
        }

        return softInit;
    }
}
