/*
 * On the startDataConfigService broadcast it persists the in-memory user through
 * MyApplication.saveUser; every other action is ignored.
 */
package cn.pelderix.meetoftuhao.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.pelderix.meetoftuhao.utils.MyApplication;

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 配置状态已置为 1，保存下来
        if ("startDataConfigService".equals(intent.getAction())) {
            MyApplication.saveUser();
        }
    }
}
