/*
 * Static helpers shared by the float window and the settings screen: saving the float switch flag,
 * opening a URL in an outside app, showing one toast at a time, and building the intent that opens
 * ConfigActivity. Every helper except openUrl reads the static BatteryApp.instance or
 * BatteryApp.prefs, so these must be set before those helpers are called.
 */
package app.floatwindow;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.jalbevo.batterywindow.BatteryApp;
import com.jalbevo.batterywindow.ConfigActivity;

//just some utils
public class AppUtils {

    /**
     * Holds the last toast shown so the next showToast call can cancel it. It is replaced on every
     * call.
     */
    public static Toast toast;

    /**
     * Stored under the floatSwitch key. apply() writes to disk asynchronously.
     */
    public static void setFloatSwitch(boolean isEnable) {
        BatteryApp.prefs.prefs.edit().putBoolean("floatSwitch",isEnable).apply();
    }

    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // NEW_TASK is required because the callers pass the application instance, not an
            // activity, as the context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // Only a missing handler produces a toast. Any other exception is swallowed without
            // notice.
            if (e instanceof ActivityNotFoundException) {
                showToast("打开失败(无浏览器)", Toast.LENGTH_SHORT);
            }
        }
    }

    public static void showToast(CharSequence text, int duration) {
        // Cancelling the previous toast first means rapid calls replace the shown text instead of
        // queueing toasts one after another.
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
        toast = Toast.makeText(BatteryApp.instance, text, duration);
        toast.show();
    }

    /**
     * With newTask true, the intent gets NEW_TASK plus EXCLUDE_FROM_RECENTS. With false, it gets
     * NEW_TASK plus RETAIN_IN_RECENTS only on Lollipop and later, and no flags below Lollipop.
     */
    public static Intent createConfigIntent(boolean newTask) {
        Intent intent = new Intent(BatteryApp.instance, ConfigActivity.class);
        try {
            if (newTask) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS);
                }
            }
        } catch (Exception ignored) {
        }
        return intent;
    }
}
