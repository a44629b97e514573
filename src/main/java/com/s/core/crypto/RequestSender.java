/*
 * Builds signed requests to the server and encrypts them when possible. sendSignedRequest
 * optionally adds device and app fields, then adds stime, an stoken hash over the sorted
 * parameters, and the channel. If the app metadata holds a serverPublicKey, RequestCrypto replaces
 * every parameter with its encrypted form and returns a private key. That key is stored on the
 * HttpRequest, and the listener is wrapped to decrypt the reply. buildApiRequest builds the URL
 * from the current API base each time, so it follows spare-URL switches made by HttpRequest.
 */
package com.s.core.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.s.core.common.Hasher;
import com.s.core.common.Logger;
import com.s.core.common.ParamMap;
import com.s.core.common.SdkConfig;
import com.s.core.common.SdkInfo;
import com.s.core.device.DeviceIds;
import com.s.core.device.DeviceInfo;
import com.s.core.plugin.SPluginManager;
import com.s.core.plugin.platform.PlatformPlugin;

import java.util.Map;

public final class RequestSender {
	
	/**
	 * One client serves every request sent from here.
	 */
	private static AsyncHttpClient httpClient = new AsyncHttpClient();
	
	public static HttpRequest sendRequest(Context context,int httpMethod,String url,HttpCallback httpCallback,boolean isShowImei){
		return sendSignedRequest(context,httpMethod,url,null,httpCallback, isShowImei);
	}
	
	public static HttpRequest sendSignedRequest(Context context,int httpMethod,String url,Map<String,String> requestParams,HttpCallback httpCallback, boolean isShowImei){
		ParamMap paramMap = new ParamMap(requestParams);
		
		/* =====设备参数===== */
		if (isShowImei) {
			DeviceInfo deviceInfo = new DeviceInfo(context);
			paramMap.add("vcode", deviceInfo.getVersionCode() + "");
			paramMap.add("vname", deviceInfo.getVersionName());
			paramMap.add("app_identifier", deviceInfo.getAppIdentifier());
			paramMap.add("app_name", deviceInfo.getAppName());
			paramMap.add("chid", deviceInfo.getChannelId());
			// A PlatformPlugin is required here; without one a RuntimeException is thrown before
			// anything is sent.
			PlatformPlugin pPlugin = (PlatformPlugin) SPluginManager.getInstance().getPluginByClass(PlatformPlugin.class);
			if (pPlugin == null) {
				throw new RuntimeException("获取平台实例为空");
			}
			paramMap.add("vcc", pPlugin.getPlatformSDKVersion());
			paramMap.add("vhc", SdkInfo.getSDKVersion());
			paramMap.add("os_platform", SdkInfo.getOsPlatform());
			DeviceIds deviceIds = new DeviceIds(context);
			paramMap.add("udid", deviceIds.getUdid());
			String imei = "";
			// The IMEI is read only at SDK level P or higher and when device ids are not disabled;
			// a blank or placeholder value is replaced by the udid.
			if (!SdkConfig.getInstance().isDeviceIdDisabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				imei = deviceIds.getImei();
			}
			if (imei.equals("") || imei.equals("00000000-0000-0000-0000-000000000000"))
				imei = deviceIds.getUdid();
			paramMap.add("imei", imei);
			if (!TextUtils.isEmpty(deviceIds.getAaid()))
				paramMap.add("aaid", deviceIds.getAaid());
			if (!TextUtils.isEmpty(deviceIds.getVaid()))
				paramMap.add("vaid", deviceIds.getVaid());

			paramMap.add("device", Build.MODEL);
			paramMap.add("os_platform", SdkInfo.getOsPlatform());
			paramMap.add("os_vname", Build.VERSION.RELEASE);
			paramMap.add("os_vcode", Build.VERSION.SDK_INT + "");
			paramMap.add("resolution", deviceIds.getResolution("*"));
			paramMap.add("net_env", deviceIds.getNetEnv());
			paramMap.add("os_brand", Build.BRAND);
			paramMap.add("debug", SdkConfig.getInstance().isDebug() ? "1" : "0");
			paramMap.add("lang", SdkConfig.getInstance().getLanguage());

			// Platform-specific fields are added after the fixed device fields.
			paramMap.addAll(pPlugin.getPlatformInfo());
		}
		
		/* =====STOKEN===== */
		String stime = System.currentTimeMillis() + "";
		paramMap.add("stime", stime);
		ParamMap sortedParams = new ParamMap(paramMap.sortedMap());
		String stoken = Hasher.hash(sortedParams.toQueryString() + Hasher.hash(SdkConfig.getInstance().getAppConfig().appId + stime));
		paramMap.add("stoken", stoken);
		paramMap.add("channel", SdkConfig.getInstance().getChannel());
		
		boolean isEncryption = false;
		String privateKey = null;
		try {
			// Any exception in this block is logged, and the request then goes out with its plain
			// fields and the caller's own listener.
			String serverPublicKey = SdkConfig.getInstance().getMetaData(context).getString("serverPublicKey");
			if (TextUtils.isEmpty(serverPublicKey)) {
				Logger.info("serverPublicKey为空，跳过参数加密");
			} else {
			Map<String, Object> encryptedData = RequestCrypto.buildEncryptedRequest(paramMap.toMap(), serverPublicKey);

			if (encryptedData != null) {
                Map<String, String> encryptedParams = (Map<String, String>) encryptedData.get("request_params");
                privateKey = (String) encryptedData.get("private_key");
                    // After successful encryption, the encrypted set replaces every plain field,
                    // stoken and channel included.
                    paramMap.clear();
                    paramMap.addAll(encryptedParams);
                isEncryption = true;
                    Logger.info("请求参数已加密");
                }
			}
			
		} catch (Exception e) {
			Logger.error("参数加密异常: " + e.getMessage());
		}
		
		// toMap gives the final fields, plain or encrypted, for the request body or query.
		HttpRequest httpRequest=new HttpRequest(httpMethod, url,paramMap.toMap(), httpCallback);
		if (!TextUtils.isEmpty(privateKey)) {
			httpRequest.setPrivateKey(privateKey);
		}
		// Replaces the client that execute would otherwise create.
		httpRequest.client = httpClient;
		if(isEncryption){
			Logger.info("请求已加密，包装监听器以支持自动解密。");
			// This replaces the callback passed to the constructor, so the caller is reached only
			// through the decrypting wrapper.
			wrapDecryptingListener(httpRequest, httpCallback);
		}else {
			Logger.info("请求未加密，使用原始监听器。");
		}
		
		// Logs the final parameters, so for an encrypted request only the encrypted fields appear.
		Logger.info((1 == httpMethod ? "GET:" : "POST:") + url + "?" + paramMap.toQueryString());
        httpRequest.execute();
		return httpRequest;
	}
	
	/**
	 * 从平台接口调服务器接口
	 */
	public static HttpRequest sendApiRequest(Context context,int httpMethod,String methodName,Map<String,String> requestParams,HttpCallback httpCallback){
		return buildApiRequest(context, httpMethod, methodName, requestParams, httpCallback,true);
	}

	public static HttpRequest buildApiRequest(Context context,int httpMethod,String methodName,Map<String,String> requestParams,HttpCallback httpCallback, boolean isShowImei){
		PlatformPlugin pPlugin = (PlatformPlugin) SPluginManager.getInstance().getPluginByClass(PlatformPlugin.class);
		if (pPlugin == null) {
			throw new RuntimeException("获取平台实例为空");
		}
		
		// The URL is the API base, then app id, "/", method name, "/", platform name; e.g. base B,
		// app 7, method login, platform p gives B7/login/p.
		String url = SdkConfig.getInstance().getApiURL() + SdkConfig.getInstance().getAppConfig().appId + "/" + methodName + "/" + pPlugin.getPlatformName();
		return sendSignedRequest(context,httpMethod,url,requestParams,httpCallback, isShowImei);
	}

	private static void wrapDecryptingListener(final HttpRequest httpRequest,
										final HttpCallback httpCallback) {

		// Every path clears the private key, so each key is used for one reply at most.
		httpRequest.setListener(new HttpCallback() {

			@Override
			public void onSuccess(String response) {
				String privateKey = httpRequest.getPrivateKey();
				// A reply is decrypted only when both a key and a non-empty body exist; otherwise
				// it is passed through unchanged.
				if (!TextUtils.isEmpty(privateKey) && !TextUtils.isEmpty(response)) {
					try {
						Logger.info("收到加密响应, 尝试自动解密...");
						String responseJsonString = RequestCrypto.decryptResponse(response, privateKey);
						httpRequest.clearPrivateKey();
						Logger.info("响应自动解密成功，并回调原监听器");
						httpCallback.onSuccess(responseJsonString);
					} catch (Exception e) {
						httpRequest.clearPrivateKey();
						Logger.error("响应解密失败: " + e.getMessage());
						// A decryption error becomes a failure with code -1003, even though the
						// HTTP call succeeded.
						httpCallback.onFailure(-1003, "Decryption failed: " + e.getMessage());
					}
				} else {
					httpRequest.clearPrivateKey();
					httpCallback.onSuccess(response);
				}
			}

			@Override
			public void onFailure(int errorCode, String error) {
				httpRequest.clearPrivateKey();
				Logger.error("网络请求失败, code=" + errorCode+", msg="+error);
				httpCallback.onFailure(errorCode, error);
			}
		});

	}

}
