// Stand-in for the UnionPay SDK (billing): nothing is paid; a payment answers unpaid unless a test
// calls answerPaid(true).
package com.unionpay;

import android.content.Context;
import android.util.Log;

public class UPPayClient {

    private static boolean paid;

    public static void answerPaid(boolean value) {
        paid = value;
    }

    public static boolean startPay(Context context, String tn) {
        Log.i("UPPayClient", "tn=" + tn + " paid=" + paid);
        return paid && tn != null && !tn.isEmpty();
    }
}
