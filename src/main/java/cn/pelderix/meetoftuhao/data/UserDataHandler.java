/*
 * Copies configState from a reply's "user" object into MyApplication.user, but only when that key
 * is present.
 */
package cn.pelderix.meetoftuhao.data;

import cn.pelderix.meetoftuhao.utils.MyApplication;

import org.json.JSONObject;

public class UserDataHandler {

    // 用户信息的回应写入当前用户，save 为 true 时保存
    public static void handle(JSONObject jsonMain, boolean save) {
        JSONObject jsonUser = jsonMain.optJSONObject("user");
        if (jsonUser != null && jsonUser.has("configState")) {
            MyApplication.user.setConfigState(jsonUser.optInt("configState"));
        }
        // The save runs even when the reply had no user object, so the current value is written
        // again.
        if (save) {
            MyApplication.saveUser();
        }
    }
}
