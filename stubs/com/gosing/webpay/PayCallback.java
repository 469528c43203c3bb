// Stand-in for the web-pay SDK's init callback.
package com.gosing.webpay;

public interface PayCallback {

    void onSuccess();

    void onFailure();
}
