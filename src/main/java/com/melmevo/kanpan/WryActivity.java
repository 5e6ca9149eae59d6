/*
 * Builds the screen that shows the app's web UI. Each creation makes a WebView with JavaScript on,
 * sets it as the content view, may hide the system bars, and loads the local UI address. Only the
 * first creation in the process tells the lifecycle observer singleton.
 */
package com.melmevo.kanpan;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.webkit.WebView;

import unnamed.ActivityHandle;

/**
 * Hosts the app's web UI in a WebView.
 */
public abstract class WryActivity extends ActivityHandle {

    // Set once the first activity of the process has been created.
    private static boolean processStarted;

    public WebView webView;

    public boolean isImmersiveMode() {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // processStarted is static and never reset, so a recreated activity (for example after
        // rotation) does not notify the observer a second time.
        if (!processStarted) {
            processStarted = true;
            WryLifecycleObserver.INSTANCE.onCreate(this);
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        if (isImmersiveMode()) {
            // WindowInsetsController exists from API 30; older releases fall back to the system UI
            // visibility flags.
            if (Build.VERSION.SDK_INT >= 30) {
                getWindow().getInsetsController().hide(WindowInsets.Type.systemBars());
            } else {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
        webView.loadUrl("https://tauri.localhost/");
    }
}
