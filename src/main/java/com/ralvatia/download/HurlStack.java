/*
 * Runs a request with HttpURLConnection and wraps the result as an Apache HttpResponse for
 * BasicNetwork. The retry policy's timeout serves as both the connect and the read timeout, and
 * every header of the request is added. The entity streams the connection's body and carries its
 * declared length.
 */
package com.ralvatia.download;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;

public class HurlStack implements HttpStack {

	@Override
	public HttpResponse performRequest(Request<?> request) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
		int timeoutMs = request.getRetryPolicy().getCurrentTimeout();
		connection.setConnectTimeout(timeoutMs);
		connection.setReadTimeout(timeoutMs);
		for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
			connection.addRequestProperty(header.getKey(), header.getValue());
		}
		int statusCode = connection.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(new ProtocolVersion("HTTP", 1, 1), statusCode,
				connection.getResponseMessage());
		BasicHttpEntity entity = new BasicHttpEntity();
		// For statuses of 400 and above the body comes from the error stream, because
		// getInputStream throws for them.
		entity.setContent(statusCode < 400 ? connection.getInputStream() : connection.getErrorStream());
		entity.setContentLength(connection.getContentLengthLong());
		response.setEntity(entity);
		return response;
	}
}
