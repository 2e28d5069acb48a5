/*
 * Declares what each purchase platform supplies: starting a payment, reading an order id from
 * order JSON, and resetting payment state.
 */
package com.gallano.comsdk.JoinPlatform;

import com.alibaba.fastjson.JSONObject;

/**
 * A purchase platform that the game hands its orders to.
 */
public abstract class AbIAPPlatform {
    public abstract void payForProduct(JSONObject productinfo);

    public abstract String getOrderId(String orderJson);

    public abstract void resetPayState();
}
