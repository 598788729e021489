package top.ralravex.script.js.interfaces;

import H5.X_2;

/**
 * HTTP 请求回调接口
 */
public interface HttpCallback {
    void success(X_2 response);
    /**
     * Failures arrive as a plain message string; no exception or response object is passed.
     */
    void fail(String error);
}
