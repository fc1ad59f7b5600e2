package com.talvitix.chevrolet.async;

/**
 * Receives the response code, the response body and the URL that was requested.
 */
public interface HttpCallback {
	public void callback(int code, String data, String url);
}
