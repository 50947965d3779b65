package com.ralvatia.download;

/**
 *  Indicates that there was a server error.
 */
@SuppressWarnings("serial")
public class ServerError extends NetroidError {
    public ServerError(NetworkResponse networkResponse) {
        super(networkResponse);
    }

    public ServerError() {
    }
}
