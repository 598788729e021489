/*
 * An immutable pair of a success flag and a message; the constructor takes the message first.
 */
package app.auth;

public class ApiResult {
    public final boolean success;
    public final String message;

    public ApiResult(String message, boolean success) {
        this.success = success;
        this.message = message;
    }
}
