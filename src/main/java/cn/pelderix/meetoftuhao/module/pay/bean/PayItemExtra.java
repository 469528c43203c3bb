/*
 * For card rows, type 1 sends a PayOrder with message 114; any other type sends a ChargeOrder with
 * 115.
 */
package cn.pelderix.meetoftuhao.module.pay.bean;

// type 1: 充值卡订单 (PayOrder)；type 2: 话费充值卡订单 (ChargeOrder)
public class PayItemExtra {

    public int type;

    public PayItemExtra(int type) {
        this.type = type;
    }
}
