/*
 * Robolectric test of the main activity's start. It covers the web view as content, native and
 * plugin setup, and the status bar theme command. It also covers a ring stop arriving as a new
 * intent, and which activity the plugin manager treats as current.
 */
package com.melmevo.kanpan;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowInsetsController;

import app.tauri.plugin.PluginManager;

import com.melmevo.monitor.AlertStopReceiver;
import com.melmevo.monitor.MonitorPlugin;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheWebViewLoadsThePluginAndForwardsTheLifecycle() throws Exception {
        HostStandIn host = new HostStandIn();
        MainActivity activity = host.start();
        // The web view must be the first child of the content view with JavaScript on, and native
        // setup must have run exactly once.
        assertSame(activity.webView, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(Rust.created == 1 && Rust.createdWry == 1);
        assertTrue(PluginManager.plugins.get("monitor").instance instanceof MonitorPlugin);
        assertSame(activity, PluginManager.current);

        // setStatusBarTheme, then onResume applies the theme again.
        assertEquals("{}", host.command("setStatusBarTheme", new JSONObject("{\"dark\":false}")));
        WindowInsetsController bars = activity.getWindow().getInsetsController();
        int light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS;
        assertEquals(light, bars.getSystemBarsAppearance() & light);
        // Clearing the light flag by hand and then cycling pause and resume checks that resume
        // puts the theme back.
        bars.setSystemBarsAppearance(0, light);
        host.activity.pause().resume();
        assertEquals(light, bars.getSystemBarsAppearance() & light);

        // onNewIntent: a stop request with the secret stops the ring.
        host.command("previewSound", null);
        assertTrue(new JSONObject(host.command("status", null)).getBoolean("ringing"));
        // The stop intent carries the preview ring's id and the receiver's stop token, and status
        // is read again only after pump.
        host.activity.newIntent(new Intent().putExtra("kanpan_stop_ring", "preview-settings")
                .putExtra("kanpan_stop_secret", AlertStopReceiver.stopToken));
        host.pump();
        assertFalse(new JSONObject(host.command("status", null)).getBoolean("ringing"));

        // Closing the current activity makes the one still open current.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up a second activity makes it current before it is closed.
        assertSame(second.get(), PluginManager.current);
        second.pause().stop().destroy();
        assertSame(activity, PluginManager.current);
        host.stop();
    }
}
