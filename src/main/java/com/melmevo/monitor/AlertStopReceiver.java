/*
 * Broadcast receiver that stops a ringing alert. It takes the alert id from the "kanpan_stop_ring"
 * extra, or else from the last path segment of the intent's data URI, and passes it to
 * IntentHelper.stopRing, even when it is null.
 */
package com.melmevo.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Objects;
import java.util.UUID;

import unnamed.IntentHelper;

public final class AlertStopReceiver extends BroadcastReceiver {

    public static final String stopToken;
    public static final Handler mainHandler;

    static {
        // Created once when the class loads, so each process gets a new random value.
        stopToken = UUID.randomUUID().toString();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Objects.requireNonNull(context);

        // The extra takes priority; a data URI whose path ends in "/42" is used only when the
        // extra is missing, giving "42".
        String alertId = intent != null ? intent.getStringExtra("kanpan_stop_ring") : null;
        if (alertId == null)
            alertId = (intent != null && intent.getData() != null) ? intent.getData().getLastPathSegment() : null;

        IntentHelper.stopRing(context, alertId);
    }
}
