// Stand-in for the WeChat SDK (billing): checks that the WeChat app is installed and logs each request;
// nothing is paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

    // The context is only used later: the app creates the API before its context is ready.
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            private String registeredId = appId;

            @Override
            public boolean registerApp(String appId) {
                registeredId = appId;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(PayReq req) {
                // This stub only logs the request and returns true, while the WeChat SDK's sendReq
                // hands the request to the WeChat app.
                Log.i("WXAPI", "sendReq app=" + registeredId + " appId=" + req.appId + " partnerId=" + req.partnerId
                        + " prepayId=" + req.prepayId + " package=" + req.packageValue + " nonceStr=" + req.nonceStr
                        + " timeStamp=" + req.timeStamp + " sign=" + req.sign);
                return true;
            }
        };
    }
}
