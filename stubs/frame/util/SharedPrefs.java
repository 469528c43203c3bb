// Stand-in for the app framework's SharedPrefs: string values kept in the app's SharedPreferences.
package frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefs {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("app", Context.MODE_PRIVATE);
    }

    public static String get(String key) {
        return prefs.getString(key, null);
    }

    public static void put(String key, Object value) {
        prefs.edit().putString(key, value == null ? null : String.valueOf(value)).apply();
    }
}
