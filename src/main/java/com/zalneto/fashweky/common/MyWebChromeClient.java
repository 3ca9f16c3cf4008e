package com.zalneto.fashweky.common;

import android.webkit.WebChromeClient;

/**
 * H5页面使用的 WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {
}
