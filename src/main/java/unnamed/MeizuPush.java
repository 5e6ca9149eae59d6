package unnamed;

import android.content.Context;
import android.os.Build;

import com.meizu.cloud.pushsdk.PushManager;
import com.melmevo.kanpan.R;

/**
 * Keeps the Meizu push ID registered with the monitor server, and asks Meizu for an ID or gives
 * it up as push is turned on or off.
 */
public final class MeizuPush {
    public static volatile boolean connecting;

    private MeizuPush() {
    }

    /** True on Meizu devices. */
    public static boolean isAvailable() {
        return StringUtils.matches(Build.MANUFACTURER, "Meizu");
    }

    /** Off the main thread: as {@link HuaweiPush#sync}, then registers or unregisters with Meizu. */
    public static void sync(Context context, String token, String previousCredential,
                            boolean topicMigrated) {
        if (!isAvailable()) return;
        connecting = true;
        ThreadFactoryUtils.startThread("meizu-push", () -> {
            try {
                boolean enabled = HuaweiPush.syncServer(context, "meizu", "meizu-push-id", token, true,
                        previousCredential, topicMigrated);
                boolean hasId = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE)
                        .getString("meizu-push-id", "").length() > 0;
                String appId = context.getString(R.string.meizu_app_id);
                String appKey = context.getString(R.string.meizu_app_key);
                if (enabled && !hasId) PushManager.register(context, appId, appKey);
                else if (!enabled && hasId) PushManager.unRegister(context, appId, appKey);
            } finally {
                connecting = false;
            }
        });
    }
}
