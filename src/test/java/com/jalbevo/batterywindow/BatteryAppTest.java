/*
 * Checks the two things the app does at start: it shows the float window only if the switch was
 * saved on, and the launcher forwards to the settings screen with task flags that depend on the
 * saved hide-recents choice.
 */
package com.jalbevo.batterywindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.floatwindow.FloatWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BatteryAppTest {

    @Test
    public void startShowsTheWindowOnlyWhenTheSwitchIsSavedOn() {
        BatteryApp app = BatteryApp.instance;
        // Relies on a fresh application and empty preferences for each test, so the window is not
        // shown at first.
        assertNull(app.floatWindow.floatView);

        BatteryApp.prefs.prefs.edit().putBoolean("floatSwitch", true).apply();
        // onCreate is run again by hand so it re-reads the preference just written; apply() is
        // enough because the same in-memory preferences object serves the read.
        app.onCreate();
        assertNotNull(app.floatWindow.floatView);
        // The shadow of the shared window manager exposes the views added to it, proving the view
        // was really attached and not just created.
        ShadowWindowManagerImpl windowManager = Shadow.extract(FloatWindow.windowManager);
        assertTrue(windowManager.getViews().contains(app.floatWindow.floatView));
    }

    @Test
    public void launcherForwardsToTheSettingsScreenWithTheRecentsFlags() {
        // With nothing saved, the forwarded intent keeps the screen in recents; after the flag is
        // saved, the same launch excludes it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RETAIN_IN_RECENTS, launch().getFlags());

        BatteryApp.prefs.prefs.edit().putBoolean("isHideRecent", true).apply();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, launch().getFlags());
    }

    /**
     * Builds the launcher, asserts it finishes itself and forwarded to ConfigActivity, and returns
     * the forwarding intent so callers can check its flags.
     */
    private static Intent launch() {
        Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ConfigActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }
}
