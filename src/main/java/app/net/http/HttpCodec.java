/*
 * Interface for one HTTP exchange: create a request body, write, flush and finish the request,
 * read response headers, open the response body, then read trailers. It also covers cancelling and
 * reading a response's reported content length.
 */
package app.net.http;

import F5.F_2;
import F5.S_2;
import F5.W_2;
import F5.X_2;

import V5.H_2;

import java.io.IOException;

public interface HttpCodec {

    Carrier getCarrier();
    V5.F_2 createRequestBody(S_2 request, long contentLength);
    void writeRequest(S_2 request) throws IOException;
    void flushRequest() throws IOException;
    void finishRequest() throws IOException;
    W_2 readResponseHeaders(boolean expectContinue) throws IOException;
    H_2 openResponseBody(X_2 response);
    void cancel();
    long reportedContentLength(X_2 response);

    F_2 trailers();
}
