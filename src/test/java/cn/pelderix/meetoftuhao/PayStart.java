/*
 * Runs the app's pay screen under Robolectric against a local stub server and prints what the
 * screen shows. It starts PayServer on the port taken from the app's server_url resource, builds a
 * PayInfo from system properties, and opens PayActivity1 with it as the "PayTag" extra. It then
 * walks the window's view tree, printing the text of each visible TextView, and stops the server
 * at the end.
 */
package cn.pelderix.meetoftuhao;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.bean.PayInfo;
import cn.pelderix.meetoftuhao.module.pay.activity.PayActivity1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.PayServer;

// The start: mvn -q test -Dtest=PayStart -Dpay.type=Recharge -Dpay.num=600 -Dpay.price=6
@RunWith(RobolectricTestRunner.class)
public class PayStart {

    @Test
    public void start() throws Exception {
        PayServer server = PayServer.start(RuntimeEnvironment.getApplication().getString(R.string.server_url));
        // Unset properties fall back to Recharge, 600, 6 and goods 1, and pay.desc may be null.
        // Boolean.getBoolean is true only when pay.prepaid is set to "true".
        PayInfo payInfo = new PayInfo(System.getProperty("pay.type", "Recharge"), System.getProperty("pay.num", "600"),
                System.getProperty("pay.price", "6"), System.getProperty("pay.goods", "1"), "1",
                System.getProperty("pay.desc"), Boolean.getBoolean("pay.prepaid"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity1.class).putExtra("PayTag", payInfo);
        // setup() takes the activity through create, start and resume, so its layout is attached
        // and visible before it is printed.
        PayActivity1 activity = Robolectric.buildActivity(PayActivity1.class, intent).setup().get();
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // The walk is depth-first. A TextView is printed only if it is shown and non-empty, and a
        // hidden ViewGroup's whole subtree is skipped.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup && view.isShown()) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
