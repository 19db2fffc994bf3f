/*
 * Settings screen that loads stored preferences into two switches and two labels and reacts when
 * they change. Turning the float switch on checks overlay permission in a way that depends on API
 * level. With permission it shows the float window and saves the flag through AppUtils; without it
 * the switch is reset and, on Android M and later, the system overlay settings page opens. The
 * hide-from-recents switch saves its flag and, on Lollipop and later, restarts this screen in a
 * fresh task. Row clicks open list dialogs for size and type, or an about dialog.
 */
package com.jalbevo.batterywindow;

import app.floatwindow.AppUtils;
import app.floatwindow.ConfigClickListener;
import app.floatwindow.EmptyDialogListener;
import app.floatwindow.StyleSizeListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Method;

public class ConfigActivity extends Activity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public Switch floatSwitch, hideRecentSwitch;
    /**
     * Indexed by the stored KEY_STYLE_SIZE value (default 1), so that value must be 0 to 4.
     */
    public String[] sizeLabels = new String[]{"小", "中", "大", "特大", "超级大"};
    /**
     * Single entry, so the stored batteryStyle index must be 0.
     */
    public String[] typeLabels = new String[]{"样式一"};
    public TextView styleTextLabel;
    public View.OnClickListener linkClickListener = new ConfigClickListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        floatSwitch = findViewById(R.id.float_switch);
        // State is restored before the listener is attached, so loading it does not trigger
        // onCheckedChanged.
        floatSwitch.setChecked(BatteryApp.prefs.getBoolean("floatSwitch", false));
        floatSwitch.setOnCheckedChangeListener(this);
        styleTextLabel = findViewById(R.id.tv_style_text_label);
        TextView styleTypeLabel = findViewById(R.id.tv_style_type_label);
        styleTypeLabel.setText(typeLabels[BatteryApp.prefs.getInt("batteryStyle", 0)]);
        styleTextLabel.setText(sizeLabels[BatteryApp.prefs.getInt("KEY_STYLE_SIZE", 1)]);
        findViewById(R.id.view_style_size).setOnClickListener(this);
        findViewById(R.id.view_style_type).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        hideRecentSwitch = findViewById(R.id.switch_hide_recent);
        hideRecentSwitch.setChecked(BatteryApp.prefs.getBoolean("isHideRecent", false));
        hideRecentSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        switch (view.getId()) {
            case R.id.float_switch:
                if (isChecked) {
                    boolean hasWindowPermission;
                    // Settings.canDrawOverlays only exists from M on. KitKat up to M asks
                    // AppOpsManager through reflection instead, and versions before KitKat assume
                    // permission.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            // Query AppOpsManager.checkOp for op 24 (system alert window) via reflection
                            try {
                                Object appOps = getSystemService("appops");
                                if (appOps == null) {
                                    hasWindowPermission = false;
                                } else {
                                    Method checkOp = appOps.getClass()
                                            .getMethod("checkOp", int.class, int.class, String.class);
                                    if (checkOp == null) {
                                        hasWindowPermission = false;
                                    } else {
                                        // Only MODE_ALLOWED counts as granted; any reflection
                                        // error above is caught and treated as denied.
                                        hasWindowPermission = ((Integer) checkOp.invoke(appOps, 24,
                                                Binder.getCallingUid(), getPackageName())).intValue() == AppOpsManager.MODE_ALLOWED;
                                    }
                                }
                            } catch (Exception e) {
                                hasWindowPermission = false;
                            }
                        } else hasWindowPermission = true;
                    } else {
                        try {
                            // An exception here also counts as denied.
                            hasWindowPermission = Settings.canDrawOverlays(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                            hasWindowPermission = false;
                        }
                    }
                    if (hasWindowPermission) {
                        BatteryApp.instance.floatWindow.show();
                        AppUtils.setFloatSwitch(true);
                    } else {
                        // Unchecking fires this listener again with false, which runs the else
                        // branch below: the flag is saved as false and the window is hidden.
                        view.setChecked(false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            try {
                                // Request code 102 identifies this request; the switch is left off
                                // here.
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 102);
                            } catch (Exception e) {
                                AppUtils.showToast(String.format(""), Toast.LENGTH_SHORT);
                            }
                        }
                    }
                } else {
                    AppUtils.setFloatSwitch(false);
                    BatteryApp.instance.floatWindow.hide(true);
                }
                break;
            case R.id.switch_hide_recent:
                // Written through PrefsHelper's underlying preferences; apply saves
                // asynchronously.
                BatteryApp.prefs.prefs.edit().putBoolean("isHideRecent", isChecked).apply();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // finishAndRemoveTask needs API 21, hence the version check; below it the
                    // value is saved but the screen is not restarted. Otherwise the screen
                    // relaunches via AppUtils.createConfigIntent with the new value, and fade
                    // animations smooth the swap.
                    finishAndRemoveTask();
                    startActivity(AppUtils.createConfigIntent(isChecked));
                    overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder;
        // The size and type rows only build their dialog here and share builder.show() below. The
        // about row shows its own dialog and returns, and any other id returns without a dialog.
        switch (view.getId()) {
            case R.id.view_style_size:
                builder = new AlertDialog.Builder(this)
                        .setTitle("样式大小")
                        .setItems(sizeLabels, new StyleSizeListener(this));
                break;
            case R.id.view_style_type:
                builder = new AlertDialog.Builder(this)
                        .setTitle("选择图标样式")
                        .setItems(typeLabels, new EmptyDialogListener(this));
                break;
            case R.id.tv_about:
                View about = getLayoutInflater().inflate(R.layout.dialog_about, null, false);
                TextView versionTv = about.findViewById(R.id.tv_version);
                TextView updateTv = about.findViewById(R.id.tv_update);
                // The about, donate and update links share one listener.
                about.findViewById(R.id.tv_about).setOnClickListener(linkClickListener);
                try {
                    versionTv.setText(String.format("V%s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    // If the package lookup fails, the version line is hidden instead of showing
                    // an empty value.
                    versionTv.setVisibility(View.GONE);
                }
                about.findViewById(R.id.tv_donate).setOnClickListener(linkClickListener);
                updateTv.setOnClickListener(linkClickListener);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.about)
                        .setView(about)
                        .show();
                return;
            default:
                return;
        }
        builder.show();
    }

    /**
     * Static accessors give outside code the size label view and the label array of a given
     * activity.
     */
    public static TextView getStyleTextLabel(ConfigActivity activity) {
        return activity.styleTextLabel;
    }

    public static String[] getSizeLabels(ConfigActivity activity) {
        return activity.sizeLabels;
    }
}
