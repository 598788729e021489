/*
 * Callback contract that hands either an HttpResponse or a failure message.
 */
package top.ralravex.script.js.Interface;

import http.HttpResponse;

public interface HttpCallback {
    void success(HttpResponse response);
    void fail(String message);
}
