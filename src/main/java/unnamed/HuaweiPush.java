package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Huawei push token registered with the monitor server while alerts may come by push.
 */
public final class HuaweiPush {
    public static volatile boolean connecting;

    private HuaweiPush() {
    }

    /** True when Huawei Mobile Services (com.huawei.hwid) is installed. */
    public static boolean isAvailable() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            app.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Off the main thread: stores a given token, then updates the server registration. */
    public static void sync(Context context, String token, String previousCredential,
                            boolean topicMigrated) {
        if (!isAvailable()) return;
        connecting = true;
        ThreadFactoryUtils.startThread("huawei-push", () -> {
            try {
                syncServer(context, "huawei", "huawei-push-token", token, false, previousCredential, topicMigrated);
            } finally {
                connecting = false;
            }
        });
    }

    /**
     * Stores a given token under tokenKey; removes the stored token's registration (with the
     * previous credential, or the current one when null) when the topic moved or push is off, and
     * registers it when push is on. Saves "{vendor}-registered" and returns whether push is on.
     */
    static boolean syncServer(Context context, String vendor, String tokenKey, String token, boolean byDefault,
                              String previousCredential, boolean topicMigrated) {
        SharedPreferences prefs = context.getSharedPreferences("mobile-monitor", Context.MODE_PRIVATE);
        if (token != null) prefs.edit().putString(tokenKey, token).apply();
        JSONObject config;
        try {
            config = new JSONObject(prefs.getString("config", "{}"));
        } catch (JSONException e) {
            config = new JSONObject();
        }
        String topic = config.optString("topic");
        boolean enabled = config.optBoolean("alerts") && topic.length() > 0 && config.optBoolean(vendor, byDefault);
        String stored = prefs.getString(tokenKey, "");
        boolean registered = false;
        try {
            String api = MapUtils.quoteEndpoint(context);
            if ((topicMigrated || !enabled) && stored.length() > 0) {
                request("DELETE", api + "/push?vendor=" + vendor + "&token=" + URLEncoder.encode(stored, "UTF-8"),
                        previousCredential != null ? previousCredential : MapUtils.quoteCredential(context), null);
            }
            if (enabled && stored.length() > 0) {
                registered = request("POST", api + "/push", MapUtils.quoteCredential(context), new JSONObject()
                        .put("vendor", vendor).put("token", stored).put("topic", topic).toString());
            }
        } catch (Exception e) {
            // A failed request leaves the token unregistered.
        }
        prefs.edit().putBoolean(vendor + "-registered", registered).apply();
        return enabled;
    }

    private static boolean request(String method, String url, String credential, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Authorization", "Bearer " + credential);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(Encodings.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            connection.disconnect();
        }
    }
}
