/*
 * Sends a request through the HttpStack. A 2xx response becomes a NetworkResponse whose data comes
 * from the request's own handleResponse, and any other outcome becomes a NetroidError. A socket
 * timeout counts against the request's retry policy, and the request is sent again until the
 * policy throws. Any other IOException ends the request with NoConnectionError.
 */
package com.ralvatia.download;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/**
 * Performs requests through an HttpStack and turns failures into NetroidErrors.
 */
public class BasicNetwork implements Network {
	private final HttpStack mHttpStack;
	private Delivery mDelivery;

	public BasicNetwork(HttpStack httpStack) {
		mHttpStack = httpStack;
	}

	@Override
	public void setDelivery(Delivery delivery) {
		mDelivery = delivery;
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws NetroidError {
		while (true) {
			try {
				HttpResponse httpResponse = mHttpStack.performRequest(request);
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode < 200 || statusCode > 299) {
					NetworkResponse response = new NetworkResponse(EntityUtils.toByteArray(httpResponse.getEntity()), null);
					throw statusCode == 401 || statusCode == 403 ? new AuthFailureError(response) : new ServerError(response);
				}
				return new NetworkResponse(request.handleResponse(httpResponse, mDelivery), null);
			} catch (SocketTimeoutException e) {
				// 超时按重试策略重试
				request.getRetryPolicy().retry(new TimeoutError());
				// Reached only when retry did not throw, so the listener hears onRetry before the
				// loop sends the request again.
				mDelivery.postRetry(request);
			} catch (IOException e) {
				throw new NoConnectionError(e);
			}
		}
	}
}
