/*
 * Holds a request to be sent over the network together with a cached response, set once through
 * the constructor and readable through the public final fields or the matching getters.
 */
package app.cache.pair;

import http.HttpRequest;
import http.HttpResponse;

/**
 * 网络请求与缓存响应的组合
 */
public final class RequestCachePair {
    public final HttpRequest networkRequest;
    public final HttpResponse cacheResponse;

    public RequestCachePair(HttpRequest networkRequest, HttpResponse cacheResponse) {
        this.networkRequest = networkRequest;
        this.cacheResponse = cacheResponse;
    }

    public final HttpResponse getCacheResponse() {
        return cacheResponse;
    }

    public final HttpRequest getNetworkRequest() {
        return networkRequest;
    }
}
