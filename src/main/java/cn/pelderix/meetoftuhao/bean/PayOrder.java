/*
 * Holds the card number and password that PayRequest.createOrder adds as the cardNo and cardPwd
 * form parameters.
 */
package cn.pelderix.meetoftuhao.bean;

// 充值卡支付的卡号和密码
public class PayOrder {

    private String cardNo;
    private String cardPwd;

    public PayOrder(String cardNo, String cardPwd) {
        this.cardNo = cardNo;
        this.cardPwd = cardPwd;
    }

    public String getCardNo() {
        return cardNo;
    }

    public String getCardPwd() {
        return cardPwd;
    }
}
