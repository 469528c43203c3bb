// Stand-in for the analytics SDK's purchase tracking: logs the purchase.
package frame.analytics;

import android.util.Log;

public class AnalyticsUtil {

    public static void trackPurchase(Object user, Object statInfo) {
        Log.i("AnalyticsAgent", "purchase " + user + " " + statInfo);
    }
}
