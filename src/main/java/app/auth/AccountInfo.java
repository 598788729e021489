package app.auth;

/**
 * The signed-in account that login and register return and AccountUtils.saveAccount stores.
 * membershipExpiresAt is in unix seconds, 0 when there is no membership.
 */
public final class AccountInfo {
    public final String token;
    public final String email;
    public final long userId;
    public final String name;
    public final long membershipExpiresAt;

    public AccountInfo(String token, String email, long userId, String name, long membershipExpiresAt) {
        this.token = token;
        this.email = email;
        this.userId = userId;
        this.name = name;
        this.membershipExpiresAt = membershipExpiresAt;
    }
}
