/*
 * Runs each added request as a task on a fixed thread pool. A task posts onPreExecute, calls
 * prepare, posts onNetworking, then posts either the parsed response or the error. It posts finish
 * last after either outcome, so onFinish and the finish callback follow the result.
 */
package com.ralvatia.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each request on a worker thread and posts its callbacks through the Delivery.
 */
public class RequestQueue {
	private final Network mNetwork;
	private final Delivery mDelivery;
	private final ExecutorService mExecutor;

	public RequestQueue(Network network, int threadPoolSize, Delivery delivery) {
		mNetwork = network;
		mDelivery = delivery;
		mExecutor = Executors.newFixedThreadPool(threadPoolSize);
		// The network needs the delivery to post retries and, through handleResponse, download
		// progress.
		network.setDelivery(delivery);
	}

	public void add(Request<?> request) {
		mExecutor.execute(() -> perform(request));
	}

	private void perform(Request<?> request) {
		mDelivery.postPreExecute(request);
		try {
			request.prepare();
			mDelivery.postNetworking(request);
			mDelivery.postResponse(request, request.parseNetworkResponse(mNetwork.performRequest(request)));
		} catch (NetroidError error) {
			mDelivery.postError(request, error);
		} catch (RuntimeException e) {
			// A runtime exception from the request or the network still reaches the listener,
			// wrapped as the error's cause.
			mDelivery.postError(request, new NetroidError(e));
		}
		mDelivery.postFinish(request);
	}
}
