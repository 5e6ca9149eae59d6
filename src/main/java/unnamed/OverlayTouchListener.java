/*
 * Drags the overlay window with the finger. On down it records the raw touch point and the
 * window's start position. On each move it sets the window to the start plus the finger's offset,
 * and on release or cancel it saves the position. It reads the params from the controller on every
 * event, so touches are ignored once the overlay is hidden (params null) or made untouchable.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * Drags the overlay window unless it is locked; on release saves its position as
 * overlayX/overlayY in "mobile-monitor".
 */
public final class OverlayTouchListener implements View.OnTouchListener {
    public final OverlayController overlay;
    private float downX;
    private float downY;
    private int startX;
    private int startY;

    public OverlayTouchListener(OverlayController overlay) {
        this.overlay = overlay;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        WindowManager.LayoutParams params = overlay.params;
        // Returning false leaves the event unhandled, so it passes on.
        if (params == null || (params.flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw coordinates are relative to the screen, so they do not shift as the window
                // moves under the finger.
                downX = event.getRawX();
                downY = event.getRawY();
                startX = params.x;
                startY = params.y;
                return true;
            case MotionEvent.ACTION_MOVE:
                // For example, with start x 100, down at raw x 300 and now at 340, params.x
                // becomes 140.
                params.x = startX + Math.round(event.getRawX() - downX);
                params.y = startY + Math.round(event.getRawY() - downY);
                overlay.windowManager.updateViewLayout(view, params);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The last dragged position is saved once per gesture; apply writes it in the
                // background.
                overlay.context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE).edit()
                        .putInt("overlayX", params.x).putInt("overlayY", params.y).apply();
                return true;
            default:
                return false;
        }
    }
}
