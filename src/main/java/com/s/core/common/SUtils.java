/*
 * Small Android helpers: a short toast, and opening a URL in whichever app handles ACTION_VIEW for
 * it.
 */
package com.s.core.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 常用工具
 */
public final class SUtils {

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 用系统浏览器打开链接
     */
    public static void openURL(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Starting an activity from a non-Activity Context requires FLAG_ACTIVITY_NEW_TASK, so the
        // flag lets callers pass any Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
