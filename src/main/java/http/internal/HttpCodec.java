/*
 * Declares the codec for one HTTP exchange: writing request headers and a request body sink of a
 * given length, flushing and finishing the request, then reading response headers, body, reported
 * length and trailers, and cancelling. getCarrier links the codec to the connection it runs on.
 */
package http.internal;

import http.Headers;
import http.HttpResponse;
import http.Request;
import http.ResponseBuilder;

import stream.CoroutineScope;
import stream.RequestSink;

import java.io.IOException;

public interface HttpCodec {
    CoroutineScope openResponseBody(HttpResponse response);

    RequestSink createRequestBody(Request request, long contentLength);

    long reportedContentLength(HttpResponse response);

    ConnectionCarrier getCarrier();

    void cancel();

    void writeRequestHeaders(Request request) throws IOException;

    ResponseBuilder readResponseHeaders(boolean expectContinue) throws IOException;

    void flushRequest() throws IOException;

    void finishRequest() throws IOException;

    Headers readTrailers();
}
