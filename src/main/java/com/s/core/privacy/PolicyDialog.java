/*
 * Builds a consent dialog that shows a fixed notice about required permissions, then four tappable
 * agreement titles and a closing note, with refuse and accept buttons beneath. The constructor
 * stores the four URLs and the callback, then calls buildPolicyLayout, which works on the base
 * dialog's views. It sizes a scrolling text area from the screen height, appends each title as a
 * ClickableSpan that opens its URL through SUtils.openURL, and adds the two buttons. onClick
 * reports the user's choice through ChoiceCallback and dismisses the dialog only on accept. The
 * inherited close button is hidden and disabled.
 */
package com.s.core.privacy;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.s.core.resource.ResourceStrings;

/**
 * Registers itself as the click listener for the close button, the text area and both buttons, and
 * dispatches in onClick by view id.
 */
public class PolicyDialog extends BaseDialogView implements View.OnClickListener {
    private Button refuseButton;
    private Button acceptButton;

    /**
     * These ids run 1 to 3, are set with setId below and are matched in onClick; as constant
     * fields they can serve as case labels.
     */
    private final int ID_CONTENT = 1;
    private final int ID_REFUSE  = ID_CONTENT + 1;
    private final int ID_ACCEPT  = ID_REFUSE + 1;

    private String policyUrl;
    private String privacyUrl;
    private String childrenPrivacyUrl;
    private String thirdPartyInformationUrl;

    /**
     * Receives false from refuse and true from accept; it must be non-null, because onClick calls
     * it without a check.
     */
    private ChoiceCallback choiceCallback;

    /**
     * policyUrl is the registration agreement, privacyUrl the privacy agreement, childrenPrivacyUrl
     * the children's guide and thirdPartyInformationUrl the third-party sharing list, in the same
     * order as the links in the text.
     */
    public PolicyDialog(Context context, String policyUrl, String privacyUrl, String childrenPrivacyUrl, String thirdPartyInformationUrl, ChoiceCallback choiceCallback) {
        super(context);
        this.policyUrl                 = policyUrl;
        this.privacyUrl                = privacyUrl;
        this.childrenPrivacyUrl        = childrenPrivacyUrl;
        this.thirdPartyInformationUrl  = thirdPartyInformationUrl;
        this.choiceCallback            = choiceCallback;

        // Called last so the dialog is complete when the constructor returns; the span handlers
        // read the URL fields only when they are tapped.
        buildPolicyLayout(context);
    }

    protected void buildPolicyLayout(Context context) {
        // Must run before anything below, because every later step reads inherited views such as
        // closeButton, titleView, titleBar, bottomLayout and contentLayout.
        super.buildLayout("用户协议与隐私政策");
        // Hidden, disabled and given this listener, yet onClick has no case for it here, so even a
        // click on it would do nothing.
        closeButton.setVisibility(View.GONE);
        closeButton.setEnabled(false);
        closeButton.setOnClickListener(this);

        // adjust top margin
        RelativeLayout.LayoutParams titleViewParams = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
        // The cast requires the title view to already carry RelativeLayout params; otherwise it
        // throws ClassCastException.
        titleViewParams.topMargin   = dpToPx(15);
        titleView.setLayoutParams(titleViewParams);

        // bottom layout
        int width           = dpToPx(240);
        int height          = dpToPx(55);
        // The bottom bar gets a fixed 240 x 55 dp box, centred, with 15 dp below it; its 55 dp
        // height is the same figure taken off the content height below.
        LinearLayout.LayoutParams bottomLayoutParams = new LinearLayout.LayoutParams(width, height);
        bottomLayoutParams.gravity = Gravity.CENTER;
        bottomLayoutParams.bottomMargin = dpToPx(15);
        bottomLayout.setLayoutParams(bottomLayoutParams);

        // -1. content view
        // No layout pass has run yet, so the title bar is measured here for its height.
        titleBar.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // Orientation is read once, at build time, so a later rotation keeps the height chosen
        // here.
        if(context.getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT){
            // The content height is a share of the screen: 0.7 in portrait and 0.95 otherwise.
            // From that come the title bar height, the 55 dp bottom bar and a further 90 dp. For
            // example, with screenHeight 2000 px at 3x density in portrait and a title bar measured
            // at 60 px: 1400 - 60 - 165 - 270 = 905 px.
            height = ((int) ((screenHeight) * 0.7f) - titleBar.getMeasuredHeight()) - dpToPx(55);
        }else {
            height = ((int) ((screenHeight) * 0.95f) - titleBar.getMeasuredHeight()) - dpToPx(55);
        }
        height = height - dpToPx(90);
        // The height is a fixed pixel value with 10 dp margins, so text longer than this scrolls
        // inside the view rather than making it taller.
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height);
        contentLayoutParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        TextView contentView = new TextView(context);
        contentView.setLayoutParams(contentLayoutParams);
        // The right padding is 5 raw pixels, not dp.
        contentView.setPadding(0, 0, 5, 0);
        contentView.setId(ID_CONTENT);
        contentView.setText("根据《常见类型移动互联网应用程序必要个人信息范围规定》, 本APP属于\"网络游戏类\", 主要功能为“提供网络游戏产品和服务\"。\n\n" +
                "1.为给您提供游戏资源加载服务，我们可能会申请手机存储权限;\n" +
                "2.我们将使用您的网络权限,实现游戏内联网功能;\n" +
                "3.为了信息推送和账号安全，我们会申请系统设备权限收集设备信息、日志信息;\n" +
                "4.我们会努力采取各种安全技术保护您的个人信息,未经您同意,我们不会从第三方获取、共享或对外提供您的信息\n\n" +
                "其他有关本产品用户个人信息保护和隐私政策的详细内容，可见");
        contentView.setTextColor(themeColor);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        contentView.setGravity(Gravity.START);
        // A tap on the text area outside a link reaches onClick with ID_CONTENT, which matches no
        // case; only taps on the spans act.
        contentView.setOnClickListener(this);
        // LinkMovementMethod routes taps to the ClickableSpans appended below and, being a
        // scrolling movement method, also lets the fixed-height text scroll.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT); //去掉超链接的背景
        contentView.setLongClickable(false); //去掉长按事件

        //用户注册协议
        String policyUrlInfo = "《用户注册协议》";
        SpannableString policyUrlInfoSpannableString = new SpannableString(policyUrlInfo);
        // Each title gets a span over its whole length; appending a SpannableString keeps its
        // span, so only the title text is clickable, not the separators between titles.
        policyUrlInfoSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Reads the policyUrl field at tap time, not when the span is built.
                SUtils.openURL(context, policyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The base draw state applies link styling such as the underline; the colour set
                // after it replaces the default link colour.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, policyUrlInfoSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The titles are appended after the intro text set above; setText has to come first,
        // because it would replace anything appended earlier.
        contentView.append(policyUrlInfoSpannableString);
        contentView.append("、");

        //用户隐私协议
        String privacyUrlInfo = "《用户隐私协议》";
        SpannableString privacyUrlSpannableString = new SpannableString(privacyUrlInfo);
        privacyUrlSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SUtils.openURL(context, privacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, privacyUrlSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.append(privacyUrlSpannableString);
        contentView.append("、");


        //儿童隐私保护指引
        String childrenPrivacyUrlInfo = "《儿童隐私保护指引》";
        SpannableString childrenPrivacyUrlInfoSpannableString = new SpannableString(childrenPrivacyUrlInfo);
        childrenPrivacyUrlInfoSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SUtils.openURL(context, childrenPrivacyUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, childrenPrivacyUrlInfoSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.append(childrenPrivacyUrlInfoSpannableString);
        contentView.append("和");

        // 第三方信息共享
        String thirdPartyInformationInfo = "《第三方信息共享清单》";
        SpannableString thirdPartyPrivacyUrlSpannableString = new SpannableString(thirdPartyInformationInfo);
        thirdPartyPrivacyUrlSpannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                SUtils.openURL(context, thirdPartyInformationUrl);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#549f5e"));
            }
        }, 0, thirdPartyPrivacyUrlSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.append(thirdPartyPrivacyUrlSpannableString);
        contentView.append("。\n\n");
        // The closing note follows the last title and two line breaks and carries no span.
        contentView.append("请您知悉，您同意隐私政策仅代表您已了解应用提供的功能，以及功能运行所需的必要个人信息，并不代表您已同意我们可以收集非必要个人信息，" +
                "非必要个人信息会根据您使用过程中的授权情况单独征求您的同意。");
        // contentLayout gets only this one view; the buttons go into bottomLayout.
        contentLayout.addView(contentView);

        // -2.refuse button
        refuseButton = new Button(context);
        refuseButton.setId(ID_REFUSE);
        // width and height are reused for both buttons, so each is 100 x 40 dp.
        width = dpToPx(100);
        height = dpToPx(40);
        LinearLayout.LayoutParams refuseButtonParams = new LinearLayout.LayoutParams(width, height);
        refuseButton.setLayoutParams(refuseButtonParams);
        refuseButton.setText(ResourceStrings.getInstance().getString("refuse"));
        refuseButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        refuseButton.setTextColor(themeColor);
        refuseButton.setOnClickListener(this);
        // Refuse and accept pass the same radius argument and border colour and differ only in
        // fill and text colour.
        applyBorderedBackground(refuseButton, Color.WHITE, 30, Color.parseColor("#ab5759"));
        bottomLayout.addView(refuseButton);

        // -3. accept button
        acceptButton = new Button(context);
        acceptButton.setId(ID_ACCEPT);
        // This margin is 40 raw pixels, on the accept button's own params.
        LinearLayout.LayoutParams acceptButtonParams = new LinearLayout.LayoutParams(width, height);
        acceptButtonParams.leftMargin = 40;
        acceptButton.setLayoutParams(acceptButtonParams);
        acceptButton.setText(ResourceStrings.getInstance().getString("accept"));
        acceptButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        acceptButton.setTextColor(Color.BLACK);
        acceptButton.setTypeface(Typeface.SANS_SERIF);
        applyBorderedBackground(acceptButton, Color.parseColor("#ab5759"), 30, Color.parseColor("#ab5759"));
        acceptButton.setOnClickListener(this);
        bottomLayout.addView(acceptButton);
        // getHeight reports the size from the last layout pass, unlike the measured height used
        // above; during construction no layout pass has run.
        Log.d("FootLayoutHeight", "FootLayout Height: " + bottomLayout.getHeight());
        Log.d("FootLayoutHeight", "FootLayout Height: " + titleBar.getHeight());
    }

    @Override
    public void onClick(View v) {
        // Switches on the ids set in buildPolicyLayout; any other id, including the text area's,
        // matches no case and does nothing.
        switch (v.getId()) {
            case ID_REFUSE: {//隐私策略-拒绝对话框
                // Refuse only reports false; the dialog is not dismissed here.
                choiceCallback.ChosenResult(false);
            }
            break;
            case ID_ACCEPT: { //隐私策略-同意对话框
                // The dialog is dismissed before the callback runs, so the callback is reached
                // only after dismiss has been called.
                dismiss();
                choiceCallback.ChosenResult(true);
            }
            break;
        }
    }
}
