// Stand-in for the WeChat SDK (the WeChat app is not here): a request to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    /** The fields that the request carries to WeChat. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
