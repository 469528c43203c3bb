/*
 * At process start it initialises SharedPrefs and rebuilds the static user from the stored
 * configState. saveUser writes it back under the same key. The static fields are process-wide
 * state shared by the pay flow, the phone-binding screen and the receiver.
 */
package cn.pelderix.meetoftuhao.utils;

import android.app.Application;

import cn.pelderix.meetoftuhao.bean.User;

import frame.util.SharedPrefs;

public class MyApplication extends Application {

    public static User user;
    public static String statInfo; // 渠道统计信息
    public static Class<?> returnActivityClass; // 支付完成后返回的页面

    @Override
    public void onCreate() {
        super.onCreate();
        // SharedPrefs must be initialised before the first get or put, so this comes first.
        SharedPrefs.init(this);
        user = new User();
        String configState = SharedPrefs.get("user_config_state");
        if (StringUtils.isNotEmpty(configState)) {
            // The stored text must parse as an integer; Integer.valueOf throws
            // NumberFormatException otherwise.
            user.setConfigState(Integer.valueOf(configState));
        }
    }

    public static void saveUser() {
        SharedPrefs.put("user_config_state", user.getConfigState());
    }
}
