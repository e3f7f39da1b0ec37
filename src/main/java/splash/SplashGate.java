/*
 * install registers a pre-draw listener on the activity's content view and returns the gate.
 * setKeepCondition can be called afterwards, because the listener reads the condition on every
 * pass. With no condition set, the first pass removes the listener and drawing goes ahead.
 */
package splash;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Keeps the activity's first frame from drawing while a condition holds. The content view's
 * pre-draw listener cancels each draw until the condition turns false, then removes itself.
 */
public class SplashGate {

    public interface KeepCondition {
        boolean shouldKeep();
    }

    private KeepCondition condition;

    public static SplashGate install(Activity activity) {
        SplashGate gate = new SplashGate();
        View content = activity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Returning false cancels this frame's draw, and the check runs again on the next
                // pre-draw pass.
                if (gate.condition != null && gate.condition.shouldKeep()) {
                    return false;
                }
                // Once removed, the listener is no longer consulted, so a condition that turns
                // true again has no effect.
                content.getViewTreeObserver().removeOnPreDrawListener(this);
                return true;
            }
        });
        return gate;
    }

    public void setKeepCondition(KeepCondition condition) {
        this.condition = condition;
    }
}
