/*
 * Receives an OkHttp Response on success or an error message on failure.
 */
package top.ralravex.script.js.interfaces;

import okhttp3.Response;

/**
 * HTTP 请求回调接口
 */
public interface HttpCallback {
    void success(Response response);
    void fail(String error);
}
