// Stand-in for the web-pay SDK's payment callback.
package com.gosing.webpay.manager;

public interface PayFlowCallback {

    void onSuccess();

    void onFailure(String errMsg);
}
