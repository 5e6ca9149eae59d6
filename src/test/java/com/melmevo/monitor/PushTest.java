/*
 * Checks vendor push against ServerStandIn on port 18733 with the token "demo-token". Huawei
 * tokens and Meizu ids are stored in preferences, registered with the server under the configured
 * topic, moved when the topic changes and removed when alerts go off. The remaining tests cover
 * the tone FileProvider and channel data reaching the WebView. Push work does not finish inside a
 * command, so waitFor polls the status answer rather than asserting once.
 */
package com.melmevo.monitor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import androidx.core.content.FileProvider;

import com.melmevo.kanpan.HostStandIn;
import com.melmevo.kanpan.ServerStandIn;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.PluginDispatcher;

@RunWith(RobolectricTestRunner.class)
public final class PushTest {
    private final HostStandIn host = new HostStandIn();
    private ServerStandIn server;
    private SharedPreferences prefs;

    /**
     * Works like a boolean supplier but may throw, so the lambdas can parse JSON directly.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    @Before
    public void setUp() throws Exception {
        server = new ServerStandIn(18733, "demo-token");
        server.start();
        host.start();
        prefs = host.app.getSharedPreferences("mobile-monitor", 0);
    }

    @After
    public void tearDown() {
        host.stop();
        server.stop();
    }

    private void step(String json) throws Exception {
        host.step(new JSONObject(json));
    }

    private void configure(String topic, String settings) throws Exception {
        assertEquals("{}", host.command("configure", new JSONObject().put("topic", topic)
                .put("token", "demo-token").put("settings", settings)));
    }

    /**
     * Polls at most 100 times with 100 ms of waitMs each, about ten seconds in all. It then
     * asserts once more, so a timeout fails the test.
     */
    private void waitFor(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.ok(); i++) host.waitMs(100);
        assertTrue(check.ok());
    }

    /**
     * Status gives each vendor's state under the vendor name plus "Push", for example
     * "huaweiPush".
     */
    private void waitPush(String vendor, String state) throws Exception {
        waitFor(() -> new JSONObject(host.command("status", null)).getString(vendor + "Push").equals(state));
    }

    /**
     * Builds the exact string that registrations() returns for a single entry. The comparison is
     * on strings, so the field order matters.
     */
    private static String reg(String vendor, String token, String topic) {
        return "[{\"vendor\":\"" + vendor + "\",\"token\":\"" + token + "\",\"topic\":\"" + topic + "\"}]";
    }

    @Test
    public void huaweiTokenIsRegisteredMovedWithTheTopicAndRemovedWhenAlertsAreOff() throws Exception {
        // Huawei push is "unsupported" until the HMS package is installed. After that it is "idle"
        // until a token arrives.
        waitPush("huawei", "unsupported");
        step("{\"step\":\"installHms\"}");
        String on = "{\"alerts\":true,\"huawei\":true,\"meizu\":false}";
        configure("t1", on);
        waitPush("huawei", "idle");
        step("{\"step\":\"huaweiToken\",\"token\":\"hw1\"}");
        waitPush("huawei", "ready");
        assertEquals("hw1", prefs.getString("huawei-push-token", null));
        assertEquals(reg("huawei", "hw1", "t1"), server.registrations());
        // A blank token is ignored, and the stored token stays "hw1".
        step("{\"step\":\"huaweiToken\",\"token\":\" \"}");
        assertEquals("hw1", prefs.getString("huawei-push-token", null));
        configure("t2", on);
        waitPush("huawei", "ready");
        assertEquals(reg("huawei", "hw1", "t2"), server.registrations());
        configure("t2", "{\"alerts\":false,\"huawei\":true}");
        waitPush("huawei", "idle");
        assertEquals("[]", server.registrations());
    }

    @Test
    public void meizuIdIsRequestedRegisteredAndClearedOnlyBySuccessfulUnregister() throws Exception {
        // On a Meizu device, enabling alerts alone brings push to "ready" with a stored id; no
        // meizuRegistered step is sent.
        step("{\"step\":\"manufacturer\",\"name\":\"Meizu\"}");
        configure("t1", "{\"alerts\":true}");
        waitPush("meizu", "ready");
        String id = prefs.getString("meizu-push-id", "");
        assertEquals(reg("meizu", id, "t1"), server.registrations());
        // A failed unregister keeps the id. Only a successful one clears it.
        step("{\"step\":\"meizuUnregistered\",\"success\":false}");
        assertEquals(id, prefs.getString("meizu-push-id", null));
        step("{\"step\":\"meizuUnregistered\",\"success\":true}");
        assertNull(prefs.getString("meizu-push-id", null));
    }

    @Test
    public void toneProviderServesTheSavedSound() throws Exception {
        byte[] data = {1, 2, 3, 4};
        assertEquals("{}", host.command("saveSound", new JSONObject().put("data", Base64.encodeToString(data, 0))));
        // The saved tone file resolves through FileProvider to a content URI whose stream gives
        // back the same four bytes that saveSound wrote.
        Uri uri = FileProvider.getUriForFile(host.app, "com.melmevo.kanpan.tones",
                new File(host.app.getFilesDir(), "alert-sound/custom"));
        assertEquals("content", uri.getScheme());
        assertArrayEquals(data, host.app.getContentResolver().openInputStream(uri).readAllBytes());
    }

    @Test
    public void channelDataReachesTheWebView() {
        // Channel id 7's data shows up in JavaScript evaluated in the activity's WebView.
        new PluginDispatcher().invoke(7L, "{\"a\":1}");
        assertTrue(shadowOf(host.activity.get().webView).getLastEvaluatedJavascript().contains("{\"a\":1}"));
    }
}
