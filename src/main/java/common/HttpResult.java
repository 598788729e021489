package common;

import com.google.gson.JsonObject;

/**
 * Outcome of one account-server request: the reply's JSON object, or null with an error text when
 * the body was no JSON object or the request failed.
 */
public final class HttpResult {
    public final JsonObject json;
    public final String error;

    public HttpResult(JsonObject json, String error) {
        this.json = json;
        this.error = error;
    }
}
