/*
 * Handles Meizu push registration callbacks. A successful registration trims the push id, stores
 * it in the private "mobile-monitor" preferences under "meizu-push-id" and then passes it to
 * MeizuPush.sync. A successful unregistration removes that key. Switch, tag and alias status
 * callbacks do nothing.
 */
package com.melmevo.monitor;

import android.content.Context;

import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import unnamed.StringUtils;
import unnamed.MeizuPush;

public final class MeizuPushReceiver extends MzPushMessageReceiver {

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // A null context or application context ends the callback without storing or syncing
        // anything.
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        if (appContext == null) return;

        String pushId = null;
        if (registerStatus != null) {
            String raw = registerStatus.getPushId();
            // Trimming turns "  abc " into "abc", so the value that gets stored and synced has no
            // surrounding whitespace.
            pushId = raw != null ? StringUtils.trim(raw).toString() : null;
        }

        // Null becomes an empty string here, so one length check skips a missing status, a null id
        // and an id made only of spaces, such as "   ".
        pushId = pushId != null ? pushId : "";
        if (pushId.length() > 0) {
            // apply saves the preference in the background and does not wait for the write to
            // finish before the sync call below.
            appContext
                    .getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE)
                    .edit()
                    .putString("meizu-push-id", pushId)
                    .apply();

            // The sync call gets the same trimmed id that was just stored, along with null and
            // false.
            MeizuPush.sync(
                    appContext,
                    pushId,
                    null,
                    false
            );
        }
    }

    @Override public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        if (context == null) return;
        Context appContext = context.getApplicationContext();
        if (appContext == null) return;

        // The key is removed only when the status reports success; a failed or missing status
        // leaves the stored id in place.
        if (unRegisterStatus != null && unRegisterStatus.isUnRegisterSuccess())
            appContext
                    .getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE)
                    .edit()
                    .remove("meizu-push-id")
                    .apply();
    }

    /**
     * Push switch changes are ignored and leave the stored id untouched.
     */
    @Override public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {
    }

    @Override public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
    }

    @Override public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
    }
}
