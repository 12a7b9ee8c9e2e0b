package com.wp.lexun.util.http;

/**
 * 异步HTTP客户端，沿用 android-async-http 的实现
 */
public class AsyncHttpClient extends com.loopj.android.http.AsyncHttpClient {
}
