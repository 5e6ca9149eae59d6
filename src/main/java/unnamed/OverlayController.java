package unnamed;

import android.content.Context;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * The floating quote window: its view and layout while shown.
 */
public final class OverlayController {
    public final Context context;
    public final WindowManager windowManager;
    public TextView view;
    public WindowManager.LayoutParams params;

    public OverlayController(Context context) {
        this.context = context;
        this.windowManager = context.getSystemService(WindowManager.class);
    }

    /** Converts density-independent pixels to pixels. */
    public final int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /** Removes the view from the window manager if it is added there, and forgets view and params. */
    public final void hide() {
        TextView current = view;
        if (current != null && current.getParent() != null) {
            windowManager.removeView(current);
        }
        view = null;
        params = null;
    }
}
