package com.s.plugin.platform;

import android.content.DialogInterface;

class SPlatformWrapper$10 implements DialogInterface.OnClickListener {
    final SPlatformWrapper wrapper;

    SPlatformWrapper$10(SPlatformWrapper platformWrapper) {
        wrapper = platformWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        SPlatformWrapper.setInitSucceed(wrapper, true);
        SPlatformWrapper.notifyInitSuccess(wrapper);
    }
}
