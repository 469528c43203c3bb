/*
 * Opens a payment URL by starting an ACTION_VIEW intent from the held activity; Uri.parse does not
 * validate the string.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// 打开支付宝支付链接
public class AlipayLauncher {

    private Activity activity;

    public AlipayLauncher(Activity activity) {
        this.activity = activity;
    }

    public void launch(String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
