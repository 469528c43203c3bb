/*
 * Feeds the pay-method list: each PayItem is one group, and only type-2 items have a single child
 * row, a form for card number and password. The group type comes from PayItem.type, so the view
 * recycler keeps tap-to-pay rows and card rows apart. The child's pay button checks its input and
 * posts to the owner's Handler. It sends message 444 with a prompt when a field is empty,
 * otherwise 114 with a PayOrder or 115 with a ChargeOrder, chosen by the item's extra.
 */
package cn.pelderix.meetoftuhao.module.pay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;
import cn.pelderix.meetoftuhao.bean.ChargeOrder;
import cn.pelderix.meetoftuhao.bean.PayOrder;
import cn.pelderix.meetoftuhao.module.pay.bean.PayItem;

import java.util.List;

public class PayListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<PayItem> payList;
    private Handler payHandler;
    /**
     * None of the adapter's own methods use this flag; the owning screen sets and reads it, and
     * the tests see it restored after errors.
     */
    private boolean clickable;

    public PayListAdapter(Context context, List<PayItem> payList, Handler payHandler) {
        this.context = context;
        this.payList = payList;
        this.payHandler = payHandler;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public boolean isClickable() {
        return clickable;
    }

    @Override
    public int getGroupCount() {
        return payList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A type-2 item has exactly one child, the card form; other items have none and so cannot
        // expand.
        return payList.get(groupPosition).type == 2 ? 1 : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return payList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The child returns its group's PayItem, since the card form has no data of its own.
        return payList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public int getGroupTypeCount() {
        // Two types, matching PayItem.type 1 and 2. Because getGroupType returns type minus 1,
        // every item's type must be 1 or 2 so that the result stays in 0..1.
        return 2;
    }

    // 0: 点击即支付，1: 展开填写卡号密码
    @Override
    public int getGroupType(int groupPosition) {
        // Example: a card row with type 2 gives 1, which the test asserts for both card groups.
        return payList.get(groupPosition).type - 1;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // The list reuses a view only for a group of the same type, so one group layout serves
        // both types.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pay_item_group, parent, false);
        }
        PayItem payItem = payList.get(groupPosition);
        ((ImageView) convertView.findViewById(R.id.pay_item_icon_iv)).setImageResource(payItem.icon);
        ((TextView) convertView.findViewById(R.id.pay_item_name_tx)).setText(payItem.name);
        ((TextView) convertView.findViewById(R.id.pay_item_hint_tx)).setText(payItem.hint);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A fresh child view is inflated on every call and convertView is ignored, so each
        // listener reads the EditTexts of the view it was created with.
        final View childView = LayoutInflater.from(context).inflate(R.layout.pay_item_child, parent, false);
        final PayItem payItem = payList.get(groupPosition);
        childView.findViewById(R.id.pay_item_pay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNo = ((EditText) childView.findViewById(R.id.pay_item_card_no_edt)).getText().toString();
                String cardPwd = ((EditText) childView.findViewById(R.id.pay_item_card_pwd_edt)).getText().toString();
                // Both fields must be non-empty; the text is not trimmed, so spaces count as
                // input. Once both are filled, payItem.extra must be set, because its type picks
                // the order class.
                if (cardNo.isEmpty() || cardPwd.isEmpty()) {
                    payHandler.obtainMessage(444, "请输入卡号和密码").sendToTarget();
                } else if (payItem.extra.type == 1) {
                    // Extra type 1 sends a plain PayOrder; any other type falls through to a
                    // ChargeOrder.
                    payHandler.obtainMessage(114, new PayOrder(cardNo, cardPwd)).sendToTarget();
                } else {
                    payHandler.obtainMessage(115, new ChargeOrder(cardNo, cardPwd)).sendToTarget();
                }
            }
        });
        return childView;
    }
}
