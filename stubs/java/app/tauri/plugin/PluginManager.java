// Stand-in for Tauri's Android library (app.tauri): the loaded plugins, the open activities and
// the channel from the native side to the web view.
package app.tauri.plugin;

import android.webkit.WebView;

import java.util.LinkedHashMap;

import unnamed.ActivityHandle;

public final class PluginManager {

    /** The instance. */
    public static final PluginManager a = new PluginManager();
    /** The open activities, in the order they registered. */
    public static final LinkedHashMap<ActivityHandle, Boolean> b = new LinkedHashMap<>();
    /** The current activity. */
    public static ActivityHandle c;
    /** The loaded plugins by name. */
    public static final LinkedHashMap<String, PluginHandle> d = new LinkedHashMap<>();

    private static WebView webView;

    /** Registers an activity and makes it the current one. */
    public static void c(ActivityHandle activity) {
        b.put(activity, Boolean.TRUE);
        c = activity;
    }

    /** Delivers data sent on a channel to the web view's handler of that channel. */
    public static void a(Long channelId, String json) {
        webView.evaluateJavascript("window['_" + channelId + "'](" + json + ")", null);
    }

    public void load(WebView view, String name, Plugin plugin) {
        webView = view;
        d.put(name, new PluginHandle(plugin));
        plugin.load(view);
    }

    /** Runs a plugin command as the web UI would; the answer reaches the listener. */
    public void run(String plugin, String command, JSObject args, Invoke.Listener listener) {
        d.get(plugin).invoke(new Invoke(command, args, listener));
    }
}
