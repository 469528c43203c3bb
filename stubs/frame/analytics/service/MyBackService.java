// Stand-in for the analytics SDK's conversion service: logs each OCPA conversion it is sent.
package frame.analytics.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class MyBackService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("AnalyticsAgent", intent.getStringExtra("conversionType") + "=" + intent.getStringExtra("price"));
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
