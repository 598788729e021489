package app.request;

import java.util.ArrayList;

/**
 * Result of loading the membership pack list: items holds the PackageItem rows, empty on failure.
 */
public final class RequestResult {
    public final boolean result;
    public final String message;
    public final ArrayList items;

    public RequestResult(boolean result, String message, ArrayList items) {
        this.result = result;
        this.message = message;
        this.items = items;
    }
}
