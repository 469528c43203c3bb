/*
 * Holds the current user's configState, which MyApplication loads from and saves to preferences.
 */
package cn.pelderix.meetoftuhao.bean;

public class User {

    private Integer configState;

    public Integer getConfigState() {
        return configState;
    }

    public void setConfigState(Integer configState) {
        this.configState = configState;
    }
}
