/*
 * Stores a typed phone number under bound_phone_number and closes. When the screen is opened with
 * returnClassAfterPay, it also reopens MyApplication.returnActivityClass and clears that field, so
 * a later bind does not jump there again.
 */
package cn.pelderix.meetoftuhao.module.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.activity.BaseActivity;
import cn.pelderix.meetoftuhao.utils.MyApplication;

import frame.util.SharedPrefs;

public class PhoneBoundActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_bound);
        phoneEdt = (EditText) findViewById(R.id.phone_bound_phone_edt);
        findViewById(R.id.phone_bound_bind_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEdt.getText().toString().trim();
        // Only blank input is rejected; any other trimmed text is stored as the number, without
        // format checks.
        if (phone.isEmpty()) {
            showToast("请输入手机号");
            return;
        }
        SharedPrefs.put("bound_phone_number", phone);
        // 支付后绑定的，回到支付前的页面
        if (getIntent().getBooleanExtra("returnClassAfterPay", false) && MyApplication.returnActivityClass != null) {
            // CLEAR_TOP brings back an existing instance of that screen and finishes the
            // activities above it in the task.
            startActivity(new Intent(this, MyApplication.returnActivityClass).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            MyApplication.returnActivityClass = null;
        }
        finish();
    }
}
