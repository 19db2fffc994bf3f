/*
 * Walks the app's real start path under Robolectric and prints what a user would first see. It
 * resolves the launch intent from the package manager, runs that activity through its lifecycle,
 * takes the intent it started next and builds that screen by hand. It then dumps the screen's text
 * and switch states, and reports whether the float window is up.
 */
package com.jalbevo.batterywindow;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: Robolectric, the host here, creates BatteryApp from the manifest; this launches the
 * app as a home screen would and prints the settings screen it opens. Named so that the default
 * test run skips it; README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        BatteryApp app = BatteryApp.instance;
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcherClass =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume, so the launcher's forwarding runs here;
        // Robolectric only records the activity it starts and does not run it.
        Activity launcher = Robolectric.buildActivity(launcherClass, launch).setup().get();
        // Null if the launcher started nothing, in which case the next line fails with a
        // NullPointerException.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Class<? extends Activity> screenClass =
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(screenClass, next).setup().get();
        System.out.println("== " + screen.getTitle() + " (" + screenClass.getSimpleName() + ") ==");
        print(screen.findViewById(android.R.id.content));
        // A non-null floatView is how the window marks itself shown, so this reflects the saved
        // switch read at app start.
        System.out.println("float window showing: " + (app.floatWindow.floatView != null));
    }

    /**
     * Walks the view tree depth first. CompoundButton is tested before TextView because it is a
     * TextView subclass and would otherwise print without its state. Views that are neither text
     * nor a group print nothing.
     */
    private static void print(View view) {
        if (view instanceof CompoundButton) {
            CompoundButton button = (CompoundButton) view;
            System.out.println(button.getText() + ": " + (button.isChecked() ? "on" : "off"));
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
