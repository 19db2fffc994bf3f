/*
 * Handles a pick in the size dialog. It stores the index under KEY_STYLE_SIZE, which show() reads
 * back, resizes the live window and sets the activity's label text.
 */
package app.floatwindow;

import android.content.DialogInterface;

import com.jalbevo.batterywindow.BatteryApp;
import com.jalbevo.batterywindow.ConfigActivity;

public class StyleSizeListener implements DialogInterface.OnClickListener {
    public final ConfigActivity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //check clicked index ,set float size
        BatteryApp.prefs.prefs.edit().putInt("KEY_STYLE_SIZE", which).apply();
        BatteryApp.instance.floatWindow.setStyleSize(which);
        // which indexes the size labels array directly, so the dialog items and labels must stay
        // in the same order.
        ConfigActivity.getStyleTextLabel(activity).setText(ConfigActivity.getSizeLabels(activity)[which]);
    }

    public StyleSizeListener(ConfigActivity activity) {
        this.activity = activity;
    }
}
