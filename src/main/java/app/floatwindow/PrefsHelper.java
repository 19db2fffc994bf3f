/*
 * Wraps one private SharedPreferences file. The getters return the default when a read throws, for
 * example when the key holds a value of another type.
 */
package app.floatwindow;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    /**
     * Public, so callers edit it directly, as AppUtils and FloatWindow do.
     */
    public SharedPreferences prefs;

    public PrefsHelper(Context context, String name) {
        prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defaultValue) {
        try {
            return prefs.getInt(key, defaultValue);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        try {
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception ignored) {
        }
        return defaultValue;
    }
}
