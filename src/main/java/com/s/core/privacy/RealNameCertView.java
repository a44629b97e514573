/*
 * Shows a real-name verification dialog. It collects a name and an ID card number, checks them
 * locally, sends them with the user id through RequestSender, and passes the returned
 * real_name_status to a RealNameCallback. The constructor stores the user id and callback and
 * builds the layout at once, adding two tip lines, the two inputs and a submit button to the base
 * card. Pressing the button runs the click listener, which shows a loading dialog while the
 * request is pending and closes this dialog only after a successful response.
 */
package com.s.core.privacy;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import com.s.core.common.LoadingDialog;
import com.s.core.common.Logger;
import com.s.core.model.ParsedResponse;
import com.s.core.crypto.HttpCallback;
import com.s.core.crypto.RequestSender;
import com.s.core.resource.ResourceStrings;

public class RealNameCertView extends BaseDialogView {
    RealNameCallback callback;
    EditText nameInput;
    EditText idInput;
    Button certificateButton;
    String userId;
    /**
     * Checks run in order, empty name, then empty ID, then format, and the first failure stops
     * with a toast, so nothing is sent unless all three pass.
     */
    View.OnClickListener submitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            String realName = nameInput.getText().toString();
            String idNumber = idInput.getText().toString();
            Logger.info("uid="+userId);
            if (realName.isEmpty()) {
                Toast.makeText(context, ResourceStrings.getInstance().getString("empty_real_name"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (idNumber.isEmpty()) {
                Toast.makeText(context, ResourceStrings.getInstance().getString("empty_id_number"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (!isValidIdCard(idNumber)) {
                Toast.makeText(context, ResourceStrings.getInstance().getString("invalid_id_number"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The loading dialog is final so that both callbacks can reach it, and each callback
            // hides it before doing anything else.
            final LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.showLoading(ResourceStrings.getInstance().getString("loading"));

            Map<String, String> params = new HashMap<String, String>();
            params.put("uid", userId);
            params.put("name", realName);
            params.put("idcard", idNumber);

            RequestSender.sendApiRequest(context,2,"idcardadd", params, new HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    loadingDialog.hideLoading();
                    ParsedResponse resp = new ParsedResponse(result);

                    // On an unsuccessful response the message is shown as a toast and the dialog
                    // stays open, so the user can correct the input and submit again.
                    if (!resp.success) {
                        Toast.makeText(context, resp.message, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    JSONObject data = resp.data;
                    // A missing real_name_status defaults to "1". The callback runs before
                    // dismiss, so the dialog is still open while the callback runs.
                    String realNameStatus = data.optString("real_name_status","1");
                    callback.onResult(realNameStatus);
                    dismiss();
                }
                @Override
                public void onFailure(int errorCode, String msg) {
                    loadingDialog.hideLoading();
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
 
    };
    /**
     * The listener field is created before this body runs, but it reads the inputs only on a
     * click, which comes after buildLayout has created them.
     */
    public RealNameCertView(Context context, String userId, RealNameCallback callback) {
        super(context);
        this.context = context;
        this.userId = userId;
        this.callback = callback;
        buildLayout(ResourceStrings.getInstance().getString("real_name_certificate"));
    }

    @Override
    protected void buildLayout(String title)  {
        // The base layout runs first so that rootLayout and themeColor exist. Everything below is
        // appended to rootLayout after the bottom row.
        super.buildLayout(title);
        int tipColor = Color.rgb(185, 185, 185);

        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tipTextView1 = new TextView(context);
        tipTextView1.setLayoutParams(relativeLayoutParams);
        tipTextView1.setGravity(Gravity.CENTER);
        // setTextSize without a unit means sp, while the title size is given in dp.
        tipTextView1.setTextSize(12);
        tipTextView1.setTextColor(tipColor);
        tipTextView1.setText(ResourceStrings.getInstance().getString("certification_tip1"));
        rootLayout.addView(tipTextView1);

        TextView tipTextView2 = new TextView(context);
        tipTextView2.setLayoutParams(relativeLayoutParams);
        tipTextView2.setGravity(Gravity.CENTER);
        tipTextView2.setTextSize(12);
        tipTextView2.setTextColor(tipColor);
        tipTextView2.setText(ResourceStrings.getInstance().getString("certification_tip2"));
        rootLayout.addView(tipTextView2);

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.leftMargin = dpToPx(35);
        linearLayoutParams.rightMargin = dpToPx(35);
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setLayoutParams(linearLayoutParams);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(centerLayout);

        int backgroundColor = Color.rgb(242, 242, 242);
        // This params object, 38dp high with a 10dp top margin, is reused by the name input, the
        // ID input and the button, so all three share one size and spacing.
        linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dpToPx(38));
        linearLayoutParams.topMargin = dpToPx(10);

        nameInput = new EditText(context);
        nameInput.setLayoutParams(linearLayoutParams);
        nameInput.setHint(ResourceStrings.getInstance().getString("real_name"));
        nameInput.setHintTextColor(tipColor);
        nameInput.setSingleLine();
        nameInput.setTextSize(16);
        // IME_FLAG_NO_FULLSCREEN asks the keyboard not to replace the form with a full-screen
        // editor in landscape.
        nameInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        nameInput.setPadding(20, 10, 10, 10);
        applyRoundedBackground(nameInput,backgroundColor,5);
        centerLayout.addView(nameInput);

        idInput = new EditText(context);
        idInput.setLayoutParams(linearLayoutParams);
        idInput.setHint(ResourceStrings.getInstance().getString("id_number"));
        idInput.setHintTextColor(tipColor);
        idInput.setSingleLine();
        idInput.setTextSize(16);
        idInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);
        idInput.setPadding(20, 10, 10, 10);
        // Only digits and an uppercase X can be typed, up to 18 characters, which covers both
        // lengths that isValidIdCard accepts.
        idInput.setKeyListener(DigitsKeyListener.getInstance("0123456789X"));
        idInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
        applyRoundedBackground(idInput,backgroundColor,5);
        centerLayout.addView(idInput);


        certificateButton = new Button(context);
        certificateButton.setLayoutParams(linearLayoutParams);
        certificateButton.setBackgroundColor(themeColor);
        certificateButton.setText(ResourceStrings.getInstance().getString("certificate_now"));
        certificateButton.setTextSize(16);
        certificateButton.setTextColor(Color.WHITE);
        // The rounded drawable replaces the flat background color set a few lines above.
        applyRoundedBackground(certificateButton,themeColor,10);
        certificateButton.setOnClickListener(submitClickListener);
        centerLayout.addView(certificateButton);
    }

    private boolean isValidIdCard(String idCard) {
        // Only lengths 15 and 18 pass, and a 15-character number is accepted with no further
        // checks.
        if(15 != idCard.length() && 18 != idCard.length()) {
            return false;
        }

        // 18位身份证最后一位为验证码
        if(18 == idCard.length()) {
            // 前17位为数字
            if (!isDigitsOnly(idCard.substring(0, 17))) {
                return false;
            }
            // 验证6-14位是否为出生日期
            String month = idCard.substring(10, 12);
            if (Integer.parseInt(month.substring(0, 1)) != 0) {
                if (Integer.parseInt(month) > 12) {// 处理月份
                    return false;
                }
            }

            String day = idCard.substring(12, 14);// 处理日
            if (Integer.parseInt(day.substring(0, 1)) != 0) {
                if (Integer.parseInt(day) > 31) {
                    return false;
                }
            }
            // 验证校验位，忽略
        }
        // The 18th character is not validated, so any digit or X passes.
        return true;
    }


    /*****
     *
     * @param str 待检测的字符串
     * @return 是否为数字
     */
    public static boolean isDigitsOnly(String str) {
        // "[0-9]*" also matches the empty string, so "" counts as digits only.
        Pattern p = Pattern.compile("[0-9]*");
        Matcher m = p.matcher(str);
        return m.matches();
    }
}
