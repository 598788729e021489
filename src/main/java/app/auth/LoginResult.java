/*
 * Adds the account session to an ApiResult; this constructor takes success before message, the
 * reverse of the parent.
 */
package app.auth;

public final class LoginResult extends ApiResult {
    public final AccountInfo session;

    public LoginResult(boolean success, String message, AccountInfo account) {
        super(message, success);
        session = account;
    }
}
