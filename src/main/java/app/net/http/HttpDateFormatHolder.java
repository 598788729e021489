/*
 * ThreadLocal that gives each thread its own value, chosen by type, on that thread's first get.
 * SimpleDateFormat is not thread-safe, so one instance per thread avoids shared parsing state.
 */
package app.net.http;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class HttpDateFormatHolder extends ThreadLocal {
    public final int type;

    public HttpDateFormatHolder(int type) {
        this.type = type;
    }

    // Type 0 holds a strict GMT date format; any other type starts at 0L.
    @Override
    public final Object initialValue() {
        int type = this.type;
        switch (type) {
            case 0:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // With lenient parsing off, out-of-range fields such as day 32 are rejected
                // instead of rolled over.
                simpleDateFormat.setLenient(false);
                simpleDateFormat.setTimeZone(G5.h_2.b);
                return simpleDateFormat;
            default:
                return 0L;
        }
    }
}
