/*
 * Routes clicks from the settings screen's text views. Two of them open web pages, and the update
 * entry shows a two-item list whose choice UpdateDialogListener handles.
 */
package app.floatwindow;

import android.app.AlertDialog;
import android.view.View;

import com.jalbevo.batterywindow.BatteryApp;
import com.jalbevo.batterywindow.ConfigActivity;
import com.jalbevo.batterywindow.R;

public class ConfigClickListener implements View.OnClickListener {

    /**
     * Serves as the AlertDialog's context. The URL opens use the application instance instead.
     */
    public final ConfigActivity activity;

    public ConfigClickListener(ConfigActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        // Views with any other id are ignored.
        switch (v.getId()) {
            case R.id.tv_donate:
                AppUtils.openUrl(BatteryApp.instance, "https://appmaker.example/statichtml/timewindowdonate");
                break;
            case R.id.tv_about:
                AppUtils.openUrl(BatteryApp.instance, "https://appmaker.example/statichtml/about.html");
                break;
            case R.id.tv_update:

                new AlertDialog.Builder(activity)
                        .setItems(new String[]{"地址一", "地址二"},new UpdateDialogListener(this))
                        .show();
                break;
        }
    }

}
