/*
 * Serializable description of what is being paid for, passed between screens as an intent extra.
 * All fields are strings except prepaid, which may be null. The tests pass num "600", price "6"
 * and userId "7" and find them in the header, analytics and requests.
 */
package cn.pelderix.meetoftuhao.bean;

import java.io.Serializable;

public class PayInfo implements Serializable {

    private String type; // Recharge 或会员类型
    private String num;
    private String price;
    private String goodsId;
    private String userId;
    private String desc;
    private Boolean prepaid;

    public PayInfo(String type, String num, String price, String goodsId, String userId, String desc, Boolean prepaid) {
        this.type = type;
        this.num = num;
        this.price = price;
        this.goodsId = goodsId;
        this.userId = userId;
        this.desc = desc;
        this.prepaid = prepaid;
    }

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }

    public String getPrice() {
        return price;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getUserId() {
        return userId;
    }

    public String getDesc() {
        return desc;
    }

    public Boolean isPrepaid() {
        return prepaid;
    }
}
