package com.mch.gamesdk.api.listener;

/**
 * Stand-in for the game-channel SDK's init callback, which the game brings.
 */
public interface InitCallBackLister {
    void onSuccess();
}
