/*
 * Sends each new push token to the Huawei push sync routine using the application context, and
 * ignores null or blank tokens.
 */
package com.melmevo.monitor;

import android.content.Context;

import com.huawei.hms.push.HmsMessageService;

import unnamed.StringUtils;
import unnamed.HuaweiPush;

public final class HuaweiPushService extends HmsMessageService {

    @Override
    public final void onNewToken(String token) {
        // Blank tokens, such as "  ", are dropped before any sync is tried.
        if (token == null || StringUtils.isBlank(token)) return;

        Context context = getApplicationContext();
        HuaweiPush.sync(context, token, null, false);
    }
}
