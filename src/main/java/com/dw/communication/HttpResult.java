package com.dw.communication;

import java.net.URL;

/**
 * What one log upload request got back: the HTTP status code, the address it was redirected to
 * (null when none) and the wait the backend asked for before the next request.
 */
public final class HttpResult {
    public final int code;
    public final URL redirectUrl;
    public final long nextRequestMillis;

    public HttpResult(int code, URL redirectUrl, long nextRequestMillis) {
        this.code = code;
        this.redirectUrl = redirectUrl;
        this.nextRequestMillis = nextRequestMillis;
    }
}
