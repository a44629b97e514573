/*
 * Builds a modal card UI inside a FrameLayout and shows it in an AlertDialog window.
 * initView(title) creates a rounded white root with a header (centered title and a "<" back
 * label), a scrollable content area and a horizontal footer. Subclasses then fill conLLayout or
 * footLayout. show() must come after initView, because it installs this view as the dialog
 * content. The context must be an Activity, since show casts it. Window and root are both sized
 * from the same orientation ratios, so the card fills the window.
 */
package com.s.core.ui;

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

/**
 * @Description SDK Single Component
 */
@SuppressWarnings("deprecation")
public class SDialog extends FrameLayout {

	/**
	 * These layout fields stay null until initView runs.
	 */
	protected RelativeLayout headLayout = null;
	protected LinearLayout rootLayout = null;
	protected LinearLayout conLLayout = null;
	protected RelativeLayout conRLayout = null;
	protected LinearLayout footLayout = null;
	
	protected TextView backTV = null;
	/**
	 * Fixed id given to backTV in initView.
	 */
	protected final int BACK_BUTTON_ID = 1000;
	protected TextView titleTv = null;
	
	/**
	 * Set in initView from the display's heightPixels.
	 */
	public int screenHeight;
	/**
	 * Set in initView to the configured theme color, or to black when the config returns 0.
	 */
	public int mainColor;
	
	protected Context context;
	/**
	 * Created on the first show() and reused on every later call.
	 */
	protected Dialog dialog;
	
	
	/** 
	 * @param context
	 */
	public SDialog(Context context) {
		super(context);
		
		this.context = context;
	}
	
	
	public void show() {
		// The first call builds and configures the window; later calls only show it again, without
		// resizing or rebuilding content.
		if (null == dialog) {
			((Activity)context).setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			dialog = new AlertDialog.Builder(context).create();
			// With setCancelable(false), neither outside touches nor back close the dialog;
			// dismiss() must be called.
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			// AlertDialog installs its own layout when it is first shown, so this view is set
			// after show() to replace that layout rather than be replaced by it.
			dialog.show();
			
			/** 根据设备方向设置窗口宽高 */
			int windowWidth = 0;
			int windowHeight = 0;
			// For example, a 1080x2340 portrait screen gives a 1026x1638 window (95% by 70%), and
			// the same screen in landscape, 2340x1080, gives 1638x1026 (70% by 95%).
			if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
				/** 竖屏 */
				windowWidth = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.95);
				windowHeight = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.70); }
			else {
				/** 横屏 */
				windowWidth = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.7);
				windowHeight = (int)(context.getResources().getDisplayMetrics().heightPixels * 0.95); }
			// Uses the same ratios as initView, so the window matches rootLayout's size.
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(windowWidth, windowHeight);
			
			dialog.setContentView(this, params);
			WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	        lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
	        dialog.getWindow().setAttributes(lp);
	        
			// Clearing this flag lets editable fields in the content receive the soft keyboard.
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			/** 设置弹出软键盘的模式：SOFT_INPUT_STATE_VISIBLE 显示软键盘 */
			dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE); }
		else {
			// Shows the existing window again; the content keeps its state from before dismiss.
			dialog.show();
		}
	}
	
	
	/**
	 * Does nothing if show() was never called or the dialog is already hidden.
	 */
	public void dismiss() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


	/**
	 * @param title
	 */
	protected void initView(String title) {
		
		/** Initialize mainColor variable */
		mainColor = SdkConfig.getInstance().getThemeColor()==0
				? Color.BLACK : SdkConfig.getInstance().getThemeColor();
				
		/** Component size */
		int componentWidth = 0;
		int componentHeight = 0;
		
		/** Get screen related information */
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Starts as the full screen width and is scaled below by the orientation ratio; the int
		// cast truncates the result.
		componentWidth = displayMetrics.widthPixels;
		/** Get screen height */
		screenHeight = displayMetrics.heightPixels;
		
		/** Portrait */
		int orientation = context.getResources().getConfiguration().orientation;
		// Portrait uses 95% width by 70% height, and landscape uses 70% by 95%.
		if (Configuration.ORIENTATION_PORTRAIT == orientation) {
			/** Set component dimensions */
			componentWidth = (int)(componentWidth * 0.95f); 
			componentHeight = (int)(screenHeight * 0.70f); 
			LinearLayout.LayoutParams rootLayoutLP = new LinearLayout.LayoutParams(componentWidth, componentHeight);
            rootLayoutLP.gravity = Gravity.CENTER;
            rootLayout = new LinearLayout(context);
            rootLayout.setLayoutParams(rootLayoutLP);
            /** Set vertical layout */
            rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		/** Landscape */
		else {
            /** Set component dimensions */
			componentWidth = (int)(componentWidth * 0.7f); 
			componentHeight = (int)(screenHeight * 0.95f); 
			LinearLayout.LayoutParams rootLayoutLP = new LinearLayout.LayoutParams(componentWidth, componentHeight);
            rootLayoutLP.gravity = Gravity.CENTER;
            rootLayout = new LinearLayout(context);
            rootLayout.setLayoutParams(rootLayoutLP);
            /** Set vertical layout */
            rootLayout.setOrientation(LinearLayout.VERTICAL);
		}
		
		/** Set background */
		setBackgroundShape(rootLayout, Color.WHITE, 30);
		/** Create head layout */
		RelativeLayout.LayoutParams headLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The header goes first into the vertical root, so it sits above the content and footer.
		headLayout = new RelativeLayout(context);
		headLayout.setLayoutParams(headLayoutLP);
		rootLayout.addView(headLayout);
		
		/** Create title */
		RelativeLayout.LayoutParams titleTvLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleTvLP.addRule(RelativeLayout.CENTER_IN_PARENT);
		titleTv = new TextView(context);
		titleTv.setLayoutParams(titleTvLP);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		titleTv.setTextColor(mainColor);
		titleTv.setText(title);
		titleTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		headLayout.addView(titleTv);
		
		/** Create back button */
		RelativeLayout.LayoutParams backTVLP = new RelativeLayout.LayoutParams(dip2px(40), RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The back label is centered vertically, keeps the default left alignment and is 40 dp
		// wide.
		backTVLP.addRule(RelativeLayout.CENTER_VERTICAL);
		backTV = new TextView(context);
		backTV.setLayoutParams(backTVLP);
		backTV.setGravity(Gravity.CENTER);
		backTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 25);
		backTV.setTextColor(Color.rgb(130, 130, 130));
		backTV.setText("<");
		backTV.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
		backTV.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		backTV.setId(BACK_BUTTON_ID);
		headLayout.addView(backTV);
		
		/** Create content parent layout - ScrollView */
		RelativeLayout.LayoutParams conParentLLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		conParentLLP.addRule(RelativeLayout.BELOW, headLayout.getId());
		// A ScrollView takes only one child, so the content layouts are wrapped inside conRLayout.
		ScrollView conParentLayout = new ScrollView(context);
		conParentLayout.setLayoutParams(conParentLLP);
		
		/** RelativeLayout */
		RelativeLayout.LayoutParams conRLayoutLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		conRLayout = new RelativeLayout(context);
		conRLayout.setLayoutParams(conRLayoutLP);
		/** LinearLayout */
		LinearLayout.LayoutParams conLLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		conLLayout = new LinearLayout(context);
		conLLayout.setLayoutParams(conLLayoutLP);
		conLLayout.setOrientation(LinearLayout.VERTICAL);
		// conLLayout stacks content vertically; conRLayout around it leaves room for views placed
		// by relative rules.
		conRLayout.addView(conLLayout);
		conParentLayout.addView(conRLayout);
		rootLayout.addView(conParentLayout);
		
		
		/** Create foot layout - LinearLayout */
		LinearLayout.LayoutParams footLayoutLP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footLayout = new LinearLayout(context);
		footLayout.setLayoutParams(footLayoutLP);
		footLayout.setOrientation(LinearLayout.HORIZONTAL);
		// The footer is added after the scroll area, so it sits below the content.
		rootLayout.addView(footLayout);
		
		/** Add the above components to the View */
		this.addView(rootLayout);
	}
	
	
	/**
	 * @param view
	 * @param solidColor
	 * @param radius
	 */
	protected void setBackgroundShape(View view, int solidColor, int radius) {
		// The stroke uses the fill color, so the 1 px border does not show.
		setBackgroundShape(view, solidColor, radius, solidColor);
	}


	/**
	 * @param solidColor
	 * @param radius
	 * @param strokeColor
	 */
	protected void setBackgroundShape(View view, int solidColor, int radius, int strokeColor) {
		/** Create graphics object */
		GradientDrawable grad = new GradientDrawable();
		/** Set fill color */
		grad.setColor(solidColor);
		/** @param radius corner radius, in px units */
		grad.setCornerRadius(radius);
		/** Graphics object added stroke */
		grad.setStroke(1, strokeColor);
		/** Set background */
		view.setBackground(grad);
	}
	
	
	/**
	 * @param dipValue
	 * @return int
	 */
	protected static int dip2px(float dipValue){
		  // Uses the system display metrics, not the context's. For example, at density 3.0, 40
		  // dip gives 120 px, and fractional results are truncated.
		  return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, Resources.getSystem().getDisplayMetrics());
	}
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consuming the back key blocks hardware back, which together with setCancelable(false)
		// leaves closing to code.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			// Both the down and the up event of back are consumed; every other key goes to the
			// normal dispatch.
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
