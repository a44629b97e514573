// Stand-in for the channel SDK, which can't be had here: only what SPlatformWrapper calls.
package com.kyzh.sdk2.listener;

// 初始化结果
public interface InitListener {
    void success();

    void error();
}
