package app.coroutine;

import android.content.Context;

import top.ralravex.script.func.KeyValueStore;

/**
 * Wait before another verification code may be requested. The send-code results store the send
 * time under "verify_last_send_" + kind ("register" or "reset") in the account store.
 */
public abstract class CodeCooldown {
    /** Length of the wait after a code was sent, in seconds. */
    public static final int COOLDOWN_SECONDS = 60;

    /**
     * Seconds left of the wait for this kind, rounded up; 0 when no code was sent or the wait is
     * over.
     */
    public static int remainingSeconds(Context context, String kind) {
        Long sentAt = new KeyValueStore(context.getApplicationContext(), "account").getLong("verify_last_send_".concat(kind));
        if (sentAt == null || sentAt <= 0L) {
            return 0;
        }
        long left = COOLDOWN_SECONDS * 1000L - (System.currentTimeMillis() - sentAt);
        if (left <= 0L) {
            return 0;
        }
        return (int) ((left + 999L) / 1000L);
    }
}
