/*
 * Shows the terms-of-service string in a TextView built in code, with no layout file; the pay
 * screen opens it from its terms link.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

// 服务条款
public class TermsServiceActvity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView termsTx = new TextView(this);
        termsTx.setText(R.string.terms_of_service);
        setContentView(termsTx);
    }
}
