package com.ralvatia.download;

/**
 * Indicates that the server take too much time.
 */
@SuppressWarnings("serial")
public class TimeoutError extends NetroidError {
}
