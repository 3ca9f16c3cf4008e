// Stand-in for Baidu's statistics SDK, which is not here: the page-visit calls do no work.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
