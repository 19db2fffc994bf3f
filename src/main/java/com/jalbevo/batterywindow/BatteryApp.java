/*
 * Sets up process-wide state when the app starts. It keeps itself in a static field, opens the
 * "config" preferences, and gives FloatWindow its static context, window manager and real screen
 * size. It then creates the float window and shows it at once if the saved floatSwitch flag is on.
 */
package com.jalbevo.batterywindow;

import app.floatwindow.FloatWindow;
import app.floatwindow.PrefsHelper;

import android.app.Application;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class BatteryApp extends Application {
    public static BatteryApp instance;
    public FloatWindow floatWindow;
    public static PrefsHelper prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = new PrefsHelper(this,"config");
        FloatWindow.appContext = this;
        FloatWindow.windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        FloatWindow.displayMetrics = new DisplayMetrics();
        // getRealMetrics reports the full display, system bars included, measured in the
        // orientation the device has at startup.
        FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
        FloatWindow.screenWidth = FloatWindow.displayMetrics.widthPixels;
        FloatWindow.windowManager.getDefaultDisplay().getRealMetrics(FloatWindow.displayMetrics);
        FloatWindow.screenHeight = FloatWindow.displayMetrics.heightPixels;
        floatWindow = new FloatWindow();
        if (prefs.getBoolean("floatSwitch", false)) {
            floatWindow.show();
        }
    }

    public int getOrientation() {
        return instance.getResources().getConfiguration().orientation;
    }

}
