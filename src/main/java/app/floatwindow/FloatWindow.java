/*
 * Owns the overlay that shows battery level on top of other apps. show() inflates the view and
 * registers FloatReceiver for battery and restore broadcasts. It then places the window at the
 * position saved for the current orientation, or centred, and applies the saved size; hide() tears
 * this down. FloatTouchListener moves the window and calls savePosition. A long press reaches
 * toggleNotification(false) through the handler, which hides the window and posts an ongoing
 * notification; tapping it broadcasts back to FloatReceiver, which calls show(). The static
 * appContext, windowManager and displayMetrics must be assigned before show() or
 * updateScreenSize() runs.
 */
package app.floatwindow;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.jalbevo.batterywindow.BatteryApp;
import com.jalbevo.batterywindow.BatteryView;
import com.jalbevo.batterywindow.R;

import java.util.Timer;
import java.util.TimerTask;

public class FloatWindow {
    /**
     * Each listener is built with this instance, so every FloatWindow gets its own.
     */
    public View.OnTouchListener touchListener = new FloatTouchListener(this);
    /**
     * The handler is bound to the creating thread's looper, so HideMessageCallback runs there
     * rather than on the long-press timer thread.
     */
    public Handler handler = new Handler(new HideMessageCallback(this));
    public BroadcastReceiver receiver = new FloatReceiver(this);
    public Timer hideTimer;
    public TimerTask hideTask;
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;
    public WindowManager.LayoutParams layoutParams;
    @SuppressLint("StaticFieldLeak")
    public static WindowManager windowManager;
    public boolean snapEnabled;
    /**
     * Static screen size in real pixels, set by updateScreenSize. The touch listener's clamping
     * and snapping read it.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static DisplayMetrics displayMetrics;
    public BatteryView batteryView;
    /**
     * Non-null only while the view is attached to the window manager. hide() and setStyleSize
     * check this.
     */
    public View floatView;

    /**
     * save current position so the float window will located at this position next time.
     */
    public void savePosition(int x, int y) {
        // Portrait and landscape positions use separate keys, so each orientation restores its own
        // spot.
        if (BatteryApp.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            BatteryApp.prefs.prefs.edit().putInt("p_x", x).apply();
            BatteryApp.prefs.prefs.edit().putInt("p_y", y).apply();
        } else {
            BatteryApp.prefs.prefs.edit().putInt("l_x", x).apply();
            BatteryApp.prefs.prefs.edit().putInt("l_y", y).apply();
        }
    }


    /**
     * Battery-changed is a sticky broadcast, so registering the receiver below delivers the
     * current level right away.
     */
    public void show() {
        BatteryApp.instance.getOrientation();
        //has shown, hide it first.
        hide(true);

        //init float view and battery info view
        floatView = View.inflate(appContext, R.layout.float_battery, null);
        batteryView = floatView.findViewById(R.id.battery_view);
        batteryView.initStyle(1, 1);

        IntentFilter intentFilter = new IntentFilter("com.example.batterywindow.ENABLE_FLOAT");
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        appContext.registerReceiver(receiver, intentFilter);

        //setup layout params
        layoutParams = new WindowManager.LayoutParams();
        // Centring below uses this 200x90, before setStyleSize applies the saved size.
        layoutParams.width = 200;
        layoutParams.height = 90;
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        //set layout x y, -123456 marks a position that was never saved
        if (BatteryApp.instance.getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.x = BatteryApp.prefs.getInt("p_x", -123456);
            layoutParams.y = BatteryApp.prefs.getInt("p_y", -123456);
        } else {
            layoutParams.x = BatteryApp.prefs.getInt("l_x", -123456);
            layoutParams.y = BatteryApp.prefs.getInt("l_y", -123456);
        }

        layoutParams.format = PixelFormat.RGBA_8888;
        //android 8(oreo) need a new parm of float window.
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;

        floatView.setOnTouchListener(touchListener);

        //reset layout x y
        if (layoutParams.x == -123456) {
            // Example: screenWidth 1080 with width 200 gives x 440, and screenHeight 1920 with
            // height 90 gives y 915.
            layoutParams.x = screenWidth / 2 - layoutParams.width / 2;
        }
        if (layoutParams.y == -123456) {
            layoutParams.y = screenHeight / 2 - layoutParams.height / 2;
        }
        //add to windows
        windowManager.addView(floatView, layoutParams);

        //set flags
        if (floatView != null) {
            // FLAG_FULLSCREEN | FLAG_LAYOUT_NO_LIMITS | FLAG_LAYOUT_IN_SCREEN | FLAG_NOT_TOUCH_MODAL | FLAG_NOT_FOCUSABLE
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            windowManager.updateViewLayout(floatView, layoutParams);
        }

        //set float size as user choose
        setStyleSize(BatteryApp.prefs.getInt("KEY_STYLE_SIZE", 1));
    }

    /**
     * close float window
     */
    public void hide(boolean needUnregisterReceiver) {
        // show() passes true. toggleNotification passes false, which keeps the receiver registered
        // for the restore broadcast.
        if (needUnregisterReceiver) {
            try {
                // Unregistering a receiver that is not registered throws, and the empty catch
                // absorbs it, as on the first show().
                appContext.unregisterReceiver(receiver);
            } catch (Exception ignored) {
            }
        }
        if (hideTimer != null) {
            hideTimer.cancel();
            hideTimer = null;
        }
        if (hideTask != null) {
            hideTask.cancel();
            hideTask = null;
        }
        if (floatView != null) {
            // Removal is synchronous, so the old view is gone before show() adds a new one.
            windowManager.removeViewImmediate(floatView);
            floatView = null;
        }
    }

    /**
     * get current screenWidth and screenHeight
     */
    public final void updateScreenSize() {
        // Real metrics cover the whole display, including system bars.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
    }

    /**
     * show a notification to hide/show float window
     */
    public final void toggleNotification(boolean isShowFloat) {
        // Any failure in either branch is only printed as a stack trace.
        try {
            NotificationManager notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (isShowFloat) {
                //show float window
                notificationManager.cancel(956097);
                show();
            } else {
                //hide float window
                hide(false);
                AppUtils.showToast(String.format("悬浮窗已隐藏，可在通知栏处点击恢复"), Toast.LENGTH_LONG);
                Notification.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The channel is created on every hide, with the package name as its id.
                    NotificationChannel channel = new NotificationChannel(BatteryApp.instance.getPackageName(), "ContentValues", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(channel);
                    builder = new Notification.Builder(appContext, channel.getId());
                } else {
                    builder = new Notification.Builder(appContext);
                }
                Intent startIntent = new Intent("com.example.batterywindow.ENABLE_FLOAT");
                // Limiting the broadcast to this package keeps the restore intent inside this app.
                startIntent.setPackage(appContext.getPackageName());
                builder
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentIntent(PendingIntent.getBroadcast(appContext, 1, startIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setContentTitle("显示电量窗")
                        .build();
                // The notification is ongoing and not auto-cancelled, so it stays until show()
                // cancels it by id.
                builder.setAutoCancel(false);
                builder.setOngoing(true);
                Bitmap bmp = BitmapFactory.decodeResource(BatteryApp.instance.getResources(), R.drawable.ic_launcher);
                builder.setLargeIcon(bmp);
                builder.setShowWhen(false);
                notificationManager.notify(956097, builder.build());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Indexes 0 to 4 map to sizes 90x40, 120x60, 200x90, 230x100 and 300x150. Any other index
     * keeps the current size but still goes to batteryView. With no window showing there is nothing
     * to resize; the next show() applies the saved size.
     */
    public void setStyleSize(int styleIndex) {
        if (floatView == null) return;
        //set size
        switch (styleIndex) {
            // These sizes are raw pixels, not scaled for screen density.
            case 0:
                layoutParams.width = 90;
                layoutParams.height = 40;
                break;
            case 1:
                layoutParams.width = 120;
                layoutParams.height = 60;
                break;
            case 2:
                layoutParams.width = 200;
                layoutParams.height = 90;
                break;
            case 3:
                layoutParams.width = 230;
                layoutParams.height = 100;
                break;
            case 4:
                layoutParams.width = 300;
                layoutParams.height = 150;
                break;
        }
        batteryView.setStyleIndex(styleIndex);
        //refresh windows
        windowManager.updateViewLayout(floatView, layoutParams);
    }
}
