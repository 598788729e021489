/*
 * Keeps a separate value for each thread, because SimpleDateFormat holds mutable state and must
 * not be shared between threads. The kind fixed at construction picks which value initialValue
 * builds the first time a thread calls get.
 */
package http.internal;

import java.text.SimpleDateFormat;
import java.util.Locale;

import ui.dispatch.TimeoutUtils;

/** Per-thread value: a strict GMT HTTP-date formatter for kind 0, otherwise a zero long. */
public final class HttpDateThreadLocal extends ThreadLocal {
    public final int kind;

    public HttpDateThreadLocal(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object initialValue() {
        switch (kind) {
            case 0: {
                SimpleDateFormat format =
                        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields such as day 32 instead of
                // rolling them into the next month.
                format.setLenient(false);
                // Formats and parses in GMT, matching the literal GMT in the pattern, rather than
                // in the device time zone.
                format.setTimeZone(TimeoutUtils.GMT_TIME_ZONE);
                return format;
            }
            default:
                return 0L;
        }
    }
}
