/*
 * Opens the config screen at once, passing the saved hide-from-recents flag to
 * AppUtils.createConfigIntent, then finishes itself.
 */
package com.jalbevo.batterywindow;

import app.floatwindow.AppUtils;

import android.app.Activity;
import android.os.Bundle;

public class LauncherActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(AppUtils.createConfigIntent(BatteryApp.prefs.getBoolean("isHideRecent", false)));
        finish();
        //不显示过渡动画
        overridePendingTransition(0, 0);
    }
}
