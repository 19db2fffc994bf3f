/*
 * Dialog click listener that takes the activity but neither keeps it nor does anything when an
 * item is clicked.
 */
package app.floatwindow;

import android.content.DialogInterface;

import com.jalbevo.batterywindow.ConfigActivity;

public class EmptyDialogListener implements DialogInterface.OnClickListener {
    public EmptyDialogListener(ConfigActivity configActivity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
