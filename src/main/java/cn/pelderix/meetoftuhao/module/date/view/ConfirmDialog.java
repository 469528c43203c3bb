/*
 * A two-button message dialog: either button dismisses it, and only the confirm button calls the
 * listener. The button views are public so that subclasses and callers can relabel them, as
 * PayModeDialog and ExitDialog do.
 */
package cn.pelderix.meetoftuhao.module.date.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public TextView unfinishedTx;
    public TextView finishedTx;
    private TextView messageTx;
    private OnConfirmListener listener;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.dialog_confirm);
        messageTx = (TextView) findViewById(R.id.dialog_message_tx);
        unfinishedTx = (TextView) findViewById(R.id.dialog_cancel_tx);
        finishedTx = (TextView) findViewById(R.id.dialog_confirm_tx);
        unfinishedTx.setOnClickListener(this);
        finishedTx.setOnClickListener(this);
    }

    public void setMessage(String message) {
        messageTx.setText(message);
    }

    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismiss runs first for both buttons, so the dialog is already closed when onConfirm
        // runs. With no listener set, the confirm button just closes it.
        dismiss();
        if (v == finishedTx && listener != null) {
            listener.onConfirm();
        }
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
