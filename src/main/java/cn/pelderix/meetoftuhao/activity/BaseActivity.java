/*
 * Shared base for the app's screens. It offers toast and loading-dialog helpers, activity
 * launching, and the two callbacks that PayRequest posts on the main thread. Subclasses override
 * onResponse to handle replies keyed by msgWhat. onRequestError already hides the loading dialog
 * and shows a network-failure toast. The back key is routed through onBackKeyDown, so a subclass
 * can intercept it without overriding onKeyDown.
 */
package cn.pelderix.meetoftuhao.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Toast;

import frame.network.response.HttpResponse;

import java.io.Serializable;

public class BaseActivity extends Activity {

    private ProgressDialog loadingDialog;

    public BaseActivity getActivity() {
        return this;
    }

    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    public void showLoading(String text) {
        showLoadingWithText(text == null ? "加载中..." : text);
    }

    public void showLoadingWithText(String text) {
        // The dialog is created once and reused, so later calls only replace its message. A null
        // text reaches setMessage as is; only showLoading swaps null for a default.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setMessage(text);
        loadingDialog.show();
    }

    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    // value: a Boolean or a String extra
    public void openActivityWithExtra(Class<?> cls, String key, Serializable value) {
        startActivity(new Intent(this, cls).putExtra(key, value));
    }

    // 网络请求的回应，由子类处理
    public void onResponse(HttpResponse response, int msgWhat) {
    }

    public void onRequestError(int msgWhat) {
        dismissLoading();
        showToast("网络连接失败，请稍后重试");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return onBackKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Default keeps the platform back behaviour; an override that returns true consumes the key.
     */
    public boolean onBackKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
