/*
 * Timer task that fires 500 ms after a touch down unless a drag or release cancels it first. It
 * clears the listener's timer so later cancels find null, then posts the hide message.
 */
package app.floatwindow;

import java.util.TimerTask;

public class LongPressTask extends TimerTask {
    public final FloatTouchListener touchListener;

    public LongPressTask(FloatTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void run() {
        if (FloatTouchListener.getHideTimer(touchListener) != null) {
            FloatTouchListener.getHideTimer(touchListener).cancel();
            FloatTouchListener.setHideTimer(touchListener, null);
        }
        FloatTouchListener.sendHideMessage(touchListener);
    }

}
