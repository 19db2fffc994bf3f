/*
 * Exercises the float window itself: battery updates, dragging with its threshold and screen
 * clamps, per-orientation saved positions, edge snapping and long-press hiding. Before each test
 * the window is shown and the main looper drained, and touches are synthesised MotionEvents
 * dispatched straight to floatView, so the window's own touch handling and preference writes are
 * what get checked.
 */
package com.jalbevo.batterywindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import app.floatwindow.FloatWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    private FloatWindow window;

    @Before
    public void showWindow() {
        window = BatteryApp.instance.floatWindow;
        window.show();
        // Drains work that show() posted to the main thread, so the view is in place before the
        // first touch.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds an event at the given coordinates with no meta state, dispatches it to the view and
     * recycles it; floatView must be non-null.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        window.floatView.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A press at (100, 100), dragged by (dx, dy) and released. */
    private void drag(float dx, float dy) {
        // A single move step, so each drag is checked with one jump rather than a path.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy);
        touch(MotionEvent.ACTION_UP, 100 + dx, 100 + dy);
    }

    @Test
    public void batteryBroadcastReachesTheBatteryView() {
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42)
                .putExtra(BatteryManager.EXTRA_SCALE, 100);
        BatteryApp.instance.sendBroadcast(battery);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42f, window.batteryView.progress, 0f);
        assertEquals(100f, window.batteryView.max, 0f);
    }

    @Test
    public void dragMovesTheWindowAndSavesThePlaceForTheOrientation() {
        // Offsets are relative to wherever show() placed the window, so the test needs no fixed
        // start.
        int x = window.layoutParams.x;
        int y = window.layoutParams.y;
        drag(30, 50);
        assertEquals(x + 30, window.layoutParams.x);
        assertEquals(y + 50, window.layoutParams.y);
        assertEquals(x + 30, BatteryApp.prefs.getInt("p_x", -1));
        assertEquals(y + 50, BatteryApp.prefs.getInt("p_y", -1));

        // Showing again reads the saved portrait place, so the window stays put.
        window.show();
        assertEquals(x + 30, window.layoutParams.x);
        assertEquals(y + 50, window.layoutParams.y);

        // In landscape show() uses the landscape keys, a drag saves l_x and l_y, and the portrait
        // x saved earlier is untouched.
        RuntimeEnvironment.setQualifiers("+land");
        window.show();
        drag(-20, 10);
        assertEquals(window.layoutParams.x, BatteryApp.prefs.getInt("l_x", -1));
        assertEquals(window.layoutParams.y, BatteryApp.prefs.getInt("l_y", -1));
        assertEquals(x + 30, BatteryApp.prefs.getInt("p_x", -1));
    }

    @Test
    public void dragIsClampedToEachEdgeOfTheScreen() {
        // Far past each edge: x and y stop at 0 on the top left and at screen size minus view size
        // on the bottom right.
        drag(-5000, -5000);
        assertEquals(0, window.layoutParams.x);
        assertEquals(0, window.layoutParams.y);
        drag(5000, 5000);
        assertEquals(FloatWindow.screenWidth - window.floatView.getWidth(), window.layoutParams.x);
        assertEquals(FloatWindow.screenHeight - window.floatView.getHeight(), window.layoutParams.y);
    }

    @Test
    public void motionOfFivePixelsOrLessIsNoDrag() {
        int x = window.layoutParams.x;
        int y = window.layoutParams.y;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A motion of 5 in x and 5 in y leaves the window where it was.
        touch(MotionEvent.ACTION_MOVE, 105, 95);
        assertEquals(x, window.layoutParams.x);
        assertEquals(y, window.layoutParams.y);
        // Past the threshold the whole motion since the press is applied.
        touch(MotionEvent.ACTION_MOVE, 106, 95);
        assertEquals(x + 6, window.layoutParams.x);
        assertEquals(y - 5, window.layoutParams.y);
        touch(MotionEvent.ACTION_UP, 106, 95);
    }

    @Test
    public void releaseSnapsToTheNearerSide() {
        // The window is placed 10 pixels either side of the position that centres it; a tap with
        // no motion then snaps to 0 on the left or to screen width minus view width on the right,
        // and saves that.
        window.snapEnabled = true;
        int centreX = FloatWindow.screenWidth / 2 - window.floatView.getWidth() / 2;
        window.layoutParams.x = centreX - 10;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(0, BatteryApp.prefs.getInt("p_x", -1));

        window.layoutParams.x = centreX + 10;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(FloatWindow.screenWidth - window.floatView.getWidth(), BatteryApp.prefs.getInt("p_x", -1));
    }

    @Test
    public void longPressHidesTheWindowUntilTheNotificationIsTapped() throws Exception {
        // A press with no release, so the long-press timer is left to fire.
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The 500 ms timer runs on its own thread and hands the hide to the main looper.
        for (int i = 0; i < 100 && window.floatView != null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(window.floatView);
        ShadowNotificationManager notifications = shadowOf((NotificationManager)
                BatteryApp.instance.getSystemService(Context.NOTIFICATION_SERVICE));
        // Hiding leaves exactly one ongoing notification whose tap sends a broadcast.
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(notification.contentIntent).isBroadcast());

        // Sending that broadcast and draining the looper shows the window again and clears the
        // notification.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(window.floatView);
        assertEquals(0, notifications.size());
    }
}
