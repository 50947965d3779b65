/*
 * Contract for executing a request and returning the raw HTTP response.
 */
package com.ralvatia.download;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface HttpStack {

    public HttpResponse performRequest(Request<?> request) throws IOException,AuthFailureError;

}
