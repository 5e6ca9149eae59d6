package com.melmevo.kanpan;

import android.os.Bundle;

import com.melmevo.monitor.MonitorPlugin;

/**
 * The app's activity: the web UI with the monitor plugin loaded.
 */
public final class MainActivity extends TauriActivity {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getPluginManager().load(webView, "monitor", new MonitorPlugin(this));
    }
}
