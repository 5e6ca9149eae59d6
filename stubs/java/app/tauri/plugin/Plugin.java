// Stand-in for Tauri's Android library (app.tauri): the base of a plugin and its lifecycle hooks.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;

public abstract class Plugin {

    /**
     * The activity is dropped here; Tauri's Plugin keeps it as a field.
     */
    public Plugin(Activity activity) {
    }

    public void load(WebView webView) {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public final void triggerOnPause$tauri_android_release(Activity activity) {
        onPause();
    }

    public final void triggerOnResume$tauri_android_release(Activity activity) {
        onResume();
    }

    public final void triggerOnRestart$tauri_android_release(Activity activity) {
        onRestart();
    }

    public final void triggerOnStop$tauri_android_release(Activity activity) {
        onStop();
    }

    public final void triggerOnDestroy$tauri_android_release(Activity activity) {
        onDestroy();
    }
}
