package com.s.plugin.platform;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

class SPlatformWrapper$12 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;
    private final EditText input;
    private final SharedPreferences.Editor prefsEditor;

    SPlatformWrapper$12(SPlatformWrapper platformWrapper, EditText editText, SharedPreferences.Editor editor) {
        wrapper = platformWrapper;
        input = editText;
        prefsEditor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        String userName = input.getText().toString().trim();
        if (userName != null && userName.length() != 0) {
            // commit writes synchronously, so the name is stored before the login check starts.
            prefsEditor.putString("_DemoUserName_", userName);
            prefsEditor.commit();
            Map map = new HashMap<>();
            // Only a uid is sent, with no token, unlike the SDK login path.
            map.put("uid", userName);
            SPlatformWrapper.verifyLogin(wrapper, map);
        } else {
            Toast.makeText(SPlatformWrapper.activityOf(wrapper), "请输入账号", 0).show();
        }
    }
}
