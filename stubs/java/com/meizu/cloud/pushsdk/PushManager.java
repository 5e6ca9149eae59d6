// Stand-in for the Meizu push SDK's PushManager: answers register/unRegister with feedback broadcasts.
package com.meizu.cloud.pushsdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

/**
 * Registers with the stand-in push service by broadcasting its feedback to the app's own package.
 */
public final class PushManager {
    static final String REGISTER_FEEDBACK = "com.meizu.flyme.push.intent.REGISTER.FEEDBACK";
    static final String UNREGISTER_FEEDBACK = "com.meizu.flyme.push.intent.UNREGISTER.FEEDBACK";

    private PushManager() {
    }

    /** Answers with a new push ID. */
    public static void register(Context context, String appId, String appKey) {
        send(context, new Intent(REGISTER_FEEDBACK).putExtra("pushId", UUID.randomUUID().toString()));
    }

    /** Answers with a successful unregistration. */
    public static void unRegister(Context context, String appId, String appKey) {
        send(context, new Intent(UNREGISTER_FEEDBACK).putExtra("success", true));
    }

    private static void send(Context context, Intent intent) {
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
