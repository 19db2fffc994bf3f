/*
 * Handles dragging, long press and edge snapping for the float view. A touch down records the
 * start point and arms a 500 ms timer. Its LongPressTask posts message 3 to FloatWindow.handler,
 * which hides the window behind a notification. Moving more than 5 px on either axis cancels that
 * timer and starts a drag, which shifts layoutParams by each move's delta, clamped to the screen.
 * Release cancels any pending timer and saves the position, first animating to the nearer side
 * when snapEnabled is set.
 */
package app.floatwindow;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

public class FloatTouchListener implements View.OnTouchListener {

    public final FloatWindow floatWindow;
    /**
     * Pending long-press timer, or null when none is armed. Both this listener and LongPressTask
     * clear it.
     */
    public Timer hideTimer;
    /**
     * Raw screen coordinates at touch down, used to judge whether the finger has left the 5 px
     * slop.
     */
    public float downRawY;
    public float downRawX;
    /**
     * Raw coordinates of the last applied move. Each drag step adds only the change since then.
     */
    public float lastRawY;
    public float lastRawX;
    /**
     * Becomes true once the slop is crossed and stays true until the next touch down, so the drag
     * continues even if the finger returns near the start.
     */
    public boolean moved;

    /**
     * 3 is the code HideMessageCallback acts on. Sending it through the handler moves the work off
     * the timer thread.
     */
    public static void sendHideMessage(FloatTouchListener touchListener) {
        touchListener.floatWindow.handler.sendEmptyMessage(3);
    }

    public FloatTouchListener(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
        moved = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Refreshes the static screen size so the clamping and snapping below use the
                // current orientation.
                floatWindow.updateScreenSize();
                moved = false;
                lastRawX = downRawX = event.getRawX();
                lastRawY = downRawY = event.getRawY();
                hideTimer = new Timer();
                hideTimer.schedule(new LongPressTask(this), 500);
                break;
            case MotionEvent.ACTION_MOVE:
                float mRawX = event.getRawX();
                float mRawY = event.getRawY();
                float difY = mRawY - lastRawY;
                float difX = mRawX - lastRawX;
                float distanceX = Math.abs(mRawX - downRawX);
                float distanceY = Math.abs(mRawY - downRawY);
                // Example: down at (100, 200) and now at (104, 206) gives distanceY 6 > 5, so the
                // drag begins and the long press is cancelled.
                if (distanceX > 5 || distanceY > 5) {
                    moved = true;
                    if (hideTimer != null) {
                        hideTimer.cancel();
                        hideTimer = null;
                    }
                }
                if (moved) {
                    floatWindow.layoutParams.x += difX;
                    floatWindow.layoutParams.y += difY;
                    // The clamp keeps the view fully on screen. With screenWidth 1080 and a 200 px
                    // wide view, x stays between 0 and 880.
                    if (floatWindow.layoutParams.x < 0) {
                        floatWindow.layoutParams.x = 0;
                    } else if (floatWindow.layoutParams.x + floatWindow.floatView.getWidth() > FloatWindow.screenWidth) {
                        floatWindow.layoutParams.x = FloatWindow.screenWidth - floatWindow.floatView.getWidth();
                    }
                    if (floatWindow.layoutParams.y < 0) {
                        floatWindow.layoutParams.y = 0;
                    } else if (floatWindow.layoutParams.y + floatWindow.floatView.getHeight() > FloatWindow.screenHeight) {
                        floatWindow.layoutParams.y = FloatWindow.screenHeight - floatWindow.floatView.getHeight();
                    }
                    FloatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
                    // The last point advances only while dragging, so movement made inside the
                    // slop is added in on the first drag step.
                    lastRawX = mRawX;
                    lastRawY = mRawY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (hideTimer != null) {
                    hideTimer.cancel();
                    hideTimer = null;
                }
                if (floatWindow.snapEnabled) {
                    if (floatWindow.floatView != null) {
                        // The side is chosen by the view's centre. With screenWidth 1080 and width
                        // 200, x 400 gives centre 500 <= 540 and snaps to 0, while x 450 gives 550
                        // and snaps to 880.
                        if (floatWindow.layoutParams.x + floatWindow.floatView.getWidth() / 2 <= FloatWindow.screenWidth / 2) {
                            // The edge target is saved before the animation runs, so the stored
                            // position is the edge, not the release point.
                            floatWindow.savePosition(0, floatWindow.layoutParams.y);
                            ValueAnimator leftAnimator = ValueAnimator.ofInt(floatWindow.layoutParams.x, 0);
                            leftAnimator.addUpdateListener(new SnapLeftListener(floatWindow));
                            leftAnimator.start();
                        } else {
                            int layoutX = FloatWindow.screenWidth - floatWindow.floatView.getWidth();
                            floatWindow.savePosition(layoutX, floatWindow.layoutParams.y);
                            ValueAnimator rightAnimator = ValueAnimator.ofInt(floatWindow.layoutParams.x, layoutX);
                            rightAnimator.addUpdateListener(new SnapRightListener(floatWindow));
                            rightAnimator.start();
                        }
                    }
                } else {
                    floatWindow.savePosition(floatWindow.layoutParams.x, floatWindow.layoutParams.y);
                    FloatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
                }
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this listener.
        return true;
    }

    /**
     * Static accessors that let LongPressTask read and clear the timer field.
     */
    public static Timer getHideTimer(FloatTouchListener touchListener) {
        return touchListener.hideTimer;
    }

    public static Timer setHideTimer(FloatTouchListener touchListener, Timer timer) {
        touchListener.hideTimer = timer;
        return timer;
    }
}
