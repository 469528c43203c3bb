/*
 * Shows the event-details string resource in a bare TextView built in code, with no layout file.
 * The pay screen opens it from its prepaid link.
 */
package cn.pelderix.meetoftuhao.module.pay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import cn.pelderix.meetoftuhao.R;

// 预付活动详情
public class EventDetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView detailsTx = new TextView(this);
        detailsTx.setText(R.string.event_details);
        setContentView(detailsTx);
    }
}
