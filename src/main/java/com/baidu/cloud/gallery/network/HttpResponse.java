package com.baidu.cloud.gallery.network;

/**
 * Result of an HttpRequest. error is 0 on success, the server's err_code otherwise, and 1000
 * when no answer came back (rst is null).
 */
public class HttpResponse {

    public int error;
    public String errorMsg;

    public HttpResponse(byte[] rst, Object tag) {
        if (rst == null) {
            error = 1000; // network failure
        }
    }
}
