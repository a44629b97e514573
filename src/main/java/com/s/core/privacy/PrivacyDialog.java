/*
 * Shows a consent screen with a tip, two agreement titles, a second tip and refuse and accept
 * buttons. Tapping a title swaps that content out for an embedded WebView showing the matching
 * URL. The constructor stores the URLs and the callback, then builds the views in buildLayout,
 * which overrides the base layout and calls it first. showWebPage and hideWebView work as a pair
 * on the shared webView field: the first enables the close button, retitles the dialog, hides the
 * content and adds the WebView to scrollContent, and the second undoes each of these steps.
 * onClick dispatches by view id to these methods or reports the choice through ChoiceCallback.
 */
package com.s.core.privacy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s.core.resource.ResourceStrings;

/**
 * One onClick handles the two titles, both buttons and the close button.
 */
public class PrivacyDialog extends BaseDialogView implements View.OnClickListener {
    private TextView userProtocolView;
    private TextView privacyView;

    private Button refuseButton;
    private Button acceptButton;

    /**
     * These ids run 0 to 3 in order and onClick switches on them. Any new view id must not reuse
     * them or closeButtonId, which onClick treats as the way back from a web page.
     */
    private final int ID_USER_PROTOCOL = 0;
    private final int ID_PRIVACY       = ID_USER_PROTOCOL + 1;
    private final int ID_REFUSE        = ID_PRIVACY + 1;
    private final int ID_ACCEPT        = ID_REFUSE + 1;

    private String       userProtocolUrl;
    private String       privacyUrl;
    /**
     * Created on the first showWebPage and kept after that; it is added to scrollContent on each
     * show and removed on each hide.
     */
    private WebView      webView;
    private ChoiceCallback choiceCallback;

    /**
     * userProtocolUrl is the page behind the user protocol link and privacyUrl the page behind the
     * privacy link.
     */
    public PrivacyDialog(Context context, String userProtocolUrl, String privacyUrl, ChoiceCallback choiceCallback) {
        super(context);
        // Sets the inherited context field, which buildLayout and showWebPage use to create views,
        // so it has to be set before buildLayout runs.
        this.context       = context;
        this.userProtocolUrl = userProtocolUrl;
        this.privacyUrl    = privacyUrl;
        this.choiceCallback = choiceCallback;
        // This is the same title string that hideWebView restores when leaving a web page.
        buildLayout(ResourceStrings.getInstance().getString("protocol_privacy_title"));
    }

    @Override
    protected void buildLayout(String title) {
        // The base layout runs first, because every later step uses the views it provides.
        super.buildLayout(title);
        // Starts hidden and disabled; it serves as the back control only while a web page is
        // shown.
        closeButton.setVisibility(View.GONE);
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(this);

        // adjust top margin
        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The cast requires the title view to already carry RelativeLayout params.
        titleViewParams.topMargin = dpToPx(25);
        titleView.setLayoutParams(titleViewParams);

        // This grey is used by both tip texts.
        int subTextColor = Color.rgb(130, 130, 130);

        // -1. tip 2
        RelativeLayout.LayoutParams tipTextParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipTextParams.topMargin = dpToPx(5);
        tipTextParams.bottomMargin   = dpToPx(15);
        TextView tipTextView = new TextView(context);
        tipTextView.setLayoutParams(tipTextParams);
        tipTextView.setGravity(Gravity.CENTER);
        tipTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipTextView.setTextColor(subTextColor);
        tipTextView.setText(ResourceStrings.getInstance().getString("protocol_privacy_tip2"));
        tipTextView.setTypeface(Typeface.SANS_SERIF);
        contentLayout.addView(tipTextView);

        // 0. user protocol and privacy policy
        userProtocolView = new TextView(context);
        RelativeLayout.LayoutParams userProtocolParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        userProtocolParams.bottomMargin = dpToPx(10);
        userProtocolView.setLayoutParams(userProtocolParams);
        // Its id selects the user protocol branch in onClick, and its displayed text becomes the
        // web page title.
        userProtocolView.setId(ID_USER_PROTOCOL);
        userProtocolView.setText(ResourceStrings.getInstance().getString("user_protocol"));
        userProtocolView.setTextColor(themeColor);
        userProtocolView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        userProtocolView.setGravity(Gravity.CENTER);
        userProtocolView.setOnClickListener(this);
        userProtocolView.setTypeface(Typeface.SERIF);
        contentLayout.addView(userProtocolView);

        privacyView = new TextView(context);
        // This reuses the same LayoutParams object as the user protocol view, so both get the 10
        // dp bottom margin, and changing one changes both.
        privacyView.setLayoutParams(userProtocolParams);
        privacyView.setId(ID_PRIVACY);
        privacyView.setText(ResourceStrings.getInstance().getString("privacy"));
        privacyView.setTextColor(themeColor);
        privacyView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        privacyView.setGravity(Gravity.CENTER);
        privacyView.setOnClickListener(this);
        privacyView.setTypeface(Typeface.SERIF);
        contentLayout.addView(privacyView);

        // 1. tip 1
        RelativeLayout.LayoutParams tipTextParams1 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tipTextParams1.bottomMargin   = dpToPx(10);
        TextView tipTextView1 = new TextView(context);
        tipTextView1.setLayoutParams(tipTextParams1);
        tipTextView1.setGravity(Gravity.CENTER);
        tipTextView1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        tipTextView1.setTextColor(subTextColor);
        tipTextView1.setText(ResourceStrings.getInstance().getString("protocol_privacy_tip1"));
        tipTextView1.setTypeface(Typeface.SANS_SERIF);
        contentLayout.addView(tipTextView1);

        // 2. button layout
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(dpToPx(240), dpToPx(38));
        buttonLayoutParams.gravity = Gravity.CENTER;
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setLayoutParams(buttonLayoutParams);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.addView(buttonLayout);

        // -2.refuse button
        refuseButton = new Button(context);
        refuseButton.setId(ID_REFUSE);
        // Each button is 110 x 35 dp.
        LinearLayout.LayoutParams refuseButtonParams = new LinearLayout.LayoutParams(dpToPx(110), dpToPx(35));
        refuseButton.setLayoutParams(refuseButtonParams);
        refuseButton.setText(ResourceStrings.getInstance().getString("refuse"));
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        refuseButton.setTextColor(themeColor);
        refuseButton.setOnClickListener(this);
        applyBorderedBackground(refuseButton, Color.WHITE, 10, themeColor);
        buttonLayout.addView(refuseButton);

        // -3. accept button
        acceptButton = new Button(context);
        acceptButton.setId(ID_ACCEPT);
        // This is the params object the refuse button already holds, so the 20 px left margin and
        // the size apply to both buttons.
        refuseButtonParams.leftMargin = 20;
        acceptButton.setLayoutParams(refuseButtonParams);
        acceptButton.setText(ResourceStrings.getInstance().getString("accept"));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptButton.setTextColor(Color.WHITE);
        acceptButton.setTypeface(Typeface.SANS_SERIF);
        // Accept is filled with themeColor and has white text; refuse is white with themeColor
        // text and border.
        applyBorderedBackground(acceptButton, themeColor, 10, themeColor);
        acceptButton.setOnClickListener(this);
        buttonLayout.addView(acceptButton);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_USER_PROTOCOL: {
                // The page title strips the book-title marks, so a label of 《X》 becomes the title
                // X.
                showWebPage(userProtocolView.getText().toString().replace("《", "").replace("》", ""), userProtocolUrl);
            }
            break;
            case ID_PRIVACY: {
                showWebPage(privacyView.getText().toString().replace("《", "").replace("》", ""), privacyUrl);
            }
            break;
            case ID_REFUSE: { //用户协议与隐私策略-拒绝对话框
                // Refuse only reports false; the dialog is not dismissed here.
                choiceCallback.ChosenResult(false);
            }
            break;
            case ID_ACCEPT: { //用户协议与隐私策略-同意对话框
                // The dialog is dismissed before the callback runs.
                dismiss();
                choiceCallback.ChosenResult(true);
            }
            break;
            // The close button swaps the web page back out for the consent content.
            case closeButtonId: { // back from the web page
                // The last case has no break, because nothing follows it.
                hideWebView();
            }
        }
    }
    /**
     * Enabled state and visibility change together; the hidden state uses GONE, so the view also
     * gives up its layout space.
     */
    private void setViewEnabled(View view, boolean bVisible) {
        view.setEnabled(bVisible);
        if (bVisible) {
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }
    private void hideWebView() {
        // This is reached only through the close button, which showWebPage enables, so webView is
        // already set when it runs.
        setViewEnabled(closeButton, false);
        titleView.setText(ResourceStrings.getInstance().getString("protocol_privacy_title"));
        // Set to GONE so that on the next show the view stays hidden until onPageFinished makes it
        // visible for the new page.
        webView.setVisibility(View.GONE);
        // Removed so that showWebPage can add it again; the instance and its settings stay in the
        // field.
        scrollContent.removeView(webView);
        contentLayout.setVisibility(View.VISIBLE);
    }
    private void showWebPage(String title, String url) {
        setViewEnabled(closeButton, true);
        titleView.setText(title);
        // INVISIBLE keeps the content's layout space and stops its titles and buttons from taking
        // taps; hideWebView sets it back to VISIBLE.
        contentLayout.setVisibility(View.INVISIBLE);

        ViewGroup.LayoutParams titleBarParams = titleBar.getLayoutParams();
        titleBarParams.height -= 10;
        titleBar.setLayoutParams(titleBarParams);

        ViewGroup.LayoutParams scrollContentParams = scrollContent.getLayoutParams();
        // The WebView is built once; later calls reuse it and skip these settings.
        if (webView == null) {
            webView = new WebView(context);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(10); // 设置圆角半径
            webView.setBackground(background);
            background.setColor(Color.RED);
            // The WebView gets scrollContent's own LayoutParams object rather than a copy.
            webView.setLayoutParams(scrollContentParams);
            background.setColor(Color.WHITE);

            WebSettings settings = webView.getSettings();
            // JavaScript, automatic window opening and DOM storage are on for the loaded pages;
            // wide viewport with overview mode fits the page width to the view.
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setDomStorageEnabled(true);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            // Clears the memory and disk cache, and only when the WebView is first created.
            webView.clearCache(true);

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                // 重写此方法表明点击网页里面的连接还是在当前的webview里跳转，不跳到浏览器那边
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Refers to the field, which is the same WebView as view here; the page
                    // becomes visible only once it has finished loading.
                    webView.setVisibility(View.VISIBLE);
                }
            });
        }
        // The load starts before the view is attached, so the page may finish only after addView.
        webView.loadUrl(url);
        // addView requires the WebView to have no parent; this holds because hideWebView removes
        // it, and the hidden content takes no taps in between.
        scrollContent.addView(webView);
    }
}
