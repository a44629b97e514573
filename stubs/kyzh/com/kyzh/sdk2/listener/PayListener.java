// Stand-in for the channel SDK, which can't be had here: only what SPlatformWrapper calls.
package com.kyzh.sdk2.listener;

// 支付结果
public interface PayListener {
    void success(String orderId);

    void error(String msg);
}
