package com.s.plugin.platform;

import android.content.DialogInterface;

import com.s.plugin.platform.entity.SErrorPlatform;

class SPlatformWrapper$11 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapper$11(SPlatformWrapper platformWrapper) {
        wrapper = platformWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setInitSucceed(wrapper, false);
        SPlatformWrapper.notifyInitFailure(wrapper, SErrorPlatform.getInitFailure("初始化失败"));
    }
}
