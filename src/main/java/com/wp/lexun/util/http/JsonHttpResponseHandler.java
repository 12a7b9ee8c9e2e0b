package com.wp.lexun.util.http;

/**
 * JSON 响应回调，沿用 android-async-http 的实现
 */
public class JsonHttpResponseHandler extends com.loopj.android.http.JsonHttpResponseHandler {
}
