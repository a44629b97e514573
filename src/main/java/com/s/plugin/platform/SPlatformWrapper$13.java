package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.entity.SErrorPlatform;

class SPlatformWrapper$13 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapper$13(SPlatformWrapper platformWrapper) {
        wrapper = platformWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.notifyLoginFailure(wrapper, SErrorPlatform.getLoginCancel());
    }
}
