/*
 * An HttpRequest rebuilt from a cache row, carrying its row id and retry count.
 */
package com.s.core.crypto;

public class CachedRequest extends HttpRequest {
	
	public String requestId;
	public int retryCount;
	
	@Override
	public void setListener(HttpCallback listener) {
		this.listener=listener;
	}

}
