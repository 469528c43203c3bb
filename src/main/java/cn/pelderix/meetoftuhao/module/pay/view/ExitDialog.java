/*
 * Reuses the pay dialog's wiring under the Dialog style. Kind 2 relabels it as a leave prompt in
 * which continuing fires onCancel and leaving fires onConfirm.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;

import cn.pelderix.meetoftuhao.R;

// kind 2: 离开支付页
public class ExitDialog extends PayModeDialog {

    public ExitDialog(Context context, int kind) {
        super(context, R.style.Dialog);
        if (kind == 2) {
            setMessage("订单尚未支付，确定离开吗？");
            unfinishedTx.setText("继续支付");
            finishedTx.setText("离开");
        }
    }
}
