// Stand-in for the Meizu push SDK's MzPushMessageReceiver: turns the stand-in's feedback broadcasts into callbacks.
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

/**
 * Receives the register/unregister feedback broadcasts of {@link PushManager}.
 */
public abstract class MzPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only register and unregister feedback reach a callback here; push-switch, tag and alias
        // feedback and messages, which the Meizu receiver dispatches, are dropped.
        if (PushManager.REGISTER_FEEDBACK.equals(intent.getAction()))
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("pushId")));
        else if (PushManager.UNREGISTER_FEEDBACK.equals(intent.getAction()))
            onUnRegisterStatus(context, new UnRegisterStatus(intent.getBooleanExtra("success", false)));
    }

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);
}
