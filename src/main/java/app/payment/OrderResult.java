package app.payment;

/**
 * Reply to an order request: payload is the Alipay order string ("params") for the in-app pay,
 * data the QR content ("qr_code", else "url") for the scan pay.
 */
public final class OrderResult {
    public final String message;
    public final String payload;
    public final String data;
    public final boolean success;

    public OrderResult(String message, String payload, String data, boolean success) {
        this.message = message;
        this.payload = payload;
        this.data = data;
        this.success = success;
    }
}
