/*
 * Immutable holder for the order ID that the SDK server returns before the channel payment starts.
 */
package com.s.plugin.platform.entity;

/**
 * SDK 服务器创建的订单
 */
public final class SPayOrder {

    public final String orderId;

    public SPayOrder(String orderId) {
        this.orderId = orderId;
    }
}
