// Stand-in for the channel SDK, which can't be had here: only what SPlatformWrapper calls.
package com.kyzh.sdk2.listener;

// 角色上报结果
public interface GuestLoginListener {
    void success();

    void error(String msg);
}
