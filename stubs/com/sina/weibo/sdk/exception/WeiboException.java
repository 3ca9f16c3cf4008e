// Stand-in for the Weibo SDK (the Weibo app and service are not here): a failed request; its message is the service's answer.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

    public WeiboException(String message) {
        super(message);
    }
}
