// Stand-in for Tauri's Android library (app.tauri): the loaded plugins, the open activities and
// the channel from the native side to the web view.
package app.tauri.plugin;

import android.webkit.WebView;

import java.util.LinkedHashMap;

import unnamed.ActivityHandle;

public final class PluginManager {

    /** The instance. */
    public static final PluginManager INSTANCE = new PluginManager();
    /** The open activities, in the order they registered. */
    public static final LinkedHashMap<ActivityHandle, Boolean> activities = new LinkedHashMap<>();
    /** The current activity. */
    public static ActivityHandle current;
    /** The loaded plugins by name. */
    public static final LinkedHashMap<String, PluginHandle> plugins = new LinkedHashMap<>();

    private static WebView webView;

    /** Registers an activity and makes it the current one. */
    public static void register(ActivityHandle activity) {
        activities.put(activity, Boolean.TRUE);
        current = activity;
    }

    /** Delivers data sent on a channel to the web view's handler of that channel. */
    public static void sendChannelData(Long channelId, String json) {
        webView.evaluateJavascript("window['_" + channelId + "'](" + json + ")", null);
    }

    public void load(WebView view, String name, Plugin plugin) {
        webView = view;
        plugins.put(name, new PluginHandle(plugin));
        plugin.load(view);
    }

    /** Runs a plugin command as the web UI would; the answer reaches the listener. */
    public void run(String plugin, String command, JSObject args, Invoke.Listener listener) {
        plugins.get(plugin).invoke(new Invoke(command, args, listener));
    }
}
