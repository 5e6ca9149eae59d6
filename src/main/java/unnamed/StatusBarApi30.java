package unnamed;

import android.view.Window;
import android.view.WindowInsetsController;

/**
 * The status bar helper for API 30 and later, through the window's insets controller.
 */
public final class StatusBarApi30 extends StatusBarLegacy {
    public StatusBarApi30(Window window) {
        super(window);
    }

    @Override
    public void setLightStatusBars(boolean light) {
        int flag = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        window.getInsetsController().setSystemBarsAppearance(light ? flag : 0, flag);
    }
}
