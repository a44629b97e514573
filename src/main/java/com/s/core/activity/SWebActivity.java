/*
 * Shows a web page full-screen inside the app, taking its URL and display options from the
 * launching Intent extras "url", "translucent", "showNavBar", "showBackButton" and "navBarTitle".
 * onCreate builds the whole view tree in code. With the navigation bar, a plain WebView sits below
 * a title bar. Without it, the WebView fills the screen and exposes JsToClient to page scripts as
 * "SJsToClient", and those scripts drive the activity through postMessage actions such as closing,
 * paying or showing a toast. The closeWebView field carries a deferred close request from the
 * script bridge to onResume, and onDestroy tears the WebView down.
 */
package com.s.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s.core.common.SLog;
import com.s.core.common.SUtils;
import com.s.core.common.SdkConfig;
import com.s.core.entity.SAppInfo;
import com.sy.framework.platform.SYSDKPlatform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>内嵌web界面</p>
 */
public final class SWebActivity extends Activity {

    /**
     * Created in one of the two branches of onCreate and set to null at the end of onDestroy, so
     * close() relies on it only while the activity is alive.
     */
    private WebView webView;
    
    /**
     * Set by the "closeWebviewWhenApplicationWillEnterForeground" action and read and cleared in
     * onResume, so the page closes the next time the activity returns to the foreground rather
     * than at once.
     */
    private boolean closeWebView;
    
    @SuppressWarnings("deprecation")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing boolean extras default to false and a missing title to null, but the Intent must
        // carry extras, because the "url" lookup below calls getExtras() directly.
        Intent intent = getIntent();
        boolean isTranslucent = intent.getBooleanExtra("translucent", false);
        boolean showBackButton = intent.getBooleanExtra("showBackButton", false);
        boolean showNavBar = intent.getBooleanExtra("showNavBar", false);
        String navBarTitle = intent.getStringExtra("navBarTitle");
        
        // 隐藏系统的标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏显示，隐藏系统状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        // With an app config, direction 0 locks landscape and any other value locks portrait.
        // Without one, the current orientation is locked in, and if the configuration reports
        // neither landscape nor portrait, nothing is requested.
        SAppInfo appInfo = SdkConfig.getInstance().getAppConfig();
        if (appInfo != null) {
        	 if (appInfo.direction == 0) {
        		 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
             } else {
            	 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
             }
		} else {
			int orientation = this.getResources().getConfiguration().orientation;
	        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	        } else if(orientation == Configuration.ORIENTATION_PORTRAIT) {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        }
		}

        RelativeLayout parentLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams parentParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        parentLayout.setLayoutParams(parentParams);
        // In translucent mode the backdrop is black at half alpha, so whatever lies underneath
        // shows through dimmed; otherwise it is opaque white.
        parentLayout.setBackgroundColor(isTranslucent ? Color.parseColor("#80000000") : Color.WHITE);

        if (showNavBar) {

            final RelativeLayout navigationBar = new RelativeLayout(this);
            // A generated ID is needed because the WebView's BELOW rule refers to the bar by its
            // ID.
            navigationBar.setId(View.generateViewId());
            // Height goes through dpToPx, e.g. 50dp at density 3.0 gives a bar 150 px tall.
            RelativeLayout.LayoutParams navigationBarParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPx(50));
            navigationBar.setLayoutParams(navigationBarParams);
            navigationBar.setBackgroundColor(Color.parseColor("#F5F5F5"));

            if (showBackButton) {
                Button returnButton = new Button(this);
                returnButton.setText("返回");
                returnButton.setTextColor(Color.parseColor("#8470FF"));
                returnButton.setTextSize(15);
                returnButton.setBackgroundColor(Color.TRANSPARENT);
                
                RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                btnParams.addRule(RelativeLayout.CENTER_VERTICAL);
                btnParams.leftMargin = dpToPx(16);
                returnButton.setLayoutParams(btnParams);
                returnButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish(); // 关闭当前Activity
                    }
                });
                navigationBar.addView(returnButton);
            }

            TextView titleTextView = new TextView(this);
            // Falls back to a fixed placeholder title when the "navBarTitle" extra is absent.
            titleTextView.setText(navBarTitle != null ? navBarTitle : "导航栏标题");
            titleTextView.setTextColor(Color.BLACK);
            titleTextView.setTextSize(17);
            titleTextView.setGravity(4);
            
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleTextView.setLayoutParams(titleParams);
            navigationBar.addView(titleTextView);

            parentLayout.addView(navigationBar);

            RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            webParams.addRule(RelativeLayout.BELOW, navigationBar.getId());

            webView = new WebView(this);
            webView.setLayoutParams(webParams);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            if (isTranslucent) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            // In this branch no script bridge is added, and every link is loaded in the same
            // WebView whatever its host.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url); // 在 WebView 中加载新的 URL
                    return true; // 表示处理完成
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            webView.loadUrl(getIntent().getExtras().getString("url"));

            parentLayout.addView(webView);
        } else {
        	
        	 RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        	
        	webView = new WebView(this);
        	webView.setLayoutParams(params);
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);
            if (isTranslucent) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            // The bridge exists only in the full-screen branch, and its @JavascriptInterface
            // methods are callable by any page loaded into this WebView.
            webView.addJavascriptInterface(new JsToClient(), "SJsToClient");
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // 只有与打开时同一主机的页面留在带 SJsToClient 的 WebView 中，其他网站交给系统浏览器
                    String host = Uri.parse(url).getHost();
                    if (host != null && host.equals(Uri.parse(getIntent().getExtras().getString("url")).getHost())) {
                        view.loadUrl(url); // 在 WebView 中加载新的 URL
                    } else {
                        SUtils.openURL(SWebActivity.this, url);
                    }
                    return true; // 表示处理完成
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
            parentLayout.addView(webView);
            
            // The view is attached to the layout before loading, matching the order in the other
            // branch.
            webView.loadUrl(getIntent().getExtras().getString("url"));
        }

        setContentView(parentLayout);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// The flag is cleared before closing, so a later resume cannot trigger a second close.
    	if(closeWebView) {
    		closeWebView = false;
    		close();
    	}
    }

    private void close() {
    	// Loading is stopped first so no page work continues while the activity finishes.
    	webView.stopLoading();
        finish(); // 关闭当前Activity
    }
    
    /**
     * The cast truncates toward zero, e.g. 50dp at density 2.75 is 137.5, which becomes 137 px.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
    
    @Override
    protected void onDestroy() {
    	//webView-----------清理内存
        if (webView != null) {

            // Teardown order is stop, clear history and cache, load a blank page, pause, detach
            // from the parent, then destroy. The null check makes the block a no-op once webView
            // has been cleared.
            webView.stopLoading();
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");

            webView.onPause();
            webView.removeAllViews();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            // The parent is parentLayout from onCreate, in both branches.
            ViewGroup vg = (ViewGroup) (webView.getParent());
            vg.removeView(webView);
            webView.destroy();
            webView = null;

        }
        // The superclass is called last, after the WebView has been released.
        super.onDestroy();
    }
    
    public final class JsToClient  {
		@JavascriptInterface
		@SuppressWarnings("unchecked")
		public void postMessage(String json) {
			SLog.i("调用postMessage" + json);

			// Null or empty input is ignored. Malformed JSON or a missing "action" key throws
			// JSONException, which is printed, and the message is dropped.
			if (json != null && json.length() > 0) {
				try {
					JSONObject msg = new JSONObject(json);
					String type = msg.getString("action");
					// 该方法在 WebView 的 JavaBridge 线程上被调用，界面操作转到主线程
					if (type.equals("closeWebview")) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								close();
							}
						});
					}
					
					// Unlike "closeWebview", this calls finish() directly from the bridge thread,
					// without the stopLoading done by close().
					if (type.equals("backGame")) {
						finish();
					}
					
					// Every key of "param" is copied with its value turned into a string, e.g.
					// {"amount":6,"id":"x"} becomes {"amount":"6","id":"x"}. A missing "param"
					// throws before any payment is posted.
					if (type.equals("pay")) {
						JSONObject param = msg.getJSONObject("param");
					
						final Map<String, String> payInfo = new HashMap<String, String>();					
						Iterator<String>  iterator = param.keys();	
						while(iterator.hasNext()) { 
							String strKey = iterator.next(); 
							String strValue = ""+param.get(strKey);	
							payInfo.put(strKey, strValue);
						}
						
						SLog.i("JS PayInfo = " + payInfo);
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SYSDKPlatform.getInstance().doPay(payInfo);
							}
						});
						// Finishing is requested right after posting; the posted doPay still runs
						// later on the main thread.
						finish();
				    }
					// Only this else-if pair is exclusive, but because action equals at most one
					// of the compared strings, at most one branch runs per message.
					if (type.equals("alert")) {
						final String message = msg.getString("message");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SUtils.showToast(SWebActivity.this, message);
							}
						});
					} else if(type.equals("closeWebviewWhenApplicationWillEnterForeground")) {
						// Written here on the bridge thread and consumed by onResume on the main
						// thread.
						closeWebView = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
