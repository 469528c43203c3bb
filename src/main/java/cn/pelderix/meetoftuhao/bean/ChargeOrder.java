/*
 * Marks a card order as the phone-credit kind; PayRequest sends it like any PayOrder.
 */
package cn.pelderix.meetoftuhao.bean;

// 话费充值卡支付
public class ChargeOrder extends PayOrder {

    public ChargeOrder(String cardNo, String cardPwd) {
        super(cardNo, cardPwd);
    }
}
