// Stand-in for the web-pay SDK (billing): init always succeeds.
package com.gosing.webpay;

import android.content.Context;
import android.util.Log;

public class PayManager {

    private static PayManager instance;

    public static PayManager getInstance(Context context) {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public void init(PayCallback callback) {
        init(null, null, callback);
    }

    public void init(String mchId, String deviceId, PayCallback callback) {
        Log.i("PayManager", "init mch_id=" + mchId + " device=" + deviceId);
        callback.onSuccess();
    }
}
