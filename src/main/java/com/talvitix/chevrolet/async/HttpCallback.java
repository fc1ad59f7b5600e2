package com.talvitix.chevrolet.async;

/**
 * Receives the server's result code, its message and its Data JSON text.
 */
public interface HttpCallback {
	public void callback(int code, String message, String data);
}
