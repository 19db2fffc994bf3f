/*
 * Broadcast receiver that FloatWindow.show() registers. It feeds battery level into the window's
 * BatteryView and restores the window when the notification's broadcast arrives.
 */
package app.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

public class FloatReceiver extends BroadcastReceiver {
    public final FloatWindow floatWindow;


    public FloatReceiver(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_BATTERY_CHANGED:
                // Both extras default to 0 when absent. The scale becomes the view's max before
                // the level is set as its progress, so level 45 with scale 100 reads as 45 of 100.
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                floatWindow.batteryView.setMax(scale);
                floatWindow.batteryView.setProgress(level);
                break;
            case "com.example.batterywindow.ENABLE_FLOAT":
                // This is the broadcast the hidden-window notification sends. Passing true cancels
                // that notification and calls show() again.
                floatWindow.toggleNotification(true);
                break;
        }
    }
}
