package com.wp.lexun.util.http;

/**
 * 请求参数，沿用 android-async-http 的实现
 */
public class RequestParams extends com.loopj.android.http.RequestParams {
}
