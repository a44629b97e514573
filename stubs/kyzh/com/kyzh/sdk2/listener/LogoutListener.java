// Stand-in for the channel SDK, which can't be had here: only what SPlatformWrapper calls.
package com.kyzh.sdk2.listener;

// 注销结果
public interface LogoutListener {
    void success();

    void error(String msg);
}
