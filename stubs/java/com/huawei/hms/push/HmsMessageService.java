// Stand-in for Huawei HMS Push Kit's HmsMessageService: a Service that hands a delivered token to onNewToken.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Passes the string extra "token" of a start intent to {@link #onNewToken(String)}.
 */
public class HmsMessageService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String token = intent != null ? intent.getStringExtra("token") : null;
        if (token != null) onNewToken(token);
        return START_NOT_STICKY;
    }

    /** Called with a new push token. */
    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
