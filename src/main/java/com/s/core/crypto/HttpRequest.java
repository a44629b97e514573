/*
 * Sends one GET or POST through AsyncHttpClient and reports the body text or the failure to an
 * HttpCallback. When a request to the current API base URL fails, SdkConfig is switched to the
 * next spare URL. The first later success on that URL reports it and clears the spare flag. A
 * private key can be stored on the request for a listener that decrypts the reply.
 */
package com.s.core.crypto;

import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.s.core.common.Logger;
import com.s.core.common.SdkConfig;
import com.s.core.notification.SNotificationCenter;
import com.sy.framework.SYSDK;

import java.util.Map;

import org.apache.http.Header;

public class HttpRequest {
	
	public int httpMethod;
	public String url;
	public Map<String,String> params;
	public HttpCallback listener;
	/**
	 * Kept for a wrapping listener that decrypts the response; clearPrivateKey drops it once it
	 * has been used.
	 */
	private String privateKey;
	/**
	 * A client set before execute is reused, otherwise one is created; RequestSender assigns a
	 * single shared client.
	 */
	public AsyncHttpClient client;
	public RequestHandle handle;
	
	public HttpRequest() {
		
	}
	
	public HttpRequest(int httpMethod, String url,Map<String,String> params,HttpCallback listener) {
		this.httpMethod=httpMethod;
		this.url=url;
		this.params=params;
		this.listener=listener;
	}
	
	public void setListener(HttpCallback listener) {
		this.listener=listener;
	}
	
	public void setPrivateKey(String key) {
		this.privateKey=key;
	}
	
	public String getPrivateKey() {
		return privateKey;
	}
	
	public void clearPrivateKey() {
		this.privateKey=null;
	}
	
	public void execute() {
		if (client == null) {
			client = new AsyncHttpClient();
		}
		// Every execute sets the 30000 ms timeout, so a shared client gets it again each time.
		client.setTimeout(30000);
		
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Logger.info(String.format("onSuccess----url:%s  \nstatusCode:%d  \nresponse:%s",
						url,statusCode,(responseBody!=null ? new String(responseBody) : "")));
				// The listener is read when the response arrives, so calling release before then
				// suppresses the callback.
				if (listener != null) {
					listener.onSuccess((responseBody!=null ? new String(responseBody) : null));
				}
				// Only while spare mode is on: a success on a URL containing the current API URL
				// reports that URL and leaves spare mode.
				if(SdkConfig.getInstance().isUsingSpareURL()){
					if(!TextUtils.isEmpty(url) && url.contains(SdkConfig.getInstance().getApiURL())){
						SYSDK.getInstance().reportNetworkData(SdkConfig.getInstance().getApiURL());
						SdkConfig.getInstance().setUsingSpareURL(false);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Logger.error(String.format("onFailure----url:%s  \nstatusCode:%d  \nerrorResponse:%s  \ne:%s",
						url,statusCode,(responseBody!=null ? new String(responseBody) : ""),(error!=null ? error.toString() : "")));
				if (listener != null) {
					listener.onFailure(statusCode,(error!=null ? error.getMessage() : "Unknown error"));
				}
				retrySpareUrl(url);
			}
		};
		
		RequestParams requestParams = new RequestParams(params);
		// 1 sends a GET and 2 sends a POST; any other value sends nothing and leaves handle unset,
		// so cancel then returns false.
		switch (httpMethod) {
		case 1:
			handle = client.get(url, requestParams, responseHandler);
			break;
		case 2:
			handle = client.post(url, requestParams, responseHandler);
			break;
		}
	}
	
	/**
	 * 取消本次请求
	 */
	public boolean cancel(){
		// Only an unfinished request is cancelled; the return value tells whether the handle now
		// counts as cancelled.
		if(null!=handle&& !handle.isFinished()){
			handle.cancel(true);
			return handle.isCancelled();
		}else{
			return false;
		}
	}

	/**
	 * 释放内存
	 */
	public void release() {
		cancel();
		listener=null;
	}

	private void retrySpareUrl(String curUrl){
		try {
			// With two spare URLs and index 0, a failure on the API base sets the API URL to
			// spare[0], posts "spare_url_changed" with 0 and stores 1. The next failure moves to
			// spare[1]; at index 2 the rotation stops.
			if(SdkConfig.getInstance().isSpareURLEnabled() && SdkConfig.getInstance().getSpareURLs()!=null && SdkConfig.getInstance().getSpareURLs().length>0){
				if(curUrl.startsWith(SdkConfig.getInstance().getApiURL())){
					int index = SdkConfig.getInstance().getSpareURLIndex();
					if(SdkConfig.getInstance().getSpareURLs().length>0 && index< SdkConfig.getInstance().getSpareURLs().length){
						SdkConfig.getInstance().setUsingSpareURL(true);
						//更换API接口URL
						SdkConfig.getInstance().setApiURL(SdkConfig.getInstance().getSpareURLs()[index]);
						SNotificationCenter.getInstance().post("spare_url_changed", index);
						SdkConfig.getInstance().setSpareURLIndex(index+1);
					}
				}
			}
		} catch (Exception e) {
			// Any exception, e.g. from a null curUrl, is printed instead of reaching the response
			// handler.
			e.printStackTrace();
		}
	}
	
}
