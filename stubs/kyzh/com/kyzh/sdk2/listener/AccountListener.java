// Stand-in for the channel SDK, which can't be had here: only what SPlatformWrapper calls.
package com.kyzh.sdk2.listener;

// 登录 / 切换账号结果
public interface AccountListener {
    void success(String token, String uid);

    void error(String msg);
}
