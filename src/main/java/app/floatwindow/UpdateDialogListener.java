/*
 * Opens one of two download pages for the item picked in the update dialog. Positions 0 and 1
 * match the two entries ConfigClickListener builds; any other index does nothing.
 */
package app.floatwindow;

import android.content.DialogInterface;

import com.jalbevo.batterywindow.BatteryApp;

public class UpdateDialogListener implements DialogInterface.OnClickListener {

    public UpdateDialogListener(ConfigClickListener configClickListener) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                AppUtils.openUrl(BatteryApp.instance, "https://pan.baidu.com/s/SHARE_ID?pwd=SHARE_PASSWORD");
                break;
            case 1:
                AppUtils.openUrl(BatteryApp.instance, "https://www.coolapk.com/apk/com.example.batterywindow");
                break;
        }
    }
}
