package unnamed;

import android.view.Window;

/**
 * The status bar helper for API 26 to 29; the status bar works as in {@link StatusBarLegacy}.
 */
public class StatusBarApi26 extends StatusBarLegacy {
    public StatusBarApi26(Window window) {
        super(window);
    }
}
