package com.mch.gamesdk.api.listener;

/**
 * Stand-in for the game-channel SDK's purchase callback, which the game brings.
 */
public interface PurchaseCallBackListener {
    void onCancel();

    void onSuccess();

    void onFailure(int errorCode, String errorMsg);

    void onComplete();

    void onOrderId(String orderId);
}
