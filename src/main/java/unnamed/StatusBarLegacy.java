package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Sets the status bar icon color through the decor view's system UI flags.
 */
public class StatusBarLegacy {
    protected final Window window;

    public StatusBarLegacy(Window window) {
        this.window = window;
    }

    /** Light status bars have dark icons. */
    @SuppressWarnings("deprecation")
    public void setLightStatusBars(boolean light) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(light ? flags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : flags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
