/*
 * Runs on the handler's thread and turns message 3, posted after a long press, into hiding the
 * window behind a notification. Any other code is consumed and ignored.
 */
package app.floatwindow;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

public class HideMessageCallback implements Handler.Callback {
    public final FloatWindow floatWindow;

    public HideMessageCallback(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 3) {
            AppUtils.showToast(String.format("悬浮窗已隐藏，可在通知栏处点击恢复"), Toast.LENGTH_LONG);
            floatWindow.toggleNotification(false);
        }
        return true;
    }
}
