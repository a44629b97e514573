/*
 * Shows a consent dialog that lists the app's permission uses, links to four agreement pages and
 * lets the user accept or refuse. The constructor stores the four URLs and the ChoiceCallback,
 * then builds the view tree in initView on top of the header, content and footer containers
 * inherited from SDialog. Each link is a ClickableSpan that opens its URL when tapped. The two
 * buttons go through onClick by view ID, and only accept dismisses the dialog before reporting to
 * the callback.
 */
package com.s.core.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s.core.common.SUtils;
import com.s.core.privacy.ChoiceCallback;
import com.s.core.resource.ResourceStrings;

/**
 * Acts as the click listener for the back label, the content text and both buttons, and onClick
 * tells them apart by the IDs below.
 */
public class SProtocolDialogNew extends SDialog implements View.OnClickListener {
    private Button acceptBtn, refuseBtn;
    /**
     * These are final fields with constant initializers, so they are constant variables and can
     * serve as case labels in onClick.
     */
    private final int CONTENT_TEXT_VIEW_ID = 1, REFUSE_BUTTON_ID = 2, ACCEPT_BUTTON_ID = 3;
    /**
     * Each link reads its field only when tapped, so it opens whatever URL the field holds at that
     * moment.
     */
    private String policyUrl, privacyUrl, childrenPrivacyUrl, thirdPartyInformationUrl;
    /**
     * Receives true when the user accepts and false when the user refuses.
     */
    private ChoiceCallback chosenListener;

    public SProtocolDialogNew(Context context, String policyUrl, String privacyUrl, String childrenPrivacyUrl, String thirdPartyInformationUrl, ChoiceCallback chosenListener) {
        super(context);
        this.policyUrl = policyUrl;
        this.privacyUrl = privacyUrl;
        this.childrenPrivacyUrl = childrenPrivacyUrl;
        this.thirdPartyInformationUrl = thirdPartyInformationUrl;
        this.chosenListener = chosenListener;
        // Runs after every field is assigned, so the spans and buttons built there can reach the
        // URLs and the callback.
        initView(context);
    }

    protected void initView(Context context) {
        // The base call creates the title, back label and layout containers with this title before
        // they are adjusted below.
        super.initView("用户协议与隐私政策");
        // Hiding and disabling the back label leaves the two buttons as the dialog's own way to
        // answer.
        backTV.setVisibility(View.GONE);
        backTV.setEnabled(false);
        backTV.setOnClickListener(this);

        RelativeLayout.LayoutParams titleLayout = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        titleLayout.topMargin = dip2px(15);
        titleTv.setLayoutParams(titleLayout);

        // The 240dp width holds two 100dp buttons plus the accept button's left margin. The 55dp
        // height matches the footer term subtracted from the text height below.
        int footLayoutWidth = dip2px(240);
        int footLayoutHeight = dip2px(55);
        LinearLayout.LayoutParams footLayoutParams = new LinearLayout.LayoutParams(footLayoutWidth, footLayoutHeight);
        footLayoutParams.gravity = Gravity.CENTER;
        footLayoutParams.bottomMargin = dip2px(15);
        footLayout.setLayoutParams(footLayoutParams);

        int conTvHeight;
        // The height leaves room for the header, the 55dp footer and 90dp of other spacing. For
        // example, in portrait with screenHeight 2000 and density 2.0, the height is 1400 - 110 -
        // 180 - headHeight = 1110 - headHeight px.
        // No layout pass has run yet, so the header is measured here for its height.
        headLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            conTvHeight = (int) (screenHeight * 0.70f) - headLayout.getMeasuredHeight() - dip2px(55) - dip2px(90);
        } else {
            // In landscape the share is 95%. For example, with screenHeight 1000 and density 2.0
            // this gives 950 - 110 - 180 = 660 - headHeight px.
            conTvHeight = (int) (screenHeight * 0.95f) - headLayout.getMeasuredHeight() - dip2px(55) - dip2px(90);
        }

        // A fixed height keeps the footer on screen. LinkMovementMethod extends
        // ScrollingMovementMethod, so longer text scrolls inside this box.
        RelativeLayout.LayoutParams conTvParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, conTvHeight);
        conTvParam.setMargins(dip2px(10), dip2px(10), dip2px(10), dip2px(10));
        TextView contentTextView = new TextView(context);
        contentTextView.setLayoutParams(conTvParam);
        contentTextView.setPadding(0, 0, 5, 0);
        contentTextView.setId(CONTENT_TEXT_VIEW_ID);
        String content = "根据《常见类型移动互联网应用程序必要个人信息范围规定》, 本APP属于\"网络游戏类\", 主要功能为“提供网络游戏产品和服务\"。"
                + "\n\n"
                + "1.为给您提供游戏资源加载服务，我们可能会申请手机存储权限;"
                + "\n"
                + "2.我们将使用您的网络权限,实现游戏内联网功能;"
                + "\n"
                + "3.为了信息推送和账号安全，我们会申请系统设备权限收集设备信息、日志信息;"
                + "\n"
                + "4.我们会努力采取各种安全技术保护您的个人信息,未经您同意,我们不会从第三方获取、共享或对外提供您的信息"
                + "\n\n"
                + "其他有关本产品用户个人信息保护和隐私政策的详细内容，可见";
        // The plain body is set first, and the links and the closing paragraph are appended after
        // it, so the order of the append calls is the reading order.
        contentTextView.setText(content);
        contentTextView.setTextColor(mainColor);
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contentTextView.setGravity(Gravity.START);
        contentTextView.setOnClickListener(this);
        // 设置TextView可点击
        contentTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // 取消点击时背景
        contentTextView.setHighlightColor(Color.TRANSPARENT);
        // Turning off long-click stops the long-press text selection on the body.
        contentTextView.setLongClickable(false);

        SpannableString span1 = new SpannableString("《用户注册协议》");
        // The span covers the whole bracketed title, so a tap anywhere on it opens the
        // registration agreement URL through SUtils.openURL.
        span1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                SUtils.openURL(context, policyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The super call applies the standard link styling, and the following line then
                // replaces only its colour.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, span1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.append(span1);
        // The separators are plain text and carry no span, so tapping them does nothing.
        contentTextView.append("、");

        SpannableString span2 = new SpannableString("《用户隐私协议》");
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                SUtils.openURL(context, privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, span2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.append(span2);
        contentTextView.append("、");

        SpannableString span3 = new SpannableString("《儿童隐私保护指引》");
        span3.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                SUtils.openURL(context, childrenPrivacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, span3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.append(span3);
        contentTextView.append("和");

        SpannableString span4 = new SpannableString("《第三方信息共享清单》");
        span4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View v) {
                SUtils.openURL(context, thirdPartyInformationUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, span4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentTextView.append(span4);
        // This closes the link sentence, and two line breaks start the final notice paragraph.
        contentTextView.append("。\n\n");
        contentTextView.append("请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。");

        conLLayout.addView(contentTextView);

        // The refuse button is added to the footer first, so it sits to the left of accept.
        refuseBtn = new Button(context);
        refuseBtn.setId(REFUSE_BUTTON_ID);
        int buttonWidth = dip2px(100);
        int buttonHeight = dip2px(40);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        refuseBtn.setLayoutParams(layoutParams);
        refuseBtn.setText(ResourceStrings.getInstance().getString("refuse"));
        refuseBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        refuseBtn.setTextColor(mainColor);
        refuseBtn.setOnClickListener(this);
        // Refuse and accept differ only in the first colour argument, which sets refuse apart from
        // the accept button.
        setBackgroundShape(refuseBtn, Color.WHITE, 30, Color.parseColor("#ab5759"));
        footLayout.addView(refuseBtn);

        acceptBtn = new Button(context);
        acceptBtn.setId(ACCEPT_BUTTON_ID);
        LinearLayout.LayoutParams acceptParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // This margin is 40 raw pixels, not passed through dip2px like the other sizes.
        acceptParams.leftMargin = 40;
        acceptBtn.setLayoutParams(acceptParams);
        acceptBtn.setText(ResourceStrings.getInstance().getString("accept"));
        acceptBtn.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptBtn.setTextColor(Color.BLACK);
        acceptBtn.setTypeface(Typeface.SANS_SERIF);
        setBackgroundShape(acceptBtn, Color.parseColor("#ab5759"), 30, Color.parseColor("#ab5759"));
        acceptBtn.setOnClickListener(this);
        footLayout.addView(acceptBtn);


        // Logs the current footer and header heights under one tag while the dialog is still being
        // built.
        Log.d("FootLayoutHeight", "FootLayout Height: " + footLayout.getHeight());
        Log.d("FootLayoutHeight", "FootLayout Height: " + headLayout.getHeight());
    }

    @Override
    public void onClick(View view) {
        // The view ID picks the action. The content text and back label share this listener but
        // have no case of their own.
        switch (view.getId()) {
            case REFUSE_BUTTON_ID:
                // Refusing does not dismiss, so the dialog stays up unless the callback closes it.
                chosenListener.ChosenResult(false);
                break;
            case ACCEPT_BUTTON_ID:
                // The dialog is dismissed before the callback runs, so the callback sees it
                // already closed.
                dismiss();
                chosenListener.ChosenResult(true);
                break;
            // Taps on the content text (ID 1) and on any view without a matching ID end here and
            // do nothing.
            default:
                break;
        }
    }
}
