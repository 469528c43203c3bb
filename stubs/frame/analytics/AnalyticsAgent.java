// Stand-in for the analytics SDK: logs each event it is given under the tag AnalyticsAgent.
package frame.analytics;

import android.util.Log;

public class AnalyticsAgent {

    public static void init() {
        Log.i("AnalyticsAgent", "init");
    }

    public static void onEvent(String event, String value) {
        Log.i("AnalyticsAgent", event + "=" + value);
    }
}
