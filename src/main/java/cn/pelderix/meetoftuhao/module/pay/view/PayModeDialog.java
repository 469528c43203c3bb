/*
 * Adds a second callback to ConfirmDialog. The confirm button still reaches onConfirm through the
 * parent, and the cancel button now also calls onCancel after the parent has dismissed the dialog.
 * Only setListener(Listener) enables onCancel; passing a plain OnConfirmListener selects the
 * inherited overload.
 */
package cn.pelderix.meetoftuhao.module.pay.view;

import android.content.Context;
import android.view.View;

import cn.pelderix.meetoftuhao.module.date.view.ConfirmDialog;

// 支付成功后：确定返回支付前的页面，取消去绑定手机
public class PayModeDialog extends ConfirmDialog {

    private Listener listener;

    public PayModeDialog(Context context, int theme) {
        super(context, theme);
        setMessage("支付成功！绑定手机号，账号更安全");
        unfinishedTx.setText("去绑定");
        finishedTx.setText("以后再说");
    }

    public void setListener(Listener listener) {
        super.setListener(listener);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == unfinishedTx && listener != null) {
            listener.onCancel();
        }
    }

    public interface Listener extends OnConfirmListener {
        void onCancel();
    }
}
