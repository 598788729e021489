/*
 * Mutable holder for a payment result code and return URL, with plain getters and setters over
 * public fields.
 */
package payment;

public final class ReturnResult {
    public String resultCode;
    public String returnUrl;

    public String getResultCode() {
        return resultCode;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }
}
