package com.s.plugin.platform;

import android.content.DialogInterface;
import android.widget.Toast;

class SPlatformWrapper$16 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapper$16(SPlatformWrapper platformWrapper) {
        wrapper = platformWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Logout is reported before the new login, then the toast tells the game to go back to its
        // pre-login screen.
        dialog.dismiss();
        SPlatformWrapper.notifyAccountSwitchLogout(wrapper);
        wrapper.doLogin();
        Toast.makeText(SPlatformWrapper.activityOf(wrapper), "切换账号成功，此时SDK会重新调起登录，游戏请返回登录前的页面", 1).show();
    }
}
