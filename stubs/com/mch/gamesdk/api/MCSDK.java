package com.mch.gamesdk.api;

import android.app.Activity;
import android.util.Log;

import com.mch.gamesdk.api.bean.params.PayParams;
import com.mch.gamesdk.api.listener.PurchaseCallBackListener;

/**
 * Stand-in for the game-channel SDK's entry point and its billing, which can't run here: pay
 * logs the request it was handed and always answers unpaid. It never reports success.
 */
public class MCSDK {
    private static final MCSDK instance = new MCSDK();

    public static MCSDK getInstance() {
        return instance;
    }

    public void pay(Activity activity, PayParams params, PurchaseCallBackListener listener) {
        String answer = "unpaid: billing is a stand-in here";
        Log.i("MCSDK", "pay " + params + " -> onFailure(-1, " + answer + ")");
        listener.onFailure(-1, answer);
        listener.onComplete();
    }
}
