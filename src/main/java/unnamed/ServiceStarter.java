package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * The startForegroundService call of API 26 and later.
 */
public final class ServiceStarter {
    private ServiceStarter() {
    }

    /** Starts the service, which must then call startForeground. */
    public static void startForeground(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
