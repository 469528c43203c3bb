/*
 * Plain data for one pay-method row. type picks the row behaviour in PayListAdapter, icon is a
 * drawable resource id, and extra is read only by type-2 card rows. The chained setters let a row
 * be built in one expression.
 */
package cn.pelderix.meetoftuhao.module.pay.bean;

// type 1: 点击即支付；type 2: 展开后填写卡号密码
public class PayItem {

    public int type;
    public String name;
    public int icon;
    public String code;
    public String hint;
    public PayItemExtra extra;

    public PayItem(int type, String name, int icon, String code) {
        this.type = type;
        this.name = name;
        this.icon = icon;
        this.code = code;
    }

    public PayItem setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public PayItem setExtra(PayItemExtra extra) {
        this.extra = extra;
        return this;
    }
}
