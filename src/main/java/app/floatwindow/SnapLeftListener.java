/*
 * Animator listener for the left snap. Each frame writes the animated x into layoutParams and
 * pushes the new layout to the window manager.
 */
package app.floatwindow;

import android.animation.ValueAnimator;

/**
 * fast move it to the left side of screen
 */
public class SnapLeftListener implements ValueAnimator.AnimatorUpdateListener {
    public final FloatWindow floatWindow;

    public SnapLeftListener(FloatWindow floatWindow) {
        this.floatWindow = floatWindow;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        try {
            // Failures are dropped, for example if the view was removed while the animation was
            // still running.
            floatWindow.layoutParams.x = (int) animation.getAnimatedValue();
            FloatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
        } catch (Exception ignored) {
        }
    }
}
