/*
 * Builds a white rounded card with a title bar, a scrollable content area and a bottom row, and
 * shows it in a non-cancelable AlertDialog. Subclasses call buildLayout from their constructor and
 * then add their own views to rootLayout, contentLayout or bottomLayout. show later attaches the
 * view to a dialog sized for the screen orientation. The back key is consumed at dispatch, and
 * together with setCancelable(false) this means neither back nor an outside tap closes the dialog.
 */
package com.s.core.privacy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.s.core.common.SdkConfig;

public class BaseDialogView extends FrameLayout {
    /**
     * show casts this context to Activity, so a non-Activity context throws ClassCastException
     * there.
     */
    protected Context context;
    protected Dialog dialog;
    /**
     * themeColor and screenHeight are set by buildLayout and stay 0 until it runs.
     */
    public int themeColor;
    public int screenHeight;
    protected LinearLayout rootLayout;
    protected RelativeLayout titleBar;
    protected TextView titleView;
    protected final int closeButtonId = 1000;
    protected TextView closeButton;
    protected RelativeLayout scrollContent;
    protected LinearLayout contentLayout;
    protected LinearLayout bottomLayout;
    public BaseDialogView(Context context) {
        super(context);
        this.context = context;
    }
    public void show()
    {
        // The dialog is built once. Later calls reuse it and skip the sizing below, so a rotation
        // between calls keeps the first size.
        if (dialog == null) {
            ((Activity)context).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.show();
            int width;
            int height;
            int orientation = context.getResources().getConfiguration().orientation;
            // Portrait uses 95% of the width by 70% of the height, and landscape the reverse. On a
            // 1080x2400 portrait screen that is 1026x1680 pixels.
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.95);
                height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.7);

            } else {
                width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.7);
                height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.95);
            }
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
            dialog.setContentView(this, layoutParams);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            dialog.getWindow().setAttributes(params);
            // Clearing FLAG_ALT_FOCUSABLE_IM lets EditTexts in the dialog receive the soft
            // keyboard, and SOFT_INPUT_STATE_VISIBLE asks for the keyboard to show when the window
            // gains focus.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        else dialog.show();
    }
    /**
     * Does nothing when show was never called or the dialog is already hidden. The dialog object
     * is kept, so show can open it again.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    protected void buildLayout(String title) {
        // A theme color of 0 from SdkConfig is treated as unset and replaced by black.
        themeColor = (SdkConfig.getInstance().getThemeColor()==0)? Color.BLACK: SdkConfig.getInstance().getThemeColor();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        LinearLayout.LayoutParams layoutParams;
        int orientation = context.getResources().getConfiguration().orientation;
        // Uses the same orientation fractions as show, so the card matches the dialog's content
        // size.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams = new LinearLayout.LayoutParams( (int) (screenWidth * 0.95f), (int) (screenHeight * 0.7f));
        } else {
            layoutParams = new LinearLayout.LayoutParams( (int) (screenWidth * 0.7f), (int) (screenHeight* 0.95f));
        }

        layoutParams.gravity = Gravity.CENTER;
        rootLayout = new LinearLayout(context);
        rootLayout.setLayoutParams(layoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        // GradientDrawable takes the corner radius in pixels, so 30 here is pixels, not dp.
        applyRoundedBackground(rootLayout,Color.WHITE,30);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        titleBar = new RelativeLayout(context);
        titleBar.setLayoutParams(relativeLayoutParams);
        // rootLayout stacks its children vertically in the order they are added: title bar, scroll
        // view, bottom row, then whatever a subclass appends after super.buildLayout.
        rootLayout.addView(titleBar);

        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        titleView = new TextView(context);
        titleView.setLayoutParams(relativeLayoutParams);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
        titleView.setTextColor(themeColor);
        titleView.setText(title);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleBar.addView(titleView);

        // The close button is 40dp wide. It has no horizontal rule, so it sits at the left edge of
        // the title bar while the title is centered across the bar.
        relativeLayoutParams = new RelativeLayout.LayoutParams(dpToPx(40f),ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButton = new TextView(context);
        closeButton.setLayoutParams(relativeLayoutParams);
        closeButton.setGravity(Gravity.CENTER);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
        closeButton.setTextColor(Color.rgb(130,130, 130));
        closeButton.setText("<");
        closeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        closeButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        closeButton.setId(closeButtonId);
        titleBar.addView(closeButton);

        ScrollView scrollView = new ScrollView(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeLayoutParams.addRule(RelativeLayout.BELOW, titleBar.getId());
        scrollView.setLayoutParams(relativeLayoutParams);

        scrollContent = new RelativeLayout(context);
        relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(relativeLayoutParams);

        // contentLayout is the vertical container inside the scroll view. Its children scroll,
        // while views added straight to rootLayout do not.
        contentLayout = new LinearLayout(context);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(linearLayoutParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        scrollContent.addView(contentLayout);
        scrollView.addView(scrollContent);
        rootLayout.addView(scrollView);

        bottomLayout = new LinearLayout(context);
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        bottomLayout.setLayoutParams(linearLayoutParams);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.addView(bottomLayout);

        addView(rootLayout);
    }


    protected void applyRoundedBackground(View view, int backgroundColor, int cornerRadius) {
        // The border uses the fill color, so only the rounded fill shows.
        applyBorderedBackground(view, backgroundColor, cornerRadius, backgroundColor);
    }

    protected void applyBorderedBackground(View view, int backgroundColor, int cornerRadius, int borderColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius); // 设置圆角半径，可根据需求修改
        // The stroke is 1 pixel wide at any density.
        drawable.setStroke(1, borderColor);
        view.setBackground(drawable);
    }

    protected static int dpToPx(float dp) {
        // Converts using the system display metrics, and the cast truncates. At density 3.0, 40dp
        // becomes 120px, and at 2.75, 38dp becomes 104 from 104.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        //事件拦截(屏蔽）返回键
        int keyCode = event.getKeyCode();
        // Both the down and the up events of BACK are consumed, so the back key never reaches the
        // dialog. Other keys pass through normally.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
