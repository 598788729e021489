package app.coroutine;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;

import app.auth.AccountInfo;
import top.ralravex.script.func.KeyValueStore;

public abstract class AccountUtils {
    public abstract static class ACC {
        private static final String JWT = "acc_jwt";
        private static final String EMAIL = "acc_email";
        private static final String USER_ID = "acc_user_id";
        private static final String NICK = "acc_name";
        private static final String MEMBERSHIP = "acc_membership";
        private static final String MEMBERSHIP_EXPIRES_AT = "acc_membership_expires_at";
        private static final String LOGGED_IN = "acc_logged_in";
    }

    public static long getMembershipExpiresAt(Context context) {
        // A missing value reads as 0, which isMembershipActive treats as no membership.
        Long expiresAt = getAccountStore(context).getLong(ACC.MEMBERSHIP_EXPIRES_AT);
        return expiresAt != null ? expiresAt.longValue() : 0L;
    }

    public static boolean isMembershipActive(Context context) {
        long expiresAt = getMembershipExpiresAt(context);
        // The stored value is in seconds: 100 becomes 100000 ms before comparing with the clock.
        return expiresAt > 0 && expiresAt * 1000L > System.currentTimeMillis();
    }

    public static boolean isLoggedIn(Context context) {
        // Both a non-empty token and a TRUE flag are required; either alone counts as logged out.
        return !TextUtils.isEmpty(getAccountStore(context).getStringSafe(ACC.JWT)) && Boolean.TRUE.equals(getAccountStore(context).getBoolean(ACC.LOGGED_IN));
    }

    public static void logout(Context context) {
        KeyValueStore store = getAccountStore(context);
        // A blank token alone makes isLoggedIn false, whatever the flag holds.
        store.putString(ACC.JWT, "");
        store.containsKey(ACC.LOGGED_IN, false);
    }

    /**
     * Null or empty messages return false. The phrase may appear anywhere in the trimmed message,
     * and true means a logout happened.
     */
    public static boolean handleExpiredLogin(Context context, String message) {
        if (TextUtils.isEmpty(message)) return false;
        String normalized = message.trim();
        if (!"登录已失效".equals(normalized) && !normalized.contains("登录已失效")) return false;
        logout(context.getApplicationContext());
        return true;
    }

    /**
     * A null name is stored as "". Membership is always written as "none", whatever auth holds.
     */
    public static void saveAccount(Context context, AccountInfo auth) {
        KeyValueStore store = getAccountStore(context);
        store.putString(ACC.JWT, auth.token);
        store.putString(ACC.EMAIL, auth.email);
        store.putLong(ACC.USER_ID, auth.userId);
        store.putString(ACC.NICK, auth.name != null ? auth.name : "");
        store.putLong(ACC.MEMBERSHIP_EXPIRES_AT, auth.membershipExpiresAt);
        store.putString(ACC.MEMBERSHIP, "none");
        store.containsKey(ACC.LOGGED_IN, true);
    }

    public static KeyValueStore getAccountStore(Context context) {
        // Opens a new store on the application context on every call, so callers may pass any
        // context.
        return new KeyValueStore(context.getApplicationContext(), "account");
    }

    /**
     * Returns an error message, or null when valid. The address is trimmed before matching.
     */
    public static String validateEmail(String email) {
        if (TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            return "请输入有效邮箱";
        }
        return null;
    }

    /**
     * Valid lengths are 8 to 64 UTF-16 chars inclusive, counted without trimming. Returns null
     * when valid.
     */
    public static String validatePassword(String password) {
        if (TextUtils.isEmpty(password)) return "请输入密码";
        if (password.length() < 8) return "密码至少 8 位";
        if (password.length() > 64) return "密码最多 64 位";
        return null;
    }


}
