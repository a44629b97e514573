package com.s.plugin.platform;

import android.content.DialogInterface;

class SPlatformWrapper$14 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapper$14(SPlatformWrapper platformWrapper) {
        wrapper = platformWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.notifyPaySuccess(wrapper);
    }
}
