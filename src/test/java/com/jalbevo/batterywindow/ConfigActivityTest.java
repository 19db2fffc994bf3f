/*
 * Drives the settings screen through its controls and checks both what it shows and what it writes
 * to preferences and the float window. Each test opens a fresh screen with open(); the helpers
 * read labels, test whether the window is attached, and click a control to get the dialog it
 * opened. Overlay permission is granted with ShadowSettings where a test needs the window, and
 * left at the Robolectric default otherwise.
 */
package com.jalbevo.batterywindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.TextView;

import app.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

    /**
     * Going through setup() means the screen binds its switches and labels from the preferences as
     * they stand at this moment; tests that change preferences open a new screen to see the
     * change.
     */
    private static ConfigActivity open() {
        return Robolectric.buildActivity(ConfigActivity.class).setup().get();
    }

    private static String label(ConfigActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static FloatWindow window() {
        return BatteryApp.instance.floatWindow;
    }

    /**
     * Both checks are needed: a view object kept after removal still counts as not added because
     * the window manager no longer lists it.
     */
    private static boolean windowAdded() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(FloatWindow.windowManager);
        return window().floatView != null && windowManager.getViews().contains(window().floatView);
    }

    /**
     * Returns the newest dialog shown anywhere; if the click shows none, this is an earlier dialog
     * or null.
     */
    private static AlertDialog clickForDialog(ConfigActivity activity, int id) {
        activity.findViewById(id).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void showsWhatIsSaved() {
        ConfigActivity activity = open();
        assertFalse(activity.floatSwitch.isChecked());
        assertFalse(activity.hideRecentSwitch.isChecked());
        assertEquals("样式一", label(activity, R.id.tv_style_type_label));
        assertEquals("中", label(activity, R.id.tv_style_text_label));

        BatteryApp.prefs.prefs.edit().putBoolean("floatSwitch", true).putBoolean("isHideRecent", true)
                .putInt("KEY_STYLE_SIZE", 4).apply();
        activity = open();
        assertTrue(activity.floatSwitch.isChecked());
        assertTrue(activity.hideRecentSwitch.isChecked());
        // Size index 4 gives this label, so the label is derived from the stored index rather than
        // fixed.
        assertEquals("超级大", label(activity, R.id.tv_style_text_label));
    }

    @Test
    public void floatSwitchOnWithOverlayAllowedShowsTheWindowAndOffRemovesIt() {
        // Without this the overlay check fails and the switch goes to the permission path instead.
        ShadowSettings.setCanDrawOverlays(true);
        ConfigActivity activity = open();
        activity.floatSwitch.performClick();
        assertTrue(windowAdded());
        // The getBoolean defaults are the opposite of the expected value here and at the second
        // check, so each assertion proves a value was written.
        assertTrue(BatteryApp.prefs.getBoolean("floatSwitch", false));

        activity.floatSwitch.performClick();
        assertFalse(windowAdded());
        assertFalse(BatteryApp.prefs.getBoolean("floatSwitch", true));
    }

    /**
     * Overlay permission is left at its Robolectric default, which denies it, so turning the
     * switch on must fail.
     */
    @Test
    public void floatSwitchOnWithOverlayDeniedAsksForThePermission() {
        ConfigActivity activity = open();
        activity.floatSwitch.performClick();
        // The switch is put back off, nothing is shown, and the request for the system overlay
        // page for this package goes out with request code 102.
        assertFalse(activity.floatSwitch.isChecked());
        assertFalse(windowAdded());
        assertFalse(BatteryApp.prefs.getBoolean("floatSwitch", false));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), request.intent.getData());
        assertEquals(102, request.requestCode);
    }

    /**
     * Turning on hide-recents saves it at once and restarts the screen as a new task excluded from
     * recents, finishing the current one.
     */
    @Test
    public void hideRecentSwitchRestartsTheScreenWithTheNewFlags() {
        ConfigActivity activity = open();
        activity.hideRecentSwitch.performClick();
        assertTrue(BatteryApp.prefs.getBoolean("isHideRecent", false));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, next.getFlags());
    }

    @Test
    public void sizeDialogResizesTheShowingWindow() {
        ShadowSettings.setCanDrawOverlays(true);
        ConfigActivity activity = open();
        activity.floatSwitch.performClick();
        // Picking index 2 while the window shows saves 2 and resizes the live view to 200 by 90.
        shadowOf(clickForDialog(activity, R.id.view_style_size)).clickOnItem(2);
        assertEquals(2, BatteryApp.prefs.getInt("KEY_STYLE_SIZE", -1));
        ViewGroup.LayoutParams params = window().floatView.getLayoutParams();
        assertEquals(200, params.width);
        assertEquals(90, params.height);
        assertEquals("大", label(activity, R.id.tv_style_text_label));
    }

    /**
     * With the window off, picking a size only saves it and updates the label; the dialog closes
     * itself.
     */
    @Test
    public void sizeDialogWithTheWindowOffSavesTheSizeForTheNextShow() {
        ShadowSettings.setCanDrawOverlays(true);
        ConfigActivity activity = open();
        AlertDialog dialog = clickForDialog(activity, R.id.view_style_size);
        shadowOf(dialog).clickOnItem(2);
        assertFalse(dialog.isShowing());
        assertEquals("大", label(activity, R.id.tv_style_text_label));
        assertEquals(2, BatteryApp.prefs.getInt("KEY_STYLE_SIZE", -1));
        activity.floatSwitch.performClick();
        // The size saved earlier is applied on show: index 2 gives 200 by 90.
        assertEquals(200, window().floatView.getLayoutParams().width);
        assertEquals(90, window().floatView.getLayoutParams().height);

        // Shown once, then switched off: the layout params are left behind, the view is not.
        activity.floatSwitch.performClick();
        // Index 0 picked while off must reach the leftover layout params, so the next show is 90
        // by 40 and not the old 200 by 90.
        shadowOf(clickForDialog(activity, R.id.view_style_size)).clickOnItem(0);
        assertEquals("小", label(activity, R.id.tv_style_text_label));
        activity.floatSwitch.performClick();
        assertEquals(90, window().floatView.getLayoutParams().width);
        assertEquals(40, window().floatView.getLayoutParams().height);
    }

    @Test
    public void styleTypeDialogListsTheOneStyleAndSavesNothing() {
        ConfigActivity activity = open();
        // Snapshot of every preference, compared after the click to prove that picking the only
        // style writes nothing.
        Map<String, ?> before = BatteryApp.prefs.prefs.getAll();
        AlertDialog dialog = clickForDialog(activity, R.id.view_style_type);
        assertEquals(1, shadowOf(dialog).getItems().length);
        assertEquals("样式一", shadowOf(dialog).getItems()[0].toString());
        shadowOf(dialog).clickOnItem(0);
        assertEquals(before, BatteryApp.prefs.prefs.getAll());
        assertEquals("样式一", label(activity, R.id.tv_style_type_label));
    }

    /**
     * The about dialog labels the version as "V" plus the package versionName, and each link
     * starts a view intent through the application context, which is why the application's shadow
     * records them.
     */
    @Test
    public void aboutDialogShowsTheVersionAndOpensEachLink() throws Exception {
        ConfigActivity activity = open();
        AlertDialog about = clickForDialog(activity, R.id.tv_about);
        String versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        assertNotNull(versionName);
        assertEquals("V" + versionName, ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_about).performClick();
        assertEquals("https://appmaker.example/statichtml/about.html", nextUrl());
        about.findViewById(R.id.tv_donate).performClick();
        assertEquals("https://appmaker.example/statichtml/timewindowdonate", nextUrl());

        about.findViewById(R.id.tv_update).performClick();
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        // The update dialog has two items, each opening its own address.
        assertEquals("地址一", shadowOf(update).getItems()[0].toString());
        assertEquals("地址二", shadowOf(update).getItems()[1].toString());
        shadowOf(update).clickOnItem(0);
        assertEquals("https://pan.baidu.com/s/SHARE_ID?pwd=SHARE_PASSWORD", nextUrl());
        about.findViewById(R.id.tv_update).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("https://www.coolapk.com/apk/com.example.batterywindow", nextUrl());

        // From here a start that no activity can handle throws instead of being recorded, as on a
        // device with no browser; the test expects no recorded start and a toast instead.
        shadowOf(BatteryApp.instance).checkActivities(true);
        about.findViewById(R.id.tv_about).performClick();
        assertNull(shadowOf(BatteryApp.instance).getNextStartedActivity());
        assertEquals("打开失败(无浏览器)", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Takes the next start recorded on the application, checks it is a view intent and returns its
     * data; a null start fails here with a NullPointerException.
     */
    private static String nextUrl() {
        Intent intent = shadowOf(BatteryApp.instance).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }
}
